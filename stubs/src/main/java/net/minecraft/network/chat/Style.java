// Stand-in for Minecraft 1.21.1: a component's style (kept only as a value).
package net.minecraft.network.chat;

public class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
