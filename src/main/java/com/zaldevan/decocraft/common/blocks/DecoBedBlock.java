/*
 * Adds vanilla-style bed behaviour to DecocraftBlock. The state gains OCCUPIED and a BED integer,
 * and collision and selection use a fixed slab 9/16 of a block tall. On the server, use runs the
 * on_use script first and then applies the bed rules in order: an explosion in dimensions where
 * beds do not work, refusal when the bed is occupied, a spawn point recorded through
 * Decocraft.setDecoBedSpawnPoint during the day, and otherwise an attempt to sleep. The respawn
 * search tries the four horizontal neighbours, starting from the bed direction, before falling
 * back to the bed's top.
 */
package com.zaldevan.decocraft.common.blocks;

import com.mojang.datafixers.util.Either;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.properties.DecoProperty;
import com.zaldevan.decocraft.common.tileentities.DecocraftTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Special bed block implementation.
 * Extends DecocraftBlock to add vanilla Minecraft bed mechanics.
 */
public class DecoBedBlock extends DecocraftBlock {
    public DecoBedBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
        // This replaces any default state set by the super constructor. OCCUPIED and BED already
        // exist here, because the override below ran during super().
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.OCCUPIED, false)
                .setValue(DecoProperty.BED, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps HORIZONTAL_FACING and any other parent properties in this
        // block's states.
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.OCCUPIED);
        builder.add(DecoProperty.BED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Keeps the parent's placement choice, such as facing, but always resets BED to 0. A null
        // result, which refuses placement, is passed through unchanged.
        BlockState baseState = super.getStateForPlacement(context);
        if (baseState != null) {
            return baseState.setValue(DecoProperty.BED, 0);
        }
        return null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // MODEL draws the baked block model directly, unlike the animated block's entity-rendered
        // shape.
        return RenderShape.MODEL;
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block sourceBlock, BlockPos sourcePos, boolean notify) {
        super.neighborChanged(state, level, pos, sourceBlock, sourcePos, notify);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Client side: return CONSUME
        // Server side: execute sleep logic
        if (level.isClientSide) {
            // The client returns CONSUME without running scripts or sleep logic, so every effect
            // of a click happens on the server.
            return InteractionResult.CONSUME;
        }

        // Handle script execution first
        if (meta.script != null && meta.script.on_use != null) {
            // The script runs before the dimension check, so it still fires when the bed then
            // explodes.
            script(level, pos, state, meta.script.on_use);
        }
        
        // Replicate vanilla BedBlock.use() logic
        if (!level.dimensionType().bedWorks()) {
            // Beds explode in dimensions where they don't work
            level.removeBlock(pos, false);
            // The bed is removed, and then a power-5 explosion with fire is created at the centre
            // of the block, breaking blocks.
            level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0f, true, Level.ExplosionInteraction.BLOCK);
            return InteractionResult.SUCCESS;
        }
        
        // An occupied bed takes no second sleeper
        if (state.getValue(BlockStateProperties.OCCUPIED)) {
            // Passing true shows the message above the hotbar rather than in chat.
            player.displayClientMessage(Component.translatable("block.minecraft.bed.occupied"), true);
            return InteractionResult.SUCCESS;
        }
        
        // If it's daytime, set the spawn point instead of sleeping
        if (player instanceof ServerPlayer serverPlayer && level.isDay()) {
            // Set spawn point using Decocraft's method
            com.zaldevan.decocraft.Decocraft.setDecoBedSpawnPoint(serverPlayer.getUUID(), pos);
            player.sendSystemMessage(Component.translatable("message.decocraft.bed.spawn_set"));
            return InteractionResult.SUCCESS;
        }
        
        // Try to sleep; on success, set the spawn point
        Either<Player.BedSleepingProblem, Unit> result = player.startSleepInBed(pos);
        if (result.left().isPresent()) {
            Player.BedSleepingProblem reason = result.left().get();
            switch (reason) {
                case NOT_POSSIBLE_NOW -> 
                    player.displayClientMessage(Component.translatable("block.minecraft.bed.no_sleep"), true);
                case NOT_SAFE -> 
                    player.displayClientMessage(Component.translatable("block.minecraft.bed.not_safe"), true);
                case TOO_FAR_AWAY -> 
                    player.displayClientMessage(Component.translatable("block.minecraft.bed.too_far_away"), true);
                case OBSTRUCTED -> 
                    player.displayClientMessage(Component.translatable("block.minecraft.bed.obstructed"), true);
                // Any other problem value is reported with the occupied message.
                default -> 
                    player.displayClientMessage(Component.translatable("block.minecraft.bed.occupied"), true);
            }
        } else if (player instanceof ServerPlayer serverPlayer) {
            // The spawn point changes only after a successful sleep; failures leave it as it was,
            // yet still return SUCCESS.
            com.zaldevan.decocraft.Decocraft.setDecoBedSpawnPoint(serverPlayer.getUUID(), pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A block entity exists only when the script has a trigger or on_use; otherwise null means
        // the position has no block entity.
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT.get(), pos, state);
        }
        return null;
    }

    @Override
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            script(level, pos, state, meta.script.tool_modelswitch);
        }
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, 
                                        CollisionContext context) {
        // The box is a full block wide and 0.5625 (9/16) tall, and getShape uses the same box for
        // selection.
        return Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5625, 1.0);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, 
                               CollisionContext context) {
        return Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5625, 1.0);
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos) {
        return 1.0f;
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) {
        return Shapes.empty();
    }

    public boolean isBed(BlockState state, BlockGetter world, BlockPos pos, LivingEntity entity) {
        return true;
    }

    public boolean canSetSpawn(BlockState state, LevelReader world, BlockPos pos) {
        return true;
    }

    public Direction getBedDirection(BlockState state, LevelReader world, BlockPos pos) {
        // The bed direction is the opposite of the facing; for example, a bed facing south has bed
        // direction north.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
    }

    /**
     * Two-dimensional data values run south 0, west 1, north 2 and east 3. The loop adds i and
     * wraps modulo 4, so a bed whose direction is north (2) checks north, east, south and west in
     * that order. The first neighbour where both that block and the block above are air is used,
     * with the player centred horizontally at the neighbour's floor height. If none qualifies, the
     * player is placed 0.6 above the bed's base at its centre. A reader that is not a Level gives
     * an empty result.
     */
    public Optional<ServerPlayer.RespawnPosAngle> getRespawnPosition(BlockState state, EntityType<?> type, LevelReader levelReader, BlockPos pos, float yRot) {
        if (levelReader instanceof Level level) {
            Direction facing = this.getBedDirection(state, level, pos);
            
            // Try to find a free spawn position next to the bed
            BlockPos.MutableBlockPos mutablePos = pos.mutable();
            for (int i = 0; i < 4; i++) {
                Direction checkDir = Direction.from2DDataValue((facing.get2DDataValue() + i) % 4);
                mutablePos.set(pos).move(checkDir);
                
                // Check if the position and the block above it are free
                if (level.getBlockState(mutablePos).isAir() && level.getBlockState(mutablePos.above()).isAir()) {
                    Vec3 result = new Vec3(mutablePos.getX() + 0.5, mutablePos.getY(), mutablePos.getZ() + 0.5);
                    return Optional.of(ServerPlayer.RespawnPosAngle.of(result, pos));
                }
            }
            
            // Fallback: spawn on the bed itself
            Vec3 fallback = new Vec3(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5);
            return Optional.of(ServerPlayer.RespawnPosAngle.of(fallback, pos));
        }
        return Optional.empty();
    }
}
