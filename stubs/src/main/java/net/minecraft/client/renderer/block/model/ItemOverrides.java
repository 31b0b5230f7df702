// Stand-in for Minecraft 1.21.1: item model overrides (the mod only uses the empty one).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
