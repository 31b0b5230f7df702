// Stand-in for Minecraft 1.21.1: a kind of fluid.
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final FluidState defaultFluidState;

    protected Fluid() {
        this.defaultFluidState = new FluidState(this, false);
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

}
