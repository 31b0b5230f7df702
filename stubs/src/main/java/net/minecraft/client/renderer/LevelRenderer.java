// Stand-in for Minecraft 1.21.1: LevelRenderer; light is always full bright (no light engine).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return 0xF000F0;
    }
}
