// Stand-in for Minecraft 1.21.1: AbstractContainerScreen; places the GUI, draws slots, turns clicks on slots into menu clicks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Centres the image on init, then draws slot items, labels and the carried stack shifted by
 * leftPos and topPos, and turns presses on slots into menu clicks. The game's version also draws
 * slot highlights and the snap-back animation, and it handles double-click collect, middle-click
 * clone and number-key swaps, none of which happen here.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    // Typed as the base menu so that the mod's `menu instanceof <its own menu> handler` compiles on Java 17.
    protected final AbstractContainerMenu menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(guiGraphics, slot);
                if (isHovering(slot, mouseX, mouseY)) {
                    hoveredSlot = slot;
                }
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            guiGraphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        }
        guiGraphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 4210752, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 4210752, false);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            guiGraphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    private void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // Only the item is recorded. The game also draws the empty-slot icon and the count and
        // durability decorations.
        guiGraphics.renderItem(slot.getItem(), slot.x, slot.y);
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos;
        double relY = mouseY - topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    // A press on a slot (or outside while carrying) clicks at once: PICKUP, QUICK_MOVE with shift;
    // the host's drag-splitting of a carried stack is not played.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // The middle button is refused here, while the game uses it for a clone click in creative
        // mode.
        if (button != 0 && button != 1) {
            return false;
        }
        Slot slot = findSlot(mouseX, mouseY);
        int slotId = slot != null ? slot.index : -1;
        // As NeoForge: a slot outside the GUI bounds is still clicked, not dropped on.
        if (slot == null && hasClickedOutside(mouseX, mouseY, leftPos, topPos, button)) {
            slotId = -999;
        }
        if (slotId == -999 && menu.getCarried().isEmpty()) {
            return true;
        }
        if (slotId != -1) {
            ClickType type = slotId != -999 && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            slotClicked(slot, slotId, button, type);
        }
        return true;
    }

    // Plays the client's click on its menu, then the server's on the paired server player's menu, and syncs back.
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        menu.clicked(slotId, mouseButton, type, minecraft.player);
        ServerPlayer serverPlayer = minecraft.serverPlayer;
        if (serverPlayer != null && serverPlayer.containerMenu != null
                && serverPlayer.containerMenu.containerId == menu.containerId) {
            serverPlayer.containerMenu.clicked(slotId, mouseButton, type, serverPlayer);
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // containerTick runs even when the player is dead or removed, while the game closes the
        // container instead.
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void removed() {
        if (minecraft != null && minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getMenu() {
        return (T) menu;
    }
}
