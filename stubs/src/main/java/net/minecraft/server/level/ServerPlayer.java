// Stand-in for Minecraft 1.21.1: the integrated server's player (menus opened on the paired client player too, respawn point, sleeping rules).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;
    @Nullable
    private ResourceKey<Level> respawnDimension;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    // Host-only constructor (the real one also takes the client's information).
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    // The client player this server player is paired with (Minecraft.serverPlayer), or null.
    @Nullable
    private LocalPlayer pairedClient() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.serverPlayer == this ? minecraft.player : null;
    }

    // As the server's menu updates: the inventory menu is paired with the client player's, then the open menu
    // sends its changes.
    @Override
    public void tick() {
        super.tick();
        LocalPlayer client = pairedClient();
        if (client != null && inventoryMenu.clientMenu != client.inventoryMenu) {
            inventoryMenu.clientMenu = client.inventoryMenu;
            inventoryMenu.sendAllDataToRemote();
        }
        containerMenu.broadcastChanges();
    }

    // --- game mode ---

    public boolean setGameMode(GameType gameType) {
        if (this.gameType == gameType) {
            return false;
        }
        this.gameType = gameType;
        // Only instabuild follows the mode in this stub; the game also updates flying,
        // invulnerability and building rights for the new mode.
        getAbilities().instabuild = gameType == GameType.CREATIVE;
        LocalPlayer client = pairedClient();
        if (client != null) {
            client.getAbilities().instabuild = getAbilities().instabuild;
        }
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    // --- menus ---

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider menuProvider) {
        return openMenuWith(menuProvider, null);
    }

    @Override
    public OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return openMenuWith(menuProvider, extraDataWriter);
    }

    private OptionalInt openMenuWith(@Nullable MenuProvider menuProvider, @Nullable Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (menuProvider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = menuProvider.createMenu(containerCounter, getInventory(), this);
        // A null menu returns empty here without the game's action-bar message telling a spectator
        // that the container can't be opened.
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        LocalPlayer client = pairedClient();
        if (client != null) {
            openOnClient(client, menu.getType(), menu, menuProvider.getDisplayName(), extraDataWriter);
        }
        return OptionalInt.of(containerCounter);
    }

    // As the open-screen packet: the client menu from the MenuType with the extra data, its screen, then the contents.
    private <T extends AbstractContainerMenu> void openOnClient(LocalPlayer client, MenuType<T> type, AbstractContainerMenu menu,
            Component title, @Nullable Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        RegistryFriendlyByteBuf buf = null;
        if (extraDataWriter != null) {
            buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverLevel().registryAccess());
            extraDataWriter.accept(buf);
        }
        T clientMenu = type.create(menu.containerId, client.getInventory(), buf);
        if (buf != null) {
            buf.release();
        }
        menu.clientMenu = clientMenu;
        if (MenuScreens.isRegistered(type)) {
            MenuScreens.open(type, clientMenu, client.getInventory(), title);
        } else {
            client.containerMenu = clientMenu;
        }
        menu.sendAllDataToRemote();
    }

    @Override
    public void closeContainer() {
        LocalPlayer client = pairedClient();
        if (client != null && containerMenu != inventoryMenu && client.containerMenu == containerMenu.clientMenu) {
            client.clientSideCloseContainer();
        }
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        if (containerMenu != inventoryMenu) {
            containerMenu.clientMenu = null;
        }
        // The game's inventory menu first takes over the closed menu's remote state
        // (transferState); this stub leaves that step out.
        containerMenu = inventoryMenu;
    }

    // --- messages: recorded here and delivered to the paired client player ---

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        LocalPlayer client = pairedClient();
        if (client != null) {
            client.sendSystemMessage(message);
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        LocalPlayer client = pairedClient();
        if (client != null) {
            client.displayClientMessage(message, actionBar);
        }
    }

    // --- moving ---

    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        // newLevel is ignored here, so the player only moves within its current level, whereas the
        // game moves it into the given level.
        stopRiding();
        moveTo(x, y, z, yRot, xRot);
    }

    // --- respawn point and sleeping ---

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
            boolean sendMessage) {
        if (pos != null) {
            boolean same = pos.equals(respawnPosition) && dimension.equals(respawnDimension);
            if (sendMessage && !same) {
                sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
            }
            respawnPosition = pos;
            respawnDimension = dimension;
            respawnAngle = angle;
            respawnForced = forced;
        } else {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
        }
    }

    // Too far (more than 3 blocks across, 2 up or down): TOO_FAR_AWAY; then the spawn point is set; by day: NOT_POSSIBLE_NOW.
    @Override
    public Either<Player.BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        if (isSleeping() || !isAlive()) {
            return Either.left(Player.BedSleepingProblem.OTHER_PROBLEM);
        }
        // Only the given block is measured here; the game also accepts a player who is near the
        // bed's other half.
        if (!isReachableBedBlock(pos)) {
            return Either.left(Player.BedSleepingProblem.TOO_FAR_AWAY);
        }
        // Unlike the game, nothing here checks for a dimension where beds don't work, an
        // obstructed bed or nearby monsters, so those problems are never returned.
        setRespawnPosition(level().dimension(), pos, getYRot(), false, true);
        if (level().isDay()) {
            return Either.left(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);
        }
        return super.startSleepInBed(pos);
    }

    private boolean isReachableBedBlock(BlockPos pos) {
        Vec3 bed = Vec3.atBottomCenterOf(pos);
        return Math.abs(getX() - bed.x) <= 3.0 && Math.abs(getY() - bed.y) <= 2.0 && Math.abs(getZ() - bed.z) <= 3.0;
    }

    public record RespawnPosAngle(Vec3 position, float yaw) {
        public static RespawnPosAngle of(Vec3 position, BlockPos towardsPos) {
            return new RespawnPosAngle(position, calculateLookAtYaw(position, towardsPos));
        }

        private static float calculateLookAtYaw(Vec3 position, BlockPos towardsPos) {
            Vec3 d = Vec3.atBottomCenterOf(towardsPos).subtract(position).normalize();
            double yaw = Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0;
            yaw = yaw % 360.0;
            if (yaw >= 180.0) {
                yaw -= 360.0;
            }
            if (yaw < -180.0) {
                yaw += 360.0;
            }
            return (float) yaw;
        }
    }
}
