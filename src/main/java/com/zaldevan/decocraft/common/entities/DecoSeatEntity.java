/*
 * Provides a rideable seat entity with no gravity, tied to a source block position. A seat is
 * created at the source plus an offset. On each tick it stays in place, clears the fall distance
 * of riding players on the server, and discards itself once it has no passengers or its source
 * block turns to air. Mounting and dismounting are intercepted: players lose their momentum, and
 * on dismount they are teleported to the first open spot around the source chosen by
 * getDismountLocationForPassenger. No extra data is saved, so after loading, source is rebuilt
 * from the seat's own block position.
 */
package com.zaldevan.decocraft.common.entities;

import com.zaldevan.decocraft.common.ModuleEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DecoSeatEntity extends Entity {

    /**
     * Block the seat belongs to. Its state decides when the seat is removed, and it centres the
     * dismount search. It stays null until the positioned constructor sets it, or until tick or
     * getDismountLocationForPassenger fills it in lazily.
     */
    private BlockPos source;
    private Vec3 originalPlayerPosition;

    /**
     * Distance in blocks that positionRider places the rider below the seat's own position.
     */
    private static final double SIT_OFFSET = 0.6;

    public DecoSeatEntity(EntityType<DecoSeatEntity> type, Level world) {
        super(type, world);
        // Lets the entity move without colliding with blocks.
        noPhysics = true;
    }

    public DecoSeatEntity(Level world) {
        super(ModuleEntities.SEAT.get(), world);
        noPhysics = true;
    }

    public DecoSeatEntity(Level world, BlockPos source, Vec3 offset) {
        this(world);
        this.source = source;
        // Example: source (10, 64, -3) with offset (0.5, 0.5, 0.5) places the seat at (10.5, 64.5,
        // -2.5).
        this.setPos(source.getX() + offset.x, source.getY() + offset.y, source.getZ() + offset.z);
    }

    @Override
    public boolean isNoGravity() {
        // Together with the motion zeroed in tick, this keeps the seat from drifting or falling
        // away from its block.
        return true;
    }

    @Override
    public void tick() {
        super.tick();

        // Initialize source if not set
        if (source == null) {
            // A seat loaded from a save has no source because nothing is written to NBT, so the
            // block the seat currently occupies is used instead.
            source = this.blockPosition();
        }

        // Prevent the seat from moving in any direction
        this.setDeltaMovement(Vec3.ZERO);

        this.setPos(getX(), getY(), getZ());
        // Only apply removal checks on server side
        if (!level().isClientSide) {
            // Reset fall distance
            for (Entity passenger : getPassengers()) {
                if (passenger instanceof Player player) {
                    // Clearing fall distance on every tick stops a seated player from building up
                    // fall damage while riding.
                    player.fallDistance = 0.0F;
                }
            }

            // Remove seat when no passengers are riding or the source block is gone
            if (getPassengers().isEmpty() || level().getBlockState(source).isAir()) {
                discard();
                // After the discard, the neighbours of the seat's block position are notified
                // using the block currently there, so they can react to the change.
                level().updateNeighborsAt(this.blockPosition(), level().getBlockState(this.blockPosition()).getBlock());
            }
        }
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Only current passengers are positioned. For example, a seat at y 64.5 puts its rider at
        // y 63.9, which is SIT_OFFSET lower.
        if (this.hasPassenger(passenger)) {
            // Place the rider below the seat's position
            moveFunction.accept(passenger, getX(), getY() - SIT_OFFSET, getZ());
        }
    }

    public double getPassengersRidingOffset() {
        return 0.0;
    }

    @Override
    public boolean canRide(Entity entity) {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Nothing is read or written, so source and the stored player position do not survive a
     * reload.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
    }

    @Override
    protected void addPassenger(Entity passenger) {
        if (passenger instanceof Player player) {
            originalPlayerPosition = player.position();

            // Reset fall distance
            player.fallDistance = 0.0F;
            // Motion is zeroed along with fall distance, so a player who mounts mid-jump or
            // mid-fall does not carry velocity onto the seat.
            player.setDeltaMovement(Vec3.ZERO);
        }

        super.addPassenger(passenger);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Ensure source is initialized
        if (source == null) {
            source = this.blockPosition();
        }

        if (source != null) {
            // Candidates are tried in order: the four sides, then the four corners, then two
            // blocks out along each axis, then straight up. The first one that passes is returned.
            // Example: source (10, 64, -3) makes the first candidate (11.5, 65, -2.5), whose block
            // is (11, 65, -3).
            Vec3[] safePositions = {
                    // Preferred
                    new Vec3(source.getX() + 1.5, source.getY() + 1.0, source.getZ() + 0.5),
                    new Vec3(source.getX() - 0.5, source.getY() + 1.0, source.getZ() + 0.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1.0, source.getZ() + 1.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1.0, source.getZ() - 0.5),
                    new Vec3(source.getX() + 1.5, source.getY() + 1.0, source.getZ() + 1.5),
                    new Vec3(source.getX() + 1.5, source.getY() + 1.0, source.getZ() - 0.5),
                    new Vec3(source.getX() - 0.5, source.getY() + 1.0, source.getZ() + 1.5),
                    new Vec3(source.getX() - 0.5, source.getY() + 1.0, source.getZ() - 0.5),
                    // Extended range
                    new Vec3(source.getX() + 2.5, source.getY() + 1.0, source.getZ() + 0.5),
                    new Vec3(source.getX() - 1.5, source.getY() + 1.0, source.getZ() + 0.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1.0, source.getZ() + 2.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1.0, source.getZ() - 1.5),
                    // Above the source
                    new Vec3(source.getX() + 0.5, source.getY() + 2.0, source.getZ() + 0.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 3.0, source.getZ() + 0.5)
            };

            for (Vec3 pos : safePositions) {
                // containing floors each coordinate, so a -0.5 offset from x 10 gives 9.5, which
                // lands in block 9.
                BlockPos blockPos = BlockPos.containing(pos);
                BlockPos blockPosAbove = blockPos.above();

                // Ensure the position has two free blocks (2 blocks tall for player)
                if (level().getBlockState(blockPos).isAir() && level().getBlockState(blockPosAbove).isAir()) {
                    // Additionally, ensure there's a solid block below to stand on (unless it's
                    // above)
                    BlockPos blockPosBelow = blockPos.below();
                    // A candidate passes when the block below it is not air or when its block lies
                    // higher than the source. In the example, block y 65 is above source y 64, so
                    // the candidate is returned.
                    if (!level().getBlockState(blockPosBelow).isAir() || blockPos.getY() > source.getY()) {
                        return pos;
                    }
                }
            }
        }

        // Final fallback: if source is null or no safe position found, try to place on
        // top of seat
        BlockPos fallback = source != null ? source : this.blockPosition();
        // Used when no candidate has two air blocks. It centres the player two blocks above the
        // source, for example (10.5, 66, -2.5) for source (10, 64, -3).
        return new Vec3(fallback.getX() + 0.5, fallback.getY() + 2.0, fallback.getZ() + 0.5);
    }

    @Override
    protected void removePassenger(Entity passenger) {
        if (passenger instanceof Player player) {
            // The player is teleported to the chosen spot before the superclass detaches them.
            // Motion and fall distance are then cleared so they arrive with no leftover speed or
            // fall damage.
            Vec3 dismountPos = getDismountLocationForPassenger(player);
            player.teleportTo(dismountPos.x, dismountPos.y, dismountPos.z);

            // Reset fall distance
            player.fallDistance = 0.0F;
            player.setDeltaMovement(Vec3.ZERO);
        }

        super.removePassenger(passenger);
    }
}
