// Stand-in for Minecraft 1.21.1: item display transforms (the mod only uses the empty one).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    private ItemTransforms() {
    }
}
