/*
 * Item that asks a clicked DecocraftBlock, DecoAnimatedBlock or DecoBedBlock to switch its model.
 * The server performs the switch, while the client only reports success.
 */
package com.zaldevan.decocraft.common.items;

import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.common.blocks.DecoBedBlock;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class ToolModelSwitch extends Item {
    public ToolModelSwitch(Item.Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The block types are tested in the order below, and the first match handles the click.
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());

        // DecocraftBlock
        if (state.getBlock() instanceof DecocraftBlock block) {
            // The client does not perform the switch. Returning SUCCESS lets it show the use while
            // the server does the work.
            if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
            block.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
            return InteractionResult.CONSUME;
        }

        // DecoAnimatedBlock (normal animasyonlu bloklar)
        if (state.getBlock() instanceof DecoAnimatedBlock animatedBlock) {
            if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
            animatedBlock.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
            return InteractionResult.CONSUME;
        }

        // DecoBedBlock
        if (state.getBlock() instanceof DecoBedBlock bedBlock) {
            if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
            bedBlock.onToolModelSwitch(state, context.getLevel(), context.getClickedPos());
            return InteractionResult.CONSUME;
        }

        // Any other block returns PASS, so this tool does not consume the click.
        return InteractionResult.PASS;
    }
}
