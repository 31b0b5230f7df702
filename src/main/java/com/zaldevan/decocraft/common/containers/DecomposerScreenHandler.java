/*
 * A menu for a decomposer block: the player's hotbar plus input, output and fuel slots backed by
 * the block entity's containers. Three DataSlots sync the craft choice, crafting timer and current
 * fuel to the client arrays. The constructor caches the block entity and level through the
 * context; on the client both stay null and each slot gets its own one-slot container so the
 * layout matches the server's. The input slot takes DecoBlockItems or items listed in
 * Mods.DECOMPOSER_INGREDIENTS, and shift-clicks send hotbar stacks to the input first, then the
 * fuel slot.
 */
package com.zaldevan.decocraft.common.containers;

import com.zaldevan.decocraft.common.ModuleScreenHandlers;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.common.tileentities.DecomposerTileEntity;
import com.zaldevan.mods.Mods;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DecomposerScreenHandler extends AbstractContainerMenu {
	private static final int SPACING = 18;
	private static final int INVENTORY_X = -26;
	private static final int INVENTORY_Y = 117;
	public final NonNullList<ItemStack> items = NonNullList.create();
	private final ContainerLevelAccess context;
	/**
	 * Filled by the DataSlot setters: crafting[0] is the craft choice, crafting[1] the timer,
	 * fuel[0] the current fuel.
	 */
	public int[] crafting = new int[2];
	public int[] fuel = new int[1];
	private DecomposerTileEntity decomposerTE;
	private Level world;

	public DecomposerScreenHandler(int syncId, Inventory inventory) {
		this(syncId, inventory, ContainerLevelAccess.NULL);
	}

	public DecomposerScreenHandler(int syncId, Inventory inventory, ContainerLevelAccess context) {
		super(ModuleScreenHandlers.DECOMPOSER.get(), syncId);
		this.context = context;
		// With ContainerLevelAccess.NULL this lambda does not run and the fields stay null.
		this.context.execute((world, pos) -> {
			BlockEntity rawEntity = world.getBlockEntity(pos);

			if (rawEntity instanceof DecomposerTileEntity) {
				decomposerTE = ((DecomposerTileEntity) rawEntity);
			} else {
				decomposerTE = null;
			}
			this.world = world;
		});
		// PLAYER INVENTORY
		// HOTBAR
		for (int i = 0; i < 9; i++) {
			this.addSlot(new Slot(inventory, i, INVENTORY_X + i * SPACING, INVENTORY_Y));
		}

		// INPUT SLOT
		Container inputInventory = decomposerTE != null ? decomposerTE.getInput() : new SimpleContainer(1);
		this.addSlot(new Slot(inputInventory, 0, 28, 38) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				if (stack == ItemStack.EMPTY) {
					return false;
				}
				boolean found = stack.getItem() instanceof DecoBlockItem;
				// check configured ingredients (tags prefixed with '#', otherwise item ids)
				if (!found) {
					// Only the keys are read here. They are tried in map order and the first match
					// ends the loop; a key such as "#ns:path" is matched as an item tag after
					// dropping the '#', any other key as an item id.
					for (Map.Entry<String, Integer> entry : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
						if (entry.getKey().startsWith("#")) {
							TagKey<Item> tag = TagKey.create(
									Registries.ITEM,
									ResourceLocation.parse(entry.getKey().substring(1)));
							if (stack.is(tag)) {
								found = true;
								break;
							}
						} else {
							Item targetItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
							if (stack.getItem() == targetItem) {
								found = true;
								break;
							}
						}
					}
				}
				return found;
			}
		});

		// OUTPUT SLOT
		Container resultInventory = decomposerTE != null ? decomposerTE.getResult() : new SimpleContainer(1);
		this.addSlot(new Slot(resultInventory, 0, 63, 38) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// The result can only be taken out.
				return false;
			}

			@Override
			public void onTake(Player player, ItemStack stack) {
				super.onTake(player, stack);
				if (decomposerTE != null) {
					// Marks the block entity changed so taking the result is saved.
					decomposerTE.setChanged();
				}
			}
		});

		// FUEL SLOT
		Container fuelInventory = decomposerTE != null ? decomposerTE.getFuel() : new SimpleContainer(1);
		this.addSlot(new Slot(fuelInventory, 0, 10, 84) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				if ("minecraft:bone_meal".isEmpty()) {
					return stack.getItem() == Items.COAL || stack.getItem() == Items.CHARCOAL;
				} else {
					// Accepts only the item registered under this id.
					Item targetItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:bone_meal"));
					return stack.getItem() == targetItem;
				}
			}
		});

		// Added in order, these are ids 0, 1 and 2 on both sides: craft, timer and fuel.
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decomposerTE != null ? decomposerTE.getCraft() : 0;
			}

			@Override
			public void set(int pValue) {
				crafting[0] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decomposerTE != null ? decomposerTE.getCraftingTimer() : 0;
			}

			@Override
			public void set(int pValue) {
				crafting[1] = pValue;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return decomposerTE != null ? decomposerTE.getCurrentFuel() : 0;
			}
			@Override
			public void set(int pValue) {
				fuel[0] = pValue;
			}
		});
		// Seeds the arrays on the server, where the block entity and level were found.
		getTEData();
	}

	private void getTEData() {
		if (world != null && !world.isClientSide() && decomposerTE != null) {
			crafting[0] = decomposerTE.getCraft();
			crafting[1] = decomposerTE.getCraftingTimer();
			fuel[0] = decomposerTE.getCurrentFuel();
		}
	}

	@Override
	public boolean stillValid(Player pPlayer) {
		// Always true without a position; otherwise the player must be within 8 blocks of the
		// block's centre.
		return this.context.evaluate((world, pos) -> pPlayer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		if (this.decomposerTE != null) {
			// Marks the block entity changed on close so its state is saved.
			this.decomposerTE.setChanged();
		}
	}

	@Override
	public void broadcastChanges() {
		// Refreshes the mirror arrays first; the DataSlots read the block entity directly, so this
		// order does not change what super sends.
		getTEData();
		super.broadcastChanges();
	}

	@Override
	public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
		// Slot layout: hotbar 0 to 8, input 9, result 10, fuel 11.
		final int HOTBAR_START = 0;
		final int HOTBAR_END = 9;
		final int INPUT_SLOT = 9;
		final int RESULT_SLOT = 10;
		final int FUEL_SLOT = 11;

		Slot slot = this.slots.get(pIndex);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();

		// Shift-click from player inventory to INPUT slot, then FUEL slot
		if (pIndex >= HOTBAR_START && pIndex < HOTBAR_END) {
			// The fuel slot is tried only if nothing at all moved into the input, so a stack split
			// partly into the input keeps its remainder.
			if (!this.moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
				if (!this.moveItemStackTo(stack, FUEL_SLOT, FUEL_SLOT + 1, false)) {
					return ItemStack.EMPTY;
				}
			}
		}
		// Shift-click from INPUT, RESULT or FUEL slot to player inventory
		else if (pIndex == INPUT_SLOT || pIndex == RESULT_SLOT || pIndex == FUEL_SLOT) {
			// Reverse order fills the hotbar from slot 8 downwards.
			if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, true)) {
				return ItemStack.EMPTY;
			}
			if (pIndex == RESULT_SLOT) {
				// Runs the output slot's onTake so the block entity is marked changed.
				slot.onTake(pPlayer, stack);  // Trigger onTake for custom slots
			}
		}

		// Update the source slot and return the moved stack
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		// EMPTY when nothing moved; otherwise the copy from before the move.
		if (stack.getCount() == original.getCount()) {
			return ItemStack.EMPTY;
		}
		return original;
	}

	public void craft(int pCraft) {
		// Writes only when a block entity was cached; unlike the bench menu, no retry lookup is
		// made.
		if (this.decomposerTE != null) {
			this.decomposerTE.setCraft(pCraft);
		}
	}

	public ContainerLevelAccess getContext() {
		return this.context;
	}
}
