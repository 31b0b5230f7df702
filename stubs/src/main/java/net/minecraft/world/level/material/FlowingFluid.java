// Stand-in for Minecraft 1.21.1: a fluid with a source state (water).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    private final FluidState source = new FluidState(this, true);

    public FluidState getSource(boolean falling) {
        return source;
    }
}
