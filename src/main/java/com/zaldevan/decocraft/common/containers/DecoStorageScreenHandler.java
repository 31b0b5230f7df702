package com.zaldevan.decocraft.common.containers;

import com.zaldevan.decocraft.common.ModuleScreenHandlers;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DecoStorageScreenHandler extends AbstractContainerMenu {
	private static final int SPACING = 18;
	private static final int TOP_BAR = 18;
	private static final int INVENTORY_X = 8;
	private final Container container;
	private final int width;
	private final int height;

	// Client side: the storage's items arrive through the menu
	public DecoStorageScreenHandler(int windowId, Inventory inv, int width, int height) {
		this(windowId, inv, new SimpleContainer(width * height), width, height);
	}

	// Server side: the slots are backed by the storage block entity
	public DecoStorageScreenHandler(int syncId, Inventory inv, Container container, int width, int height) {
		super(ModuleScreenHandlers.DECO_STORAGE.get(), syncId);
		this.container = container;
		this.width = width;
		this.height = height;

		// STORAGE, centered as DecoStorageScreen draws it
		int storageWidth = 7 + width * SPACING + 7;
		int imageWidth = Math.max(176, storageWidth);
		int storageX = (imageWidth - storageWidth) / 2 + INVENTORY_X;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				this.addSlot(new Slot(container, y * width + x, storageX + x * SPACING, TOP_BAR + y * SPACING));
			}
		}

		// PLAYER INVENTORY, below the storage rows
		int inventoryY = height * SPACING + 31;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 9; x++) {
				this.addSlot(new Slot(inv, 9 + y * 9 + x, INVENTORY_X + x * SPACING, inventoryY + y * SPACING));
			}
		}

		// HOTBAR
		for (int x = 0; x < 9; x++) {
			this.addSlot(new Slot(inv, x, INVENTORY_X + x * SPACING, inventoryY + 58));
		}
	}

	public int getCols() {
		return width;
	}

	public int getRows() {
		return height;
	}

	@Override
	public boolean stillValid(Player pPlayer) {
		return this.container.stillValid(pPlayer);
	}

	@Override
	public ItemStack quickMoveStack(Player pPlayer, int pIndex) {
		final int STORAGE_END = width * height;

		Slot slot = this.slots.get(pIndex);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();

		// Shift-click from the storage to the player inventory, else from the player inventory to the storage
		if (pIndex < STORAGE_END) {
			if (!this.moveItemStackTo(stack, STORAGE_END, this.slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!this.moveItemStackTo(stack, 0, STORAGE_END, false)) {
			return ItemStack.EMPTY;
		}

		// Update the source slot and return the moved stack
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return original;
	}
}
