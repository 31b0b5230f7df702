// Stand-in for Minecraft 1.21.1: EditBox, a one-line text field (typing needs it visible and focused).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Keeps a value string and a cursor with no selection, and calls the responder on every change;
 * unlike the game's EditBox, it has no filter predicate and no editable flag.
 */
public class EditBox {
    private final Font font;
    private final Component message;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean visible = true;
    private boolean focused;
    private int textColor = 14737632;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void insertText(String text) {
        String add = text;
        int room = maxLength - value.length();
        if (add.length() > room) {
            add = add.substring(0, Math.max(0, room));
        }
        value = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        cursorPos += add.length();
        onValueChange();
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from != to) {
            value = value.substring(0, from) + value.substring(to);
            cursorPos = from;
            onValueChange();
        }
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return visible && focused;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (codePoint != '\u00a7' && codePoint >= ' ' && codePoint != 127) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    /**
     * Modifiers are ignored: unlike the game's EditBox, there is no selection, Ctrl word jump or
     * word delete, select-all, copy or paste, and shift does not extend a selection.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1); // backspace
            case 261 -> deleteChars(1); // delete
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1); // right
            case 263 -> cursorPos = Math.max(0, cursorPos - 1); // left
            case 268 -> cursorPos = 0; // home
            case 269 -> cursorPos = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        // Only the value text is drawn; the game also draws the border and background, the
        // blinking cursor and the suggestion, and scrolls text wider than the box.
        guiGraphics.drawString(font, value, textX, textY, textColor);
    }
}
