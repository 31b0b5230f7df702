// Stand-in for Minecraft 1.21.1: a player (inventory, menus, sleeping, messages recorded where a run can read them).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    private int sleepCounter;
    // Host-only: what the player was told, in order (sendSystemMessage and displayClientMessage(.., false)).
    public final List<Component> systemMessages = new ArrayList<>();
    // Host-only: what was shown above the hotbar (displayClientMessage(.., true)).
    public final List<Component> overlayMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.uuid = gameProfile.getId();
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public float getEyeHeight() {
        // Fixed at the standing value; in Minecraft it follows the pose, lower when crouching or
        // asleep.
        return 1.62F;
    }

    public double blockInteractionRange() {
        // Fixed here; Minecraft reads this from an attribute whose default is 4.5.
        return 4.5;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Any slot but the main hand, armour included, gives the offhand stack here; Minecraft
        // returns the matching armour stack.
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // As Player.rideTick: a crouching rider gets off (server side).
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        // Minecraft also wakes a server-side sleeper here once it is day; this stub does not.
        if (isSleeping()) {
            sleepCounter = Math.min(sleepCounter + 1, 100);
        } else if (sleepCounter > 0) {
            sleepCounter = Math.min(sleepCounter + 1, 110);
            if (sleepCounter >= 110) {
                sleepCounter = 0;
            }
        }
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
    }

    // --- menus ---

    public OptionalInt openMenu(MenuProvider menuProvider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    // --- messages ---

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? overlayMessages : systemMessages).add(message);
    }

    // --- sleeping ---

    public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        startSleeping(pos);
        sleepCounter = 0;
        return Either.right(Unit.INSTANCE);
    }

    /**
     * The second flag is ignored here; Minecraft uses it to make a server level update its
     * sleeping-player count.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        super.stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    @Override
    public void stopSleeping() {
        stopSleepInBed(true, true);
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
