package com.zaldevan.decocraft.client.screens;

import com.zaldevan.decocraft.common.containers.DecoStorageScreenHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for DecoStorage blocks - styled like a standard chest container.
 */
public class DecoStorageScreen extends AbstractContainerScreen<DecoStorageScreenHandler> {

    private static final ResourceLocation CHEST_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    // Standard slot dimensions
    private static final int SLOT_SIZE = 18;
    private final int rows;
    private final int cols;

    public DecoStorageScreen(DecoStorageScreenHandler handler, Inventory inventory, Component title) {
        super(handler, inventory, title);

        this.rows = handler.getRows();
        this.cols = handler.getCols();

        // Calculate GUI size based on container layout
        // Player inventory is 9 columns wide, storage can be wider
        int storageWidth = 7 + cols * SLOT_SIZE + 7; // 7px left border + content + 7px right border

        // 9 columns give 7 + 162 + 7 = 176 and 12 columns give 230. The player section is always
        // 176 wide, so narrower storage is padded out to that.
        this.imageWidth = Math.max(176, storageWidth); // At least 176 to fit player inventory
        // 3 rows give 114 + 54 = 168.
        this.imageHeight = 114 + rows * SLOT_SIZE; // Top bar + rows + gap + player inv (3 rows + hotbar)

        // Adjust title positioning
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // Kept relative to the bottom so the label follows the player section as rows are added.
        // With 3 rows it lands at y 74.
        this.inventoryLabelY = this.imageHeight - 94; // Above player inventory
    }

    @Override
    protected void init() {

        super.init();

        // Keep the top edge on screen
        this.topPos = Math.max(2, this.topPos);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {

        // GUI origin
        int guiX = this.leftPos;
        int guiY = this.topPos;

        // Storage slots - centered if container is smaller than window
        int storageWidth = 7 + cols * SLOT_SIZE + 7;
        // Integer division, so an odd leftover width puts the extra pixel on the right. 7 columns:
        // (176 - 140) / 2 = 18.
        int storageX = guiX + (this.imageWidth - storageWidth) / 2;

        // Draw storage section
        drawStorageSection(guiGraphics, storageX, guiY, cols, rows);

        // Draw player inventory section
        int playerInvY = guiY + rows * SLOT_SIZE + 17; // Below the top bar and storage rows
        // Drawn at guiX, not centred, and directly under the 17 px top bar plus the storage rows.
        guiGraphics.blit(CHEST_TEXTURE, guiX, playerInvY,
                0, 126, 176, 96);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        super.render(guiGraphics, mouseX, mouseY, delta);
        // Called after super.render so the tooltip is drawn over slots and items.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Tiles the chest texture: 7 px side borders, 18 px slot cells and a 17 px top bar. No bottom
     * edge is drawn because the player section is drawn directly below.
     */
    private void drawStorageSection(GuiGraphics guiGraphics, int x, int y, int cols, int rows) {
        // Draw the storage container using the chest texture
        int containerWidth = 7 + cols * SLOT_SIZE + 7;
        int containerHeight = rows * SLOT_SIZE + 17;

        // Top-left corner
        guiGraphics.blit(CHEST_TEXTURE, x, y, 0, 0, 7, 17);

        // Top-right corner
        guiGraphics.blit(CHEST_TEXTURE, x + containerWidth - 7, y, 169, 0, 7, 17);

        // Top edge
        for (int i = 0; i < cols; i++) {
            guiGraphics.blit(CHEST_TEXTURE, x + 7 + i * SLOT_SIZE, y, 7, 0, 18, 17);
        }

        // Middle rows
        for (int row = 0; row < rows; row++) {
            int slotY = y + 17 + row * SLOT_SIZE;

            // Left edge
            guiGraphics.blit(CHEST_TEXTURE, x, slotY, 0, 17, 7, 18);

            // Slots
            for (int col = 0; col < cols; col++) {
                guiGraphics.blit(CHEST_TEXTURE, x + 7 + col * SLOT_SIZE, slotY, 7, 17, 18, 18);
            }

            // Right edge
            guiGraphics.blit(CHEST_TEXTURE, x + containerWidth - 7, slotY, 169, 17, 7, 18);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Calculate centered title position
        int storageWidth = 7 + cols * SLOT_SIZE + 7;
        int storageXOffset = (this.imageWidth - storageWidth) / 2;
        int titleWidth = this.font.width(this.title);
        // Centred over the storage section, not the whole window. The offsets are relative to the
        // GUI origin.
        int centeredX = storageXOffset + (storageWidth - titleWidth) / 2;

        // Render title
        guiGraphics.drawString(this.font, this.title, centeredX, this.titleLabelY, 0x404040, false);

        // Render inventory label
        Component inventoryTitle = Component.translatable("container.inventory");
        guiGraphics.drawString(this.font, inventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }
}
