// Stand-in for Minecraft 1.21.1: a block getter renderers light and tint from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
