// Stand-in for Minecraft 1.21.1: a player's inventory (36 slots, 4 armour slots, the offhand; hotbar 0-8).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static boolean isHotbarSlot(int index) {
        return index >= 0 && index < SELECTION_SIZE;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable() && destination.getCount() < getMaxStackSize(destination);
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    // Merges into stacks of the same item, then fills free slots; the stack passed in is shrunk by what was taken.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                break;
            }
            ItemStack existing = getItem(slot);
            int move = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
            existing.grow(move);
            stack.shrink(move);
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                break;
            }
            items.set(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        setChanged();
        return stack.getCount() < before;
    }

    /**
     * Whatever does not fit stays in the passed stack; Minecraft's inventory drops that remainder
     * at the player instead.
     */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }

    private NonNullList<ItemStack> compartmentOf(int[] index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index[0] < list.size()) {
                return list;
            }
            index[0] -= list.size();
        }
        return null;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentOf(index);
        return list == null ? ItemStack.EMPTY : list.get(index[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentOf(index);
        return list != null && !list.get(index[0]).isEmpty() ? list.get(index[0]).split(amount) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentOf(index);
        if (list == null || list.get(index[0]).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return list.set(index[0], ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentOf(index);
        if (list != null) {
            list.set(index[0], stack);
        }
    }

    /**
     * Does nothing here, while Minecraft's inventory bumps a change counter on each call.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Only the distance is checked here; Minecraft's inventory also fails this check once its
     * owner has been removed.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            list.clear();
        }
    }
}
