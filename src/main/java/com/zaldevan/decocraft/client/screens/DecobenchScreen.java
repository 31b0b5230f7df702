/*
 * Client-side screen for the decobench container. It draws every control from a single texture:
 * the background, the elevator scrollbar, the buttons, the colour gauges, the crafting progress
 * bar, the raw material count, and either the tab name or the search box. Mouse and key handlers
 * update shared state (currentButton, currentTab, scrollOffset, searchMode, lastSlotClicked),
 * apply the change to the menu locally and send matching packets to the server. containerTick
 * advances the blink animations and repeats scrolling while an arrow is held. Every scroll change
 * passes through scrolled and then applyScrollOffset, which turns the 0..1 offset into the
 * cursor's pixel position.
 */
package com.zaldevan.decocraft.client.screens;

import com.zaldevan.decocraft.common.containers.DecobenchScreenHandler;
import com.zaldevan.decocraft.common.groups.GroupSelector;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.common.tileentities.DecobenchTileEntity;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.client.CDecobenchClick;
import com.zaldevan.decocraft.network.client.CDecobenchCraft;
import com.zaldevan.decocraft.network.client.CDecobenchScroll;
import com.zaldevan.decocraft.network.client.CDecobenchSearch;
import com.zaldevan.decocraft.network.client.CDecobenchSelectTab;
import com.zaldevan.decocraft.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.apache.commons.lang3.StringUtils;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class DecobenchScreen extends AbstractContainerScreen<DecobenchScreenHandler> {

	/**
	 * Which control the left button pressed last; render draws its pressed sprite, containerTick
	 * repeats scrolling for arrows and track, mouseDragged moves the cursor, and mouseReleased
	 * resets it to NONE.
	 */
	private enum Button
	{
		NONE,
		TABS_LEFT,
		TABS_RIGHT,
		ELEV_UP,
		ELEV_DOWN,
		ELEV_MAIN_TOP,
		ELEV_MAIN_BOTTOM,
		ELEV_CURSOR,
		CRAFTING,
		CLOSE,
		SEARCH,
	}

	/**
	 * Every u/v pair passed to blit below is a pixel coordinate inside this one texture.
	 */
	private static final ResourceLocation DECOBENCH_TEXTURE = ResourceLocation.fromNamespaceAndPath("decocraft_nature", "textures/gui/decobench.png");

	/**
	 * All layout constants are GUI-pixel offsets from leftPos/topPos; the left tab arrow sits at x
	 * 48 and the right one 127 further, at x 175.
	 */
	private static final int TABS_LEFT = 48;
	private static final int TABS_HSPACING = 127;
	private static final int TABS_TOP = 21;
	private static final int TABS_WIDTH = 9;
	private static final int TABS_HEIGHT = 9;

	/**
	 * The up arrow is at y 39, the down arrow at 39+57=96, the track starts at y 47 and the
	 * cursor's zero position is y 48.
	 */
	private static final int ELEV_LEFT = 185;
	private static final int ELEV_TOP = 39;

	private static final int ELEV_ARROW_WIDTH = 9;
	private static final int ELEV_ARROW_HEIGHT = 8;

	private static final int ELEV_MAIN_WIDTH = 9;
	private static final int ELEV_MAIN_HEIGHT = 49;

	private static final int ELEV_CURSOR_WIDTH = 9;
	private static final int ELEV_CURSOR_HEIGHT = 6;

	private static final int ELEV_ARROW_VSPACING = 57;
	private static final int ELEV_MAIN_VSPACING = 8;
	private static final int ELEV_CURSOR_VSPACING = 9;

	private static final int CLOSE_LEFT = 188;
	private static final int CLOSE_TOP = 3;
	private static final int CLOSE_WIDTH = 11;
	private static final int CLOSE_HEIGHT = 11;

	private static final int CRAFTING_LEFT = 51;
	private static final int CRAFTING_TOP = 120;
	private static final int CRAFTING_WIDTH = 24;
	private static final int CRAFTING_HEIGHT = 11;

	private static final int SEARCH_LEFT = 188;
	private static final int SEARCH_TOP = 21;
	private static final int SEARCH_WIDTH = 11;
	private static final int SEARCH_HEIGHT = 11;

	private static final int INVENTORY_TOP = 140;
	private static final int INVENTORY_WIDTH = 171;
	private static final int INVENTORY_HEIGHT = 29;

	private static final int COLORS_LEFT = 9;
	private static final int COLORS_TOP = 54;
	private static final int COLORS_SPACING = 9;
	private static final int COLORS_HEIGHT = 25;

	private static final int RAW_MATERIAL_TOP = 107;
	private static final int RAW_MATERIAL_LEFT = 15;
	private static final int RAW_MATERIAL_WIDTH = 14;
	private static final int RAW_MATERIAL_HEIGHT = 16;

	private static final int CRAFTING_BAR_TOP = 122;
	private static final int CRAFTING_BAR_LEFT = 103;
	private static final int CRAFTING_BAR_WIDTH = 62;
	private static final int CRAFTING_BAR_HEIGHT = 7;
	/**
	 * Height in pixels of a full colour gauge and length of a full crafting bar, used as scale
	 * factors in render.
	 */
	private static final float COLORS_MAX_HEIGHT = 25f;
	private static final float CRAFTING_MAX_LENGTH = 60f;
	/**
	 * Tab names: "all" first, then the group keys sorted; currentTab indexes this list.
	 */
	private final List<String> tabs = new ArrayList<>();
	/**
	 * Scroll position as a fraction from 0 (top) to 1 (bottom), always clamped to that range.
	 */
	private float scrollOffset;
	private Button currentButton = Button.NONE;
	private boolean searchMode = false;
	private int currentTab = 0;
	private EditBox searchBox;
	/**
	 * Tab name saved on entering search mode and restored on leaving it.
	 */
	private String prevTab = "all";
	/**
	 * Cursor pixel offset inside the track, from 0 to 42, derived from scrollOffset in
	 * applyScrollOffset.
	 */
	private int elevCurVSpacing = 0;
	/**
	 * Slot framed by the blinking selection sprite; also re-sent to the server after each scroll.
	 */
	private Slot lastSlotClicked;
	/**
	 * Ticks since the selection sprite last switched frame; reset on each new slot click so the
	 * blink restarts.
	 */
	private int cursorTimer = 0;
	/**
	 * Texture u/v of the selection sprite; v alternates between 22 and 44.
	 */
	private int[] cursorUV = {203, 22};
	private int craftTimer = 0;
	/**
	 * Texture u/v of the crafting animation; u alternates between 203 and 222 while crafting.
	 */
	private int[] craftUV = {203, 66};

	/**
	 * The main window uses texture rows 0..139; the inventory strip and crafting bar frame start
	 * at row 141.
	 */
	private static final int BG_TEXTURE_HEIGHT = 140;

	/**
	 * The size is 203x169 because the 140-pixel window is stacked on the 29-pixel inventory strip.
	 */
	public DecobenchScreen(DecobenchScreenHandler screenHandler, Inventory inventory, Component text) {
		super(screenHandler, inventory, text);
		this.imageWidth = 203;
		this.imageHeight = 169;

		tabs.add("all");
		MapUtil.sortByKey(GroupSelector.SELECT).forEach((key, values) -> tabs.add( key ));
	}

	@Override
	protected void init()
	{
		super.init();
		// The search box covers the tab label area and starts hidden; render sets its visibility
		// and focus every frame from searchMode. 16777215 is 0xFFFFFF, white text.
		searchBox = new EditBox(this.font, this.leftPos + 49, this.topPos + 21, 133, 9, Component.translatable("itemGroup.search"));
		searchBox.setMaxLength(50);
		searchBox.setBordered(true);
		searchBox.setVisible(false);
		searchBox.setTextColor(16777215);
	}

	@Override
	protected void containerTick()
	{
		super.containerTick();
		// Every 10 ticks the selection sprite switches frame, giving a blink period of 20 ticks.
		if(++cursorTimer >= 10) {
			cursorTimer = 0;
			cursorUV[1] = cursorUV[1] == 22 ? 44 : 22;
		}
		if(menu instanceof DecobenchScreenHandler) {

			// Handle client-specific color updates
			if(minecraft != null && minecraft.level != null && minecraft.level.isClientSide()) {
				((DecobenchScreenHandler) menu).getColorRed();
			}

			// Handle the proper toggle animation for crafting
			if(((DecobenchScreenHandler) menu).crafting[0] == 0) {
				// While crafting is off, the first frame is forced so the animation always rests
				// on u 203.
				craftUV[0] = 203;
			} else {
				// While crafting, the frame alternates every 5 ticks.
				if(++craftTimer >= 5) {
					craftTimer = 0;
					craftUV[0] = craftUV[0] == 203 ? 222 : 203;
				}
			}

			// Handle if mouse button still hold one of the arrow / elevator
			switch (currentButton) {
				// Holding the up arrow, or the track above the cursor, scrolls one step per tick;
				// a positive delta lowers scrollOffset, moving toward the top.
				case ELEV_UP, ELEV_MAIN_TOP -> scrolled(1);
				case ELEV_DOWN, ELEV_MAIN_BOTTOM -> scrolled(-1);
			}
		}
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// super.render draws renderBg, the slots and their items first; everything below is
		// layered on top.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);

		// Elevator parts
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP, 229, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT);
		// The down arrow, the track and the cursor; the cursor moves down the track by
		// elevCurVSpacing.
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP + ELEV_ARROW_VSPACING, 229, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT);
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP + ELEV_MAIN_VSPACING, 247, 0, ELEV_MAIN_WIDTH, ELEV_MAIN_HEIGHT);
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing, 247, 49, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT);

		// Close button
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + CLOSE_LEFT, this.topPos + CLOSE_TOP, 225, 34, CLOSE_WIDTH, CLOSE_HEIGHT );

		// Craft button
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + CRAFTING_LEFT, this.topPos + CRAFTING_TOP, 205, 0, CRAFTING_WIDTH , CRAFTING_HEIGHT );

		// Search button
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + SEARCH_LEFT, this.topPos + SEARCH_TOP, 225, 45, SEARCH_WIDTH, SEARCH_HEIGHT );
		// In search mode the search button shows its active sprite and the tab arrows are not
		// drawn; mouseClicked also ignores them then.
		if(searchMode) {
			guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + SEARCH_LEFT, this.topPos + SEARCH_TOP, 236, 45, SEARCH_WIDTH, SEARCH_HEIGHT );
		} else {
			guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + TABS_LEFT, this.topPos + TABS_TOP, 229, 16, TABS_WIDTH, TABS_HEIGHT );
			guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + TABS_LEFT + TABS_HSPACING, this.topPos + TABS_TOP, 229, 25, TABS_WIDTH, TABS_HEIGHT );
		}

		// Button hover
		switch (currentButton)
		{
			// Pressed sprites: currentButton is set on click and cleared on release, so each shows
			// only while the button is held.
			case TABS_LEFT -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + TABS_LEFT, this.topPos + TABS_TOP, 238, 16, TABS_WIDTH, TABS_HEIGHT );
			case TABS_RIGHT -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + TABS_LEFT + TABS_HSPACING, this.topPos + TABS_TOP, 238, 25, TABS_WIDTH, TABS_HEIGHT );
			case ELEV_UP -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP, 238, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT);
			case ELEV_DOWN -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP + ELEV_ARROW_VSPACING, 238, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT);
			case ELEV_CURSOR -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + ELEV_LEFT, this.topPos + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing, 247, 55, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT);
			case CLOSE -> guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + CLOSE_LEFT, this.topPos + CLOSE_TOP, 236, 34, CLOSE_WIDTH, CLOSE_HEIGHT );
		}

		// Crafting animation
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos + 83, this.topPos + CRAFTING_TOP, craftUV[0], craftUV[1], 17, 13 );

		if(menu instanceof DecobenchScreenHandler)
		{
			int[] colorsDisplay = {0, 0, 0};
			// Empty rows at the top of the gauge = ceil(25 - value/COLORS_MAX*25); the float cast
			// happens before the division. If the value is half of COLORS_MAX, 25-12.5 = 12.5
			// rounds up to 13, leaving a 12-pixel bar; zero gives an empty gauge and COLORS_MAX a
			// full one.
			colorsDisplay[0] = (int) Math.ceil( COLORS_MAX_HEIGHT - (float) ((DecobenchScreenHandler) menu).colors[0] / DecobenchTileEntity.COLORS_MAX * COLORS_MAX_HEIGHT);
			colorsDisplay[1] = (int) Math.ceil( COLORS_MAX_HEIGHT - (float) ((DecobenchScreenHandler) menu).colors[1] / DecobenchTileEntity.COLORS_MAX * COLORS_MAX_HEIGHT);
			colorsDisplay[2] = (int) Math.ceil( COLORS_MAX_HEIGHT - (float) ((DecobenchScreenHandler) menu).colors[2] / DecobenchTileEntity.COLORS_MAX * COLORS_MAX_HEIGHT);

			// The three bars are 9 pixels wide each, at x 9, 18 and 27, all ending at the bottom
			// of the gauge (y 79).
			guiGraphics.fill(this.leftPos + COLORS_LEFT, this.topPos + COLORS_TOP + colorsDisplay[0], this.leftPos + COLORS_LEFT + COLORS_SPACING, this.topPos + COLORS_TOP + COLORS_HEIGHT, 0xFFFF0000); // Red
			guiGraphics.fill(this.leftPos + COLORS_LEFT + COLORS_SPACING, this.topPos + COLORS_TOP + colorsDisplay[1], this.leftPos + COLORS_LEFT + 2 * COLORS_SPACING, this.topPos + COLORS_TOP + COLORS_HEIGHT, 0xFF00FF00); // Green
			guiGraphics.fill(this.leftPos + COLORS_LEFT + 2 * COLORS_SPACING, this.topPos + COLORS_TOP + colorsDisplay[2], this.leftPos + COLORS_LEFT + 3 * COLORS_SPACING, this.topPos + COLORS_TOP + COLORS_HEIGHT, 0xFF0000FF); // Blue
		}

		// Colors frame
		guiGraphics.blit( DECOBENCH_TEXTURE, this.leftPos + COLORS_LEFT - 2, this.topPos + COLORS_TOP - 1, 203, 108, 30, 33);

		// Last item selected animation
		if(lastSlotClicked != null) {
			// The 22x22 selection sprite is drawn 5 pixels left of and 2 above the slot so it
			// surrounds the 16x16 item.
			guiGraphics.blit( DECOBENCH_TEXTURE,  this.leftPos + lastSlotClicked.x - 5, this.topPos + lastSlotClicked.y - 2, cursorUV[0], cursorUV[1], 22, 22);
		}

		if(menu instanceof DecobenchScreenHandler) {
			// Crafting
			if(((DecobenchScreenHandler) menu).crafting[0] == 1) {
				// Pressed craft button while crafting is on.
				guiGraphics.blit( DECOBENCH_TEXTURE, this.leftPos + CRAFTING_LEFT, this.topPos + CRAFTING_TOP, 205, 11, CRAFTING_WIDTH , CRAFTING_HEIGHT );
				// Length: (timer / CRAFTING_TIME) * MAX_LENGTH
				int length = (int) Math.ceil( (float) ((DecobenchScreenHandler) menu).crafting[1] / DecobenchTileEntity.CRAFTING_TIME * CRAFTING_MAX_LENGTH);
				guiGraphics.fill(
					this.leftPos + CRAFTING_BAR_LEFT + 1,
					this.topPos + CRAFTING_BAR_TOP + 1,
					this.leftPos + CRAFTING_BAR_LEFT + 1 + length,
					this.topPos + CRAFTING_BAR_TOP + CRAFTING_BAR_HEIGHT - 1,
					0xFFFFFF00
				);
				// The bar frame is taken from u 171 (INVENTORY_WIDTH), v 141, right of the
				// inventory strip in the texture, and drawn over the fill.
				guiGraphics.blit( DECOBENCH_TEXTURE, this.leftPos + CRAFTING_BAR_LEFT, this.topPos + CRAFTING_BAR_TOP, INVENTORY_WIDTH, BG_TEXTURE_HEIGHT + 1, CRAFTING_BAR_WIDTH, CRAFTING_BAR_HEIGHT );
			}
		}

		// Raw material
		if(menu instanceof DecobenchScreenHandler && ((DecobenchScreenHandler) menu).rawMaterial[0] > 0) {
			// The panel is drawn only when the count is positive; the count is centred under the
			// icon at x 15+7-width/2.
			guiGraphics.blit( DECOBENCH_TEXTURE, this.leftPos + RAW_MATERIAL_LEFT, this.topPos + RAW_MATERIAL_TOP, 203, 92, RAW_MATERIAL_WIDTH, RAW_MATERIAL_HEIGHT);
			String msg = String.valueOf( ((DecobenchScreenHandler) menu).rawMaterial[0] );
			guiGraphics.drawString(this.font, msg, this.leftPos + RAW_MATERIAL_LEFT + (RAW_MATERIAL_WIDTH / 2) - font.width(msg) / 2, this.topPos + RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT, 16777215, false);
		}

		// Tab search or Tabs display
		if(searchMode) {
			searchBox.setVisible(true);
			searchBox.setFocused(true);
			searchBox.render(guiGraphics, mouseX, mouseY, partialTicks);
		} else {
			searchBox.setVisible(false);
			searchBox.setFocused(false);
			// The tab label is capitalised and centred on x 116, between the two arrows.
			String tab = tabs.get(currentTab);
			tab = StringUtils.capitalize(tab);
			int textStartX = this.leftPos + 116 - this.font.width(tab) / 2;
			guiGraphics.drawString(this.font, tab, textStartX, this.topPos + TABS_TOP, 11579568, false);
		}

		// Item description tooltip
		renderTooltip(guiGraphics, mouseX, mouseY);
	}

	/**
	 * Draws the 203x140 window, then the 171x29 inventory strip centred below it: 203/2 - 171/2 =
	 * 101 - 85 = 16 in integer division.
	 */
	protected void renderBg(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {

		// Main window
		guiGraphics.blit(DECOBENCH_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, BG_TEXTURE_HEIGHT);

		// Crafter inventory
		guiGraphics.blit( DECOBENCH_TEXTURE, this.leftPos + this.imageWidth / 2 - INVENTORY_WIDTH / 2, this.topPos + INVENTORY_TOP, 0, BG_TEXTURE_HEIGHT + 1, INVENTORY_WIDTH, INVENTORY_HEIGHT);
	}

	/**
	 * Empty on purpose so the default title and inventory labels are not drawn.
	 */
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY)
	{
	}

	/**
	 * Checks run in priority order: a DecoBlockItem in a hovered slot, then the colour gauges,
	 * then the raw material panel, then the default tooltip; each custom match returns early. The
	 * § codes are Minecraft formatting codes (c red, 2 dark green, 9 blue, r reset). The colour
	 * line appears only when r, g and b are all non-negative, and the materials line only when the
	 * material is positive.
	 */
	@Override
	protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Check if mouse is over a Decocraft block slot
		Slot hoveredSlot = null;
		// The first slot whose 16x16 box contains the cursor wins; the right and bottom edges are
		// exclusive.
		for (Slot slot : this.menu.slots) {
			int slotX = this.leftPos + slot.x;
			int slotY = this.topPos + slot.y;
			if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
				hoveredSlot = slot;
				break;
			}
		}
		
		if (hoveredSlot != null && hoveredSlot.hasItem()) {
			ItemStack stack = hoveredSlot.getItem();
			// Check if it's a Decocraft block
			if (stack.getItem() instanceof DecoBlockItem decoItem) {
				List<Component> tooltip = new ArrayList<>();
				tooltip.add(stack.getHoverName());
				
				int r = decoItem.getRed();
				int g = decoItem.getGreen();
				int b = decoItem.getBlue();
				if (r >= 0 && g >= 0 && b >= 0) {
					tooltip.add(Component.literal(""));
					tooltip.add(Component.literal("§cR§2G§9B§r: §c" + r + "§r §2" + g + "§r §9" + b + "§r"));
				}
				
				int material = decoItem.getMaterial();
				if (material > 0) {
					tooltip.add(Component.literal("Materials: " + material));
				}
				
				guiGraphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
				return;
			}
		}
		
		// Check if mouse is over the color display area (decobench colors)
		if (menu instanceof DecobenchScreenHandler handler) {
			int mouseRelX = mouseX - this.leftPos;
			int mouseRelY = mouseY - this.topPos;
			
			// Color area: the three color bars side by side
			if (mouseRelX >= COLORS_LEFT && mouseRelX <= COLORS_LEFT + 3 * COLORS_SPACING &&
				mouseRelY >= COLORS_TOP && mouseRelY <= COLORS_TOP + COLORS_HEIGHT) {
				List<Component> tooltip = new ArrayList<>();
				tooltip.add(Component.literal("§cRed§r: §c" + handler.colors[0] + "§r"));
				tooltip.add(Component.literal("§2Green§r: §2" + handler.colors[1] + "§r"));
				tooltip.add(Component.literal("§9Blue§r: §9" + handler.colors[2] + "§r"));
				guiGraphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
				return;
			}
			
			// Check if mouse is over the raw material panel
			if (mouseRelX >= RAW_MATERIAL_LEFT && mouseRelX <= RAW_MATERIAL_LEFT + RAW_MATERIAL_WIDTH &&
				mouseRelY >= RAW_MATERIAL_TOP && mouseRelY <= RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT) {
				List<Component> tooltip = new ArrayList<>();
				tooltip.add(Component.literal("Materials: " + handler.rawMaterial[0]));
				guiGraphics.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
				return;
			}
		}
		
		super.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	/**
	 * Only the left button is handled here. The hit tests run in order and the first match wins,
	 * with inclusive bounds. Every left click still reaches super.mouseClicked at the end, so the
	 * default slot handling also runs.
	 */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.mouseClicked(mouseX, mouseY, button);
		}

		double relX = mouseX - this.leftPos;
		double relY = mouseY - this.topPos;

		if (!searchMode && relX >= TABS_LEFT && relX <= (TABS_LEFT + TABS_WIDTH)
			&& relY >= TABS_TOP && relY <= (TABS_TOP + TABS_HEIGHT)) {
			currentButton = Button.TABS_LEFT;
			currentTab = currentTab - 1;
			// Tab selection wraps around: left from index 0 goes to the last tab, and right from
			// the last tab goes back to 0.
			if(currentTab < 0) {
				currentTab = tabs.size() - 1;
			}
			updateTab(tabs.get(currentTab), 0f);
		} else if (!searchMode && relX >= (TABS_LEFT + TABS_HSPACING) && relX <= (TABS_LEFT + TABS_HSPACING + TABS_WIDTH)
			&& relY >= TABS_TOP && relY <= (TABS_TOP + TABS_HEIGHT)) {
			currentButton = Button.TABS_RIGHT;
			currentTab = currentTab + 1;
			if(currentTab >= tabs.size()) {
				currentTab = 0;
			}
			updateTab(tabs.get(currentTab), 0f);
		} else if (relX >= ELEV_LEFT && relX <= (ELEV_LEFT + ELEV_ARROW_WIDTH) && relY >= ELEV_TOP && relY <= (ELEV_TOP + ELEV_ARROW_HEIGHT)) {
			// Only the button is recorded here; containerTick then scrolls once per tick until
			// release.
			currentButton = Button.ELEV_UP;
			// Let containerTick handle repeated scrolling while mouse is held.
		} else if (relX >= ELEV_LEFT && relX <= (ELEV_LEFT + ELEV_ARROW_WIDTH) && relY >= ELEV_TOP + ELEV_ARROW_VSPACING && relY <= (ELEV_TOP + ELEV_ARROW_VSPACING + ELEV_ARROW_HEIGHT)) {
			currentButton = Button.ELEV_DOWN;
		} else if (relX >= (ELEV_LEFT + 1) && relX <= (ELEV_LEFT + 1 + ELEV_MAIN_WIDTH - 2) && relY >= ELEV_TOP + ELEV_CURSOR_VSPACING && relY <= (ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing)) {
			currentButton = Button.ELEV_MAIN_TOP;
		} else if (relX >= (ELEV_LEFT + 1) && relX <= (ELEV_LEFT + 1 + ELEV_MAIN_WIDTH - 2) && relY >= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing + ELEV_CURSOR_HEIGHT && relY <= (ELEV_TOP + ELEV_MAIN_VSPACING + ELEV_MAIN_HEIGHT)) {
			currentButton = Button.ELEV_MAIN_BOTTOM;
		} else if (relX >= ELEV_LEFT && relX <= (ELEV_LEFT + ELEV_CURSOR_WIDTH) && relY >= (ELEV_TOP + ELEV_CURSOR_VSPACING) + elevCurVSpacing && relY <= (ELEV_TOP + ELEV_CURSOR_VSPACING + ELEV_CURSOR_HEIGHT + elevCurVSpacing)) {
			currentButton = Button.ELEV_CURSOR;
		} else if (relX >= CLOSE_LEFT && relX <= (CLOSE_LEFT + CLOSE_WIDTH) && relY >= CLOSE_TOP && relY <= (CLOSE_TOP + CLOSE_HEIGHT)) {
			currentButton = Button.CLOSE;
			onClose();
		} else if (relX >= CRAFTING_LEFT && relX <= (CRAFTING_LEFT + CRAFTING_WIDTH) && relY >= CRAFTING_TOP && relY <= (CRAFTING_TOP + CRAFTING_HEIGHT)) {
			currentButton = Button.CRAFTING;
			if(menu instanceof DecobenchScreenHandler) {
				((DecobenchScreenHandler) menu).crafting[0] = ((DecobenchScreenHandler) menu).crafting[0] == 0 ? 1 : 0;
				DecocraftPacketHandler.sendToServer(new CDecobenchCraft(((DecobenchScreenHandler) menu).crafting[0]));
			}
		} else if (relX >= SEARCH_LEFT && relX <= (SEARCH_LEFT + SEARCH_WIDTH) && relY >= SEARCH_TOP && relY <= (SEARCH_TOP + SEARCH_HEIGHT)) {
			currentButton = Button.SEARCH;
			// Entering search saves the current tab name, shows "all" and sends the current box
			// text so the server filters too; leaving restores the saved tab. currentTab is never
			// changed here, so the label resumes as before.
			if(searchMode) {
				searchMode = false;
				updateTab(prevTab, 0f);
			} else {
				searchMode = true;
				prevTab = tabs.get(currentTab);
				updateTab("all", 0f);
				if(searchBox != null) DecocraftPacketHandler.sendToServer(new CDecobenchSearch(searchBox.getValue()));
			}
		} else {
			currentButton = Button.NONE;

			// Handle item selection on crafting
			int hoveredId = findSlotIndexAt(mouseX, mouseY);
			// Only slots at or after CONTAINER_SLOT_ID with an item become the selection; the
			// blink timer restarts and the server is told which item was picked.
			if (hoveredId >= DecobenchScreenHandler.CONTAINER_SLOT_ID) {
				Slot hovered = this.menu.slots.get(hoveredId);
				if (hovered.hasItem()) {
					lastSlotClicked = hovered;
					cursorTimer = 0;
					// Send to server
					DecocraftPacketHandler.sendToServer(new CDecobenchClick(hovered.getItem()));
				}
			}
		}

		return super.mouseClicked(mouseX, mouseY, button);
	}

	/**
	 * Find slot index that would be hit at (mx,my), accounting for GUI offsets.
	 */
	private int findSlotIndexAt(double mx, double my) {
		// Returns the index of the first slot whose 16x16 screen box contains the point, or -1 if
		// none does.
		for (int i = 0; i < this.menu.slots.size(); ++i) {
			Slot slot = this.menu.slots.get(i);
			int sx = this.leftPos + slot.x;
			int sy = this.topPos + slot.y;
			if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Releasing the left button ends auto-repeat scrolling, cursor dragging and the pressed
		// sprites.
		if(button == 0) {
			currentButton = Button.NONE;
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if(button == 0 && currentButton == Button.ELEV_CURSOR) {
			// 42 pixels is the cursor's travel (48 to 90, plus its 6-pixel height reaching the
			// track end at 96), the same factor applyScrollOffset uses; a 21-pixel drag moves the
			// offset by 0.5.
			float trackHeight = 42f;
			if(trackHeight > 0) {
				scrollOffset = Mth.clamp(scrollOffset + (float)(dragY / trackHeight), 0f, 1f);
				applyScrollOffset();
			}
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double delta, double yDelta) {
		// Returns false without changing the offset when the menu reports it cannot scroll.
		if (!canScroll()) return false;
		scrolled(yDelta);
		return true;
	}

	private void scrolled(double yDelta) {
		if(menu instanceof DecobenchScreenHandler) {
			// Rows of 7 slots, 4 rows visible
			int totalSlotsHeight = (((DecobenchScreenHandler) menu).getItemsSize() + DecobenchScreenHandler.COLUMNS - 1) / DecobenchScreenHandler.COLUMNS;
			totalSlotsHeight -= DecobenchScreenHandler.ROWS;
			if(totalSlotsHeight <= 0) {
				scrollOffset = 0f;
			} else {
				float deltaOffset = (float)1 / totalSlotsHeight;
				scrollOffset = Mth.clamp(scrollOffset - (float)(yDelta * deltaOffset), 0f, 1f);
			}
			applyScrollOffset();
		}
	}

	private void applyScrollOffset() {
		// Truncated to whole pixels: an offset of 0.5 puts the cursor 21 pixels down.
		elevCurVSpacing = (int)(scrollOffset * 42f);
		if(menu instanceof DecobenchScreenHandler) {
			((DecobenchScreenHandler) menu).scrollTo(scrollOffset);
		}
		// The menu, the server and the cursor all get the same offset; the last clicked item is
		// then re-sent to the server after the view moves.
		DecocraftPacketHandler.sendToServer(new CDecobenchScroll(scrollOffset));
		if(lastSlotClicked != null && lastSlotClicked.hasItem()) {
			DecocraftPacketHandler.sendToServer(new CDecobenchClick(lastSlotClicked.getItem()));
		}
	}

	/**
	 * Loads the tab's items into the menu and scrolls it. Every caller passes 0f, so scrolled(0)
	 * keeps offset 0, resets the cursor and sends a scroll packet before the tab and scroll
	 * packets below.
	 */
	private void updateTab(String tabName, float scroll) {
		if(menu instanceof DecobenchScreenHandler) {
			((DecobenchScreenHandler) menu).getTabItems(tabName);
			((DecobenchScreenHandler) menu).scrollTo(scroll);
		}
		scrollOffset = scroll;
		scrolled(scroll);
		DecocraftPacketHandler.sendToServer(new CDecobenchSelectTab(tabName, scroll));
		DecocraftPacketHandler.sendToServer(new CDecobenchScroll(scroll));
	}

	private boolean canScroll() {
		if (menu instanceof DecobenchScreenHandler) {
			return ((DecobenchScreenHandler) menu).canScroll();
		}
		return false;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		// In search mode each typed character updates the box, filters the menu locally and sends
		// the new text to the server; the event is consumed.
		if(searchMode && searchBox != null) {
			this.searchBox.charTyped(codePoint, modifiers);
			if (this.menu instanceof DecobenchScreenHandler) {
				((DecobenchScreenHandler)this.menu).search(this.searchBox.getValue());
			}
			DecocraftPacketHandler.sendToServer(new CDecobenchSearch(this.searchBox.getValue()));
			return true;
		}
		return super.charTyped(codePoint, modifiers);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Escape closes the container directly, and is checked before search mode so it still
		// works while typing.
		if(keyCode == GLFW.GLFW_KEY_ESCAPE) {
			if(minecraft != null && minecraft.player != null) {
				minecraft.player.closeContainer();
			}
			return true;
		}
		if(searchMode && searchBox != null) {
			// While searching, every other key goes to the box and is consumed, so it never
			// reaches the default container key handling.
			searchBox.keyPressed(keyCode, scanCode, modifiers);
			if (this.menu instanceof DecobenchScreenHandler) {
				((DecobenchScreenHandler)this.menu).search(this.searchBox.getValue());
			}
			DecocraftPacketHandler.sendToServer(new CDecobenchSearch(this.searchBox.getValue()));
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	/**
	 * Converts the raw window cursor position to GUI-scaled coordinates, because isHovering works
	 * in GUI pixels and adds leftPos/topPos itself. Returns the first slot hit, or null.
	 */
	public Slot getSlotUnderMouse() {
		// The cursor is in screen pixels, the slots in GUI pixels
		double mouseX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
		double mouseY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
		for(int i = 0; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			if(isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
				return slot;
			}
		}
		return null;
	}
}
