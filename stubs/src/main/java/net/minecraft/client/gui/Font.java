// Stand-in for Minecraft 1.21.1: Font with fixed metrics (6 pixels a character, 9 a line).
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++; // formatting code, not drawn
            } else {
                chars++;
            }
        }
        return chars * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
