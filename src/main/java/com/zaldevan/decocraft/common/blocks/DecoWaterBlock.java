/*
 * Decoration block that can be waterlogged. It adds the WATERLOGGED property to its parent's
 * states, sets it at placement when the target position holds source water, and reports still
 * source water as its fluid while the property is true.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/**
 * Decoration placed in or on water (above_water or type water).
 * Its states carry the waterlogged property; a waterlogged one holds still water.
 */
public class DecoWaterBlock extends DecocraftBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public DecoWaterBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
        // The default state faces north and is dry.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first, so WATERLOGGED sits alongside them.
        super.createBlockStateDefinition(builder);
        builder.add(WATERLOGGED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState baseState = super.getStateForPlacement(context);
        // When the parent gives no placement state, the result is null, which means the block is
        // not placed.
        if (baseState != null) {
            // Waterlogged when placed where water is
            FluidState fluidState = context.getLevel().getFluidState(context.getClickedPos());
            // Fluids.WATER is source water only, so a block placed in flowing water is not
            // waterlogged.
            return baseState.setValue(WATERLOGGED, fluidState.getType() == Fluids.WATER);
        }
        return null;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // getSource(false) is a still, non-falling source; dry states use the parent's fluid.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
