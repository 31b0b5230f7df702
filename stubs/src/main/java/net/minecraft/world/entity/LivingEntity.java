// Stand-in for Minecraft 1.21.1: a living entity (hands, sleeping).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private Optional<BlockPos> sleepingPos = Optional.empty();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    // --- riding: on the server, a rider that got off is moved to the spot its vehicle gives ---

    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != getVehicle() && !level().isClientSide) {
            dismountVehicle(vehicle);
        }
    }

    public void dismountVehicle(Entity vehicle) {
        Vec3 spot = vehicle.getDismountLocationForPassenger(this);
        dismountTo(spot.x, spot.y, spot.z);
    }

    // --- sleeping ---

    public Optional<BlockPos> getSleepingPos() {
        return sleepingPos;
    }

    public void setSleepingPos(BlockPos pos) {
        sleepingPos = Optional.of(pos);
    }

    public void clearSleepingPos() {
        sleepingPos = Optional.empty();
    }

    public boolean isSleeping() {
        return sleepingPos.isPresent();
    }

    /**
     * Unlike Minecraft, this sets no sleeping pose and does not mark a bed at pos as occupied.
     */
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) {
            stopRiding();
        }
        setSleepingPos(pos);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Puts the entity one block above the sleeping spot; Minecraft searches for a stand-up spot
     * near the bed and clears its occupied flag.
     */
    public void stopSleeping() {
        getSleepingPos().ifPresent(pos -> setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5));
        clearSleepingPos();
    }
}
