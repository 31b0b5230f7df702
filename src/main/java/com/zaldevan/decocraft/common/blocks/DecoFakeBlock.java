/*
 * A DecocraftBlock variant whose states hold a horizontal facing plus three offset properties,
 * OFFSET_X, OFFSET_Y and OFFSET_Z. All three offsets start at 2, both in the default state and on
 * placement, so placement only chooses the facing.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.properties.DecoProperty;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Block whose states carry DecoProperty.OFFSET_* properties.
 */
public class DecoFakeBlock extends DecocraftBlock {
    public DecoFakeBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
        registerDefaultState(stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(DecoProperty.OFFSET_X, 2)
                .setValue(DecoProperty.OFFSET_Y, 2)
                .setValue(DecoProperty.OFFSET_Z, 2));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // There is no super call, so these four properties are this block's entire state, and any
        // properties DecocraftBlock would add are absent.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, DecoProperty.OFFSET_X, DecoProperty.OFFSET_Y, DecoProperty.OFFSET_Z);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces the placer, and the offsets are reset to 2 whatever the placement
        // context.
        return defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite())
                .setValue(DecoProperty.OFFSET_X, 2)
                .setValue(DecoProperty.OFFSET_Y, 2)
                .setValue(DecoProperty.OFFSET_Z, 2);
    }
}
