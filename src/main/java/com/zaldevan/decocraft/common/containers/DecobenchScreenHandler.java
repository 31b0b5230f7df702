/*
 * A menu for a bench block. It holds the player's hotbar, an input slot and an output slot backed
 * by the bench block entity, and a 4 by 7 display grid showing a scrollable list of blocks from
 * ModuleBlocks.BLOCKS_PER_GROUP. getTabItems or search rebuilds that list into items, and scrollTo
 * copies a window of it into the grid's own container. Six DataSlots carry the colour,
 * raw-material and crafting values from the block entity to the public arrays on the client. craft
 * passes a crafting choice to the block entity.
 */
package com.zaldevan.decocraft.common.containers;

import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleScreenHandlers;
import com.zaldevan.decocraft.common.tileentities.DecobenchTileEntity;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DecobenchScreenHandler extends AbstractContainerMenu {
	public static final int ROWS = 4;
	public static final int COLUMNS = 7;
	/**
	 * Menu index of the first grid slot: hotbar slots 0 to 8 are added first, then input at 9 and
	 * output at 10, so the grid takes 11 to 38.
	 */
	public static final int CONTAINER_SLOT_ID = 11;
	/**
	 * Holds only the 28 stacks now visible in the grid; the full list lives in items.
	 */
	private final SimpleContainer CONTAINER = new SimpleContainer(ROWS * COLUMNS);
	private static final int FIRST_ROW = 37;
	private static final int FIRST_COLUMNS = 54;
	private static final int SPACING = 18;
	private static final int INVENTORY_X = 22;
	private static final int INVENTORY_Y = 147;
	/**
	 * Full list for the current tab or search, in the order the grid shows it.
	 */
	public final NonNullList<ItemStack> items = NonNullList.create();
	private final ContainerLevelAccess context;
	/**
	 * Filled by the DataSlot setters on the client: colors holds red, green and blue, crafting[0]
	 * the craft choice and crafting[1] the timer.
	 */
	public int[] colors = new int[3];
	public int[] rawMaterial = new int[1];
	public int[] crafting = new int[2];
	private DecobenchTileEntity decobenchTE;
	private Level world;

	public DecobenchScreenHandler(int syncId, Inventory inventory) {
		// With ContainerLevelAccess.NULL the lookup lambda below does not run, so the block entity
		// and world stay null.
		this(syncId, inventory, ContainerLevelAccess.NULL);
	}

	public DecobenchScreenHandler(int syncId, Inventory inventory, ContainerLevelAccess context) {
		super(ModuleScreenHandlers.DECOBENCH.get(), syncId);
		this.context = context;
		// Caches the block entity and level once, and later methods use these fields.
		this.context.execute((world, pos) -> {
			BlockEntity rawEntity = world.getBlockEntity(pos);

			if (rawEntity instanceof DecobenchTileEntity) {
				decobenchTE = ((DecobenchTileEntity) rawEntity);
			} else {
				decobenchTE = null;
			}
			this.world = world;
		});
		// PLAYER INVENTORY
		// HOTBAR
		for (int i = 0; i < 9; i++) {
			this.addSlot(new Slot(inventory, i, INVENTORY_X + i * SPACING, INVENTORY_Y));
		}

		// INPUT SLOT
		SimpleContainer inputInventory = decobenchTE != null ? decobenchTE.getInput() : new SimpleContainer(1);
		this.addSlot(new Slot(inputInventory, 0, 14, 16) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Only dyes and the raw material item may go in.
				return stack.getItem() instanceof DyeItem || stack.getItem() == ModuleItems.RAW_MATERIAL.get();
			}

			@Override
			public void set(ItemStack stack) {
				super.set(stack);
			}
		});

		// OUTPUT SLOT
		SimpleContainer resultInventory = decobenchTE != null ? decobenchTE.getResult() : new SimpleContainer(1);
		this.addSlot(new Slot(resultInventory, 0, 175, 116) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}

			@Override
			public void onTake(Player player, ItemStack stack) {
				super.onTake(player, stack);
				if (decobenchTE != null) {
					// Marks the block entity changed so taking the result is saved.
					decobenchTE.setChanged();
				}
			}
		});

		// CONTAINER INVENTORY
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				// Cell (x, y) maps to container index y * 7 + x, with cells 18 pixels apart.
				this.addSlot(new Slot(CONTAINER, y * COLUMNS + x, FIRST_COLUMNS + x * SPACING, FIRST_ROW + y * SPACING) {
					@Override
					public boolean mayPickup(Player player) {
						return false;
					}

					@Override
					public boolean mayPlace(ItemStack stack) {
						return false;
					}
				});
			}
		}
		// Fills the grid with every group before the first screen is drawn.
		getTabItems("all");

		// DataSlots are matched by the order they are added, so ids 0 to 5 are red, green, blue,
		// raw material, craft and timer on both sides; get reads the block entity directly and set
		// writes the client arrays.
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getColorRed() : 0;
			}

			@Override
			public void set(int pValue) {
				colors[0] = pValue;
			}

		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getColorGreen() : 0;
			}

			@Override
			public void set(int pValue) {
				colors[1] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getColorBlue() : 0;
			}

			@Override
			public void set(int pValue) {
				colors[2] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getRawMaterial() : 0;
			}

			@Override
			public void set(int pValue) {
				rawMaterial[0] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getCraft() : 0;
			}

			@Override
			public void set(int pValue) {
				crafting[0] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decobenchTE != null ? decobenchTE.getCraftingTimer() : 0;
			}

			@Override
			public void set(int pValue) {
				crafting[1] = pValue;
			}
		});
		// Seeds the arrays on the server, where the block entity and level were found.
		getTEData();
	}

	public int getColorRed() {
		// With a cached block entity this returns live values; on the client the cache is null and
		// the value last delivered by the DataSlot is returned.
		syncDataFromTE();
		return colors[0];
	}

	public int getColorGreen() {
		syncDataFromTE();
		return colors[1];
	}

	public int getColorBlue() {
		syncDataFromTE();
		return colors[2];
	}

	public int getRawMaterial() {
		syncDataFromTE();
		return rawMaterial[0];
	}

	public int getCrafting() {
		syncDataFromTE();
		return crafting[0];
	}

	public int getCraftingTimer() {
		syncDataFromTE();
		return crafting[1];
	}

	private void syncDataFromTE() {
		if (decobenchTE != null) {
			colors[0] = decobenchTE.getColorRed();
			colors[1] = decobenchTE.getColorGreen();
			colors[2] = decobenchTE.getColorBlue();
			rawMaterial[0] = decobenchTE.getRawMaterial();
			crafting[0] = decobenchTE.getCraft();
			crafting[1] = decobenchTE.getCraftingTimer();
		}
	}

	/**
	 * pPos is a fraction of the scrollable range. rowMax counts rows past the four visible: 40
	 * items give (40 + 6) / 7 = 6 rows, less 4 is 2, and pPos 0.5 gives (int)(1.0 + 0.5) = 1, so
	 * the grid starts at item 7.
	 */
	public void scrollTo(float pPos) {
		int rowMax = (this.items.size() + COLUMNS - 1) / COLUMNS - ROWS;
		int posScrolled = (int)(pPos * rowMax + 0.5D);
		// With 28 items or fewer rowMax is zero or negative: 10 items give 2 - 4 = -2, and pPos 1
		// gives (int)(-1.5) = -1, which is clamped here.
		if (posScrolled < 0) {
			posScrolled = 0;
		}

		for (int row = 0; row < ROWS; ++row) {
			for (int column = 0; column < COLUMNS; ++column) {
				int index = column + (row + posScrolled) * COLUMNS;
				if (index >= 0 && index < this.items.size()) {
					this.CONTAINER.setItem(column + row * COLUMNS, this.items.get(index));
				} else {
					// Cells past the end of the list are cleared so stacks from a longer list do
					// not linger.
					this.CONTAINER.setItem(column + row * COLUMNS, ItemStack.EMPTY);
				}
			}
		}
		this.broadcastChanges();
	}

	@Override
	public boolean stillValid(Player pPlayer) {
		// Always true when the context has no position; otherwise the player must be within 8
		// blocks (64 squared) of the block's centre.
		return this.context.evaluate((world, pos) -> pPlayer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
	}

	public void getTabItems(String pTab) {
		this.items.clear();
		// Unknown tab names fall back to showing everything.
		if (!ModuleBlocks.BLOCKS_PER_GROUP.containsKey(pTab)) {
			pTab = "all";
		}

		if ("all".equals(pTab)) {
			// Joins every group in the map's iteration order; a block listed in two groups appears
			// twice.
			for (List<Block> tab : ModuleBlocks.BLOCKS_PER_GROUP.values()) {
				fillItemList(tab, items);
			}
		} else {
			fillItemList(ModuleBlocks.BLOCKS_PER_GROUP.get(pTab), items);
		}
		this.scrollTo(0.0F);
	}

	/**
	 * A null group adds nothing.
	 */
	private void fillItemList(List<Block> pTab, NonNullList<ItemStack> pItems) {
		if (pTab != null) {
			pTab.forEach(item -> pItems.add(new ItemStack(item)));
		}
	}

	/**
	 * Ignores case and the current tab: every group is gathered, then stacks whose display name
	 * lacks the text are dropped, so empty text keeps all.
	 */
	public void search(String pSearchText) {
		this.items.clear();
		String search = pSearchText.toLowerCase();
		for (List<Block> tab : ModuleBlocks.BLOCKS_PER_GROUP.values()) {
			fillItemList(tab, items);
		}
		this.items.removeIf((stack) -> !stack.getHoverName().getString().toLowerCase().contains(search));
		this.scrollTo(0.0F);
	}

	/**
	 * If no block entity was cached, the lookup is retried through the context, which does nothing
	 * for ContainerLevelAccess.NULL.
	 */
	public void craft(int pCraft) {
		if (this.decobenchTE != null) {
			this.decobenchTE.setCraft(pCraft);
			this.decobenchTE.setChanged();
		} else {
			context.execute((world, pos) -> {
				BlockEntity rawEntity = world.getBlockEntity(pos);
				if (rawEntity instanceof DecobenchTileEntity) {
					decobenchTE = ((DecobenchTileEntity) rawEntity);
					this.decobenchTE.setCraft(pCraft);
					this.decobenchTE.setChanged();
				}
			});
		}
	}

	public void scroll(float pScrollOffset) {
		this.scrollTo(pScrollOffset);
	}

	public void selectTab(String pTab, float pScrollOffset) {
		// getTabItems has already scrolled to the top, so this sets the final position.
		this.getTabItems(pTab);
		this.scrollTo(pScrollOffset);
	}

	public boolean canScroll() {
		// Scrolling is needed only past 28 items, one full grid.
		return this.items.size() > (ROWS * COLUMNS);
	}

	public ContainerLevelAccess getContext() {
		return this.context;
	}

	public int getItemsSize() {
		return this.items.size();
	}

	private void getTEData() {
		// The DataSlots read the block entity themselves, so these arrays mirror it on the server
		// and are not what is sent.
		if (world != null && !world.isClientSide() && decobenchTE != null) {
			colors[0] = decobenchTE.getColorRed();
			colors[1] = decobenchTE.getColorGreen();
			colors[2] = decobenchTE.getColorBlue();
			rawMaterial[0] = decobenchTE.getRawMaterial();
			crafting[0] = decobenchTE.getCraft();
			crafting[1] = decobenchTE.getCraftingTimer();
		}
	}

	@Override
	public void broadcastChanges() {
		super.broadcastChanges();
		// Runs after super has already compared and sent the DataSlot values.
		getTEData();
	}

	@Override()
	public void removed(Player player) {
		super.removed(player);
		if (decobenchTE != null) {
			// Marks the block entity changed when the menu closes so its state is saved.
			decobenchTE.setChanged();
		}
	}

	@Override
	public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
		final int HOTBAR_START = 0;
		final int HOTBAR_END = 9;
		final int INPUT_SLOT = 9;     // Input slot index
		final int RESULT_SLOT = 10;    // Result slot index
		final int CONTAINER_END = 39;  // End (exclusive) of the display container slots

		Slot slot = this.slots.get(pIndex);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();

		// Shift-click from player inventory to INPUT slot
		if (pIndex >= HOTBAR_START && pIndex < HOTBAR_END) {
			// Hotbar stacks go only to the input slot; if none fits, nothing moves.
			if (!this.moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
				return ItemStack.EMPTY;
			}
		}
		// Shift-click from INPUT or RESULT slot to player inventory
		else if (pIndex == INPUT_SLOT || pIndex == RESULT_SLOT) {
			// Reverse order fills the hotbar from slot 8 downwards.
			if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, true)) {
				return ItemStack.EMPTY;
			}
			if (pIndex == RESULT_SLOT) {
				// Runs the output slot's onTake so the block entity is marked changed.
				slot.onTake(pPlayer, stack);  // Trigger onTake for custom slots
			}
		}
		// Container slots are display-only and cannot be shift-clicked
		else if (pIndex >= CONTAINER_SLOT_ID && pIndex < CONTAINER_END) {
			// Grid cells are display only, so they never move.
			return ItemStack.EMPTY;
		}
		// Update the source slot and return the moved stack
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		// EMPTY when the count is unchanged tells the caller nothing moved; otherwise the copy
		// from before the move is returned.
		if (stack.getCount() == original.getCount()) {
			return ItemStack.EMPTY;
		}
		return original;
	}
}
