// Stand-in for Minecraft 1.21.1: FormattedText, text that can be shown (Component is one).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
