// Stand-in for Minecraft 1.21.1: the properties of a dimension the mod reads (bedWorks).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean bedWorks) {
    // Host-only presets.
    public static final DimensionType OVERWORLD = new DimensionType(true);
    public static final DimensionType NETHER = new DimensionType(false);
}
