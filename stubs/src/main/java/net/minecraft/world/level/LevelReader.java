// Stand-in for Minecraft 1.21.1: a readable world.
package net.minecraft.world.level;

import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();

    DimensionType dimensionType();
}
