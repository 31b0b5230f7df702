// Stand-in for Minecraft 1.21.1: the context of placing a block (the clicked block if replaceable, else the block beside the clicked face).
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = canBeReplaced(level.getBlockState(hitResult.getBlockPos()));
    }

    // As BlockBehaviour.canBeReplaced(state, context): replaceable, and not the same block as the one in hand.
    private boolean canBeReplaced(BlockState state) {
        ItemStack stack = getItemInHand();
        // This single rule is applied to every block. Per-block overrides in Minecraft, such as
        // slabs or snow layers that accept more of themselves, are not consulted.
        return state.canBeReplaced() && (stack.isEmpty() || !stack.is(state.getBlock().asItem()));
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || canBeReplaced(getLevel().getBlockState(getClickedPos()));
    }
}
