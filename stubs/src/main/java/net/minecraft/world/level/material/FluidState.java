// Stand-in for Minecraft 1.21.1: the fluid in a block (empty, or a source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public int getAmount() {
        return isEmpty() ? 0 : 8;
    }

    // Full when the same fluid is above, else a source's own height (8/9).
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) {
            return 0.0F;
        }
        return level.getFluidState(pos.above()).is(fluid) ? 1.0F : getAmount() / 9.0F;
    }

    public BlockState createLegacyBlock() {
        // Any non-water fluid gives air here, where the game asks the fluid itself for its block.
        return fluid == Fluids.WATER ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "FluidState{" + (fluid == Fluids.WATER ? "water" : isEmpty() ? "empty" : fluid) + (source ? ", source" : "") + "}";
    }
}
