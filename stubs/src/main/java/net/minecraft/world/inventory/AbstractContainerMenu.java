// Stand-in for Minecraft 1.21.1: a menu (slots, data slots, clicks, shift-click moves, syncing to the client menu).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    // Host-only: the paired client's menu; broadcastChanges copies slot items and data slot values into it
    // (as the slot and data packets would). Set when the server player opens the menu, cleared when it closes.
    @Nullable
    public AbstractContainerMenu clientMenu;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    // --- syncing (server menu -> paired client menu) ---

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack copy = slots.get(i).getItem().copy();
            remoteSlots.set(i, copy);
            if (clientMenu != null) {
                clientMenu.setItem(i, stateId, copy.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            remoteDataSlots.set(i, value);
            if (clientMenu != null) {
                clientMenu.setData(i, value);
            }
        }
        if (clientMenu != null) {
            clientMenu.setCarried(carried.copy());
        }
    }

    /**
     * Unlike Minecraft, this does not send the carried stack when it changes; only
     * sendAllDataToRemote copies it to the client menu.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), stack)) {
                ItemStack copy = stack.copy();
                remoteSlots.set(i, copy);
                if (clientMenu != null) {
                    clientMenu.setItem(i, stateId, copy.copy());
                }
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            int value = dataSlot.get();
            dataSlot.checkAndClearUpdateFlag();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (clientMenu != null) {
                    clientMenu.setData(i, value);
                }
            }
        }
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    // --- clicks ---

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    // PICKUP (take, put, merge, swap with the carried stack; button 1 = half / one) and QUICK_MOVE (shift-click).
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP and QUICK_MOVE are handled; other click types, and Minecraft's drop of the
        // carried stack on a click outside the window, do nothing here.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack slotStack = slot.getItem();
            ItemStack held = getCarried();
            if (slotStack.isEmpty()) {
                if (!held.isEmpty()) {
                    setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                }
            } else if (slot.mayPickup(player)) {
                if (held.isEmpty()) {
                    int amount = button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                    slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        setCarried(taken);
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(held)) {
                    if (ItemStack.isSameItemSameComponents(slotStack, held)) {
                        setCarried(slot.safeInsert(held, button == 0 ? held.getCount() : 1));
                    } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                        setCarried(slotStack);
                        slot.setByPlayer(held);
                    }
                } else if (ItemStack.isSameItemSameComponents(slotStack, held)) {
                    slot.tryRemove(slotStack.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                        held.grow(taken.getCount());
                        slot.onTake(player, taken);
                    });
                }
            }
            slot.setChanged();
        }
    }

    /**
     * Minecraft drops the carried stack when the player is dead or disconnected rather than
     * putting it back in the inventory; this stub makes no such check.
     */
    public void removed(Player player) {
        if (!player.level().isClientSide && !getCarried().isEmpty()) {
            player.getInventory().placeItemBackInInventory(getCarried());
            setCarried(ItemStack.EMPTY);
        }
    }

    // Merges into stacks of the same item first, then fills the first empty slot that accepts the stack.
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                    int total = existing.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(existing);
                    if (total <= max) {
                        stack.setCount(0);
                        existing.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (existing.getCount() < max) {
                        stack.shrink(max - existing.getCount());
                        existing.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }
}
