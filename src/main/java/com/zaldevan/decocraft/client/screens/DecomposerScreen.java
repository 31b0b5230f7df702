/*
 * Draws the decomposer's container GUI from a single texture sheet and turns left clicks on two
 * drawn hot spots into actions. One hot spot closes the screen. The other flips the crafting flag
 * held in the menu's crafting array and sends the new value to the server in a CDecomposerCraft
 * packet. Each frame, render reads the menu's crafting and fuel arrays to size the progress and
 * fuel bars, so those arrays are the state this screen shares with the menu. currentButton is set
 * on mouse down and cleared on mouse up, and it decides whether the pressed close sprite is drawn.
 */
package com.zaldevan.decocraft.client.screens;

import com.zaldevan.decocraft.common.containers.DecomposerScreenHandler;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.client.CDecomposerCraft;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT) public class DecomposerScreen extends AbstractContainerScreen<AbstractContainerMenu>
{
    private final static ResourceLocation DECOMPOSER_TEXTURE = ResourceLocation.fromNamespaceAndPath("decocraft_nature", "textures/gui/decomposer.png");

    /**
     * The inventory strip sits directly under the 110-pixel top panel and is wider than
     * imageWidth, so renderBg centres it and it overhangs both sides.
     */
    private static final int INVENTORY_TOP = 110;
    private static final int INVENTORY_WIDTH = 171;
    private static final int INVENTORY_HEIGHT = 29;

    private static final int CLOSE_LEFT = 93;
    private static final int CLOSE_TOP = 3;
    private static final int CLOSE_WIDTH = 11;
    private static final int CLOSE_HEIGHT = 11;

    private static final int CRAFTING_LEFT = 71;
    private static final int CRAFTING_TOP = 86;
    private static final int CRAFTING_WIDTH = 24;
    private static final int CRAFTING_HEIGHT = 11;

    private static final float CRAFTING_MAX_LENGTH = 17f;
    private static final float FUEL_MAX_LENGTH = 23f;

    private static final float CRAFTING_TIME = 40f;
    private static final float FUEL_MAX = 16000f;

    private enum Button {NONE, CRAFTING, CLOSE}

    private Button currentButton = Button.NONE;

    private static final int BG_TEXTURE_HEIGHT = 110;

    public DecomposerScreen(AbstractContainerMenu handler, Inventory inventory, Component title)
    {
        super(handler, inventory, title);
        // These sizes are set in the constructor so they are in place before init, where the base
        // class centres the screen from them; 139 is the 110-pixel top panel plus the 29-pixel
        // inventory strip.
        imageWidth = 107;
        imageHeight = 139;
    }

    @Override protected void init()
    {
        super.init();
    }

    @Override protected void containerTick()
    {
        super.containerTick();
    }

    @Override public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float delta)
    {
        super.render(guiGraphics, mouseX, mouseY, delta);

        // Both button sprites are drawn in their idle state every frame, and the switch below
        // overlays the pressed close sprite on top when needed.
        guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP, 108, 11, CLOSE_WIDTH, CLOSE_HEIGHT);
        guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP, 108, 0, CRAFTING_WIDTH,
                CRAFTING_HEIGHT);

        switch(currentButton)
        {
            case CLOSE:
                guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP, 236, 34, CLOSE_WIDTH, CLOSE_HEIGHT);
                break;
        }

        // The pattern check skips both bars when the menu is some other handler type.
        if (menu instanceof DecomposerScreenHandler screenHandler)
        {
            // crafting[0] is the on/off flag that mouseClicked toggles; a value of 1 swaps in the
            // active button sprite and draws the progress bar.
            if (screenHandler.crafting[0] == 1)
            {
                guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP, 132, 0, CRAFTING_WIDTH,
                        CRAFTING_HEIGHT);
                // Progress is scaled to a 17-pixel bar and rounded up, so any non-zero progress
                // shows at least one pixel; crafting[1] = 20 gives ceil(20 / 40 * 17) = ceil(8.5)
                // = 9.
                int length = (int) Math.ceil((float) screenHandler.crafting[1] / CRAFTING_TIME * CRAFTING_MAX_LENGTH);
                guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + 45, topPos + 39, 108, 95, length, 15);
            }
            if (screenHandler.fuel[0] > 0)
            {
                // Fuel is scaled against 16000 and clamped to 0..23; fuel 8000 gives ceil(11.5) =
                // 12 pixels, and fuel 20000 gives 29, which clamps to 23.
                int length = Mth.clamp(
                        (int) Math.ceil((float) screenHandler.fuel[0] / FUEL_MAX * FUEL_MAX_LENGTH), 0,
                                (int) FUEL_MAX_LENGTH);
                guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + 36, topPos + 87, 108, 83, length, 11);
            }
        }

        // The tooltip is drawn last so it appears above the overlay sprites.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override protected void renderBg(final GuiGraphics guiGraphics, final float delta, final int mouseX, final int mouseY)
    {
            // Only the top 110 rows of the sheet form the panel; the inventory strip is copied
            // from the same sheet rows that it occupies on screen.
            guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos, topPos, 0, 0, imageWidth, BG_TEXTURE_HEIGHT);
            // Centring uses integer division: leftPos + 107/2 - 171/2 = leftPos + 53 - 85, so the
            // strip starts 32 pixels left of the panel.
            guiGraphics.blit(DECOMPOSER_TEXTURE, leftPos + imageWidth / 2 - INVENTORY_WIDTH / 2, topPos + INVENTORY_TOP,
                    0, INVENTORY_TOP, INVENTORY_WIDTH, INVENTORY_HEIGHT);
    }

    /**
     * Left empty so the base class's default title and inventory labels are not drawn.
     */
    @Override protected void renderLabels(final GuiGraphics guiGraphics, final int mouseX, final int mouseY)
    {
    }


    @Override public boolean mouseClicked(final double mouseX, final double mouseY, final int button)
    {
        if (button == 0)
        {
            // Hit tests use panel-relative coordinates with inclusive bounds, so the close box
            // covers relative x 93 to 104 and y 3 to 14.
            var relativeX = mouseX - super.leftPos;
            var relativeY = mouseY - super.topPos;

            if (relativeX >= CLOSE_LEFT && relativeX <= CLOSE_LEFT + CLOSE_WIDTH && relativeY >= CLOSE_TOP &&
                    relativeY <= CLOSE_TOP + CLOSE_HEIGHT)
            {
                currentButton = Button.CLOSE;
                onClose();
                return true;
            }
            else if (relativeX >= CRAFTING_LEFT && relativeX <= CRAFTING_LEFT + CRAFTING_WIDTH &&
                    relativeY >= CRAFTING_TOP && relativeY <= CRAFTING_TOP + CRAFTING_HEIGHT)
            {
                currentButton = Button.CRAFTING;

                if (menu instanceof DecomposerScreenHandler screenHandler)
                {
                    // Toggle crafting locally and tell the server
                    screenHandler.crafting[0] = screenHandler.crafting[0] == 0 ? 1 : 0;
                    // The packet carries the flag as it is after the local flip, so the screen
                    // shows the new state without waiting for the server; a non-zero flag of any
                    // value flips to 0.
                    DecocraftPacketHandler.sendToServer(new CDecomposerCraft(screenHandler.crafting[0]));
                }

                return true;
            }
            else
            {
                // Clicks outside both hot spots fall through to the base class, which handles slot
                // interaction.
                currentButton = Button.NONE;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean mouseReleased(final double mouseX, final double mouseY, final int button)
    {
        // Releasing the left button clears the pressed state that render draws.
        if (button == 0)
            currentButton = Button.NONE;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers)
    {
        // Escape closes the player's open container directly.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE)
        {
            // Escape is consumed even when there is no client player, so the base class never
            // receives it.
            if (minecraft != null && minecraft.player != null)
                minecraft.player.closeContainer();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

}
