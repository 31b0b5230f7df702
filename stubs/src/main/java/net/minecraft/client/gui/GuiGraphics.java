// Stand-in for Minecraft 1.21.1: GuiGraphics; records what it draws (in screen coordinates) in draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Draws nothing. Each call only appends to draws, with x and y passed through the current pose and
 * sizes left unscaled, whereas the game's GuiGraphics renders to the screen.
 */
public class GuiGraphics {
    // Host-only: one recorded drawing. kind is blit, fill, drawString, renderItem or tooltip;
    // what is the texture, the text, the item ("count id") or the tooltip lines joined by '\n'.
    public record Draw(String kind, String what, int x, int y, int u, int v, int width, int height, int color) {
    }

    // Host-only: everything drawn through this GuiGraphics, in order.
    public final List<Draw> draws = new ArrayList<>();

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    private void record(String kind, String what, int x, int y, int u, int v, int width, int height, int color) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        draws.add(new Draw(kind, what, Math.round(p.x), Math.round(p.y), u, v, width, height, color));
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        record("blit", atlasLocation.toString(), x, y, uOffset, vOffset, uWidth, vHeight, 0);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x0 = Math.min(minX, maxX);
        int y0 = Math.min(minY, maxY);
        record("fill", "", x0, y0, 0, 0, Math.abs(maxX - minX), Math.abs(maxY - minY), color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int width = font.width(text);
        record("drawString", text, x, y, 0, 0, width, font.lineHeight, color);
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("renderItem", stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()),
                    x, y, 0, 0, 16, 16, 0);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is shown here, while the game's GuiGraphics shows the item's full
        // tooltip from Screen.getTooltipFromItem, such as enchantment and lore lines.
        renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> tooltip, int mouseX, int mouseY) {
        if (tooltip.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int width = 0;
        for (Component line : tooltip) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line.getString());
            width = Math.max(width, font.width(line));
        }
        record("tooltip", text.toString(), mouseX + 12, mouseY - 12, 0, 0, width, tooltip.size() * 10, 0);
    }
}
