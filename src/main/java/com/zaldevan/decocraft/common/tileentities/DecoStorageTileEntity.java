/*
 * Holds a grid of item slots for a decorative storage block, serves it as a menu, and keeps it
 * saved and in sync with clients. Width times height sets the slot count. The size comes from the
 * constructor and is then replaced on load by saved values or the block's storage setting, and the
 * inventory is rebuilt at that size. A static set of positions marks blocks in the middle of a
 * swap, and while a position is in it, item reads and slot removals at that position see an empty
 * inventory. Placement time is recorded once, on first load, and is then saved with the rest.
 */
package com.zaldevan.decocraft.common.tileentities;

import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.blocks.DecoStorageBlock;
import com.zaldevan.decocraft.common.containers.DecoStorageScreenHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DecoStorageTileEntity extends BlockEntity implements MenuProvider, ImplementedInventory {
    private NonNullList<ItemStack> inventory;
    private int width;
    private int height;
    private long placementTime;
    
    // Thread-safe set to track positions being swapped
    private static final Set<BlockPos> SWAPPING_POSITIONS = Collections.synchronizedSet(new HashSet<>());
    
    /**
     * Adds a position to the static swap set. Until clearSwapping removes it, getItems and
     * removeItemNoUpdate behave as empty for any storage entity at that position. The set is
     * shared by every instance and keyed only by position.
     */
    public static void markSwapping(BlockPos pos) {
        SWAPPING_POSITIONS.add(pos);
    }
    
    /**
     * Call this once a swap is done; until then the entity at that position keeps reporting an
     * empty inventory.
     */
    public static void clearSwapping(BlockPos pos) {
        SWAPPING_POSITIONS.remove(pos);
    }
    
    public static boolean isSwapping(BlockPos pos) {
        return SWAPPING_POSITIONS.contains(pos);
    }

    /**
     * Uses the registered storage type with a caller-chosen grid, so 4 by 2 gives 8 slots.
     */
    public DecoStorageTileEntity(BlockPos pos, BlockState state, int width, int height) {
        this(ModuleTileEntities.DECO_STORAGE.get(), pos, state,width, height);
    }

    public DecoStorageTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int width, int height) {
        super(type, pos, state);
        this.width = width;
        this.height = height;
        this.inventory = NonNullList.withSize(width * height, ItemStack.EMPTY);
        // -1 marks the placement time as unset. onLoad replaces it with the level's game time
        // unless saved data supplied a value.
        this.placementTime = -1;
    }

    /**
     * Defaults to a 3 by 6 grid of 18 slots, until loadAdditional reads a saved or
     * block-configured size.
     */
    public DecoStorageTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECO_STORAGE.get(), pos, state,3, 6);
    }

    public DecoStorageTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(type, pos, state, 3, 6);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.placementTime == -1 && level != null) {
            this.placementTime = level.getGameTime();
        }
    }

    public long getPlacementTime() {
        return placementTime;
    }

    @Override
    public BlockEntityType<?> getType() {
        // Falls back to the registered storage type when the base class reports none.
        BlockEntityType<?> currentType = super.getType();
        return currentType != null ? currentType : ModuleTileEntities.DECO_STORAGE.get();
    }

    @Override
    public NonNullList<ItemStack> getItems() {
        // If the block is being swapped or this blockentity has been removed, return an empty inventory
        if (isSwapping(this.getBlockPos()) || isRemoved()) {
            // Builds a fresh list on each call, so anything written into it is discarded and the
            // stored items stay untouched.
            return NonNullList.withSize(this.width * this.height, ItemStack.EMPTY);
        }
        
        if (this.inventory == null) {
            this.inventory = NonNullList.withSize(this.width * this.height, ItemStack.EMPTY);
        }
        return inventory;
    }

    public Component getDisplayName() {
        return Component.literal("Storage");
    }

    public AbstractContainerMenu createMenu(int syncId, Inventory inv, Player player) {
        // The menu gets this entity as its container, plus the current width and height for its
        // layout.
        return new DecoStorageScreenHandler(syncId, inv, this, width, height);
    }

    @Override
    public void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);
        // A key absent from the tag leaves the current value, so the constructor size and the -1
        // placement time survive data without those keys.
        if (nbt.contains("Width")) {
            width = nbt.getInt("Width");
        }
        if (nbt.contains("Height")) {
            height = nbt.getInt("Height");
        }
        if (nbt.contains("PlacementTime")) {
            placementTime = nbt.getLong("PlacementTime");
        }
        
        // Fall back to the block's configured storage size when Width or Height is missing
        if ((!nbt.contains("Width") || !nbt.contains("Height")) && 
            this.getBlockState().getBlock() instanceof DecoStorageBlock) {
            DecoStorageBlock block = (DecoStorageBlock) this.getBlockState().getBlock();
            // Both sizes are replaced together from the block's storage array when every link is
            // present and the array holds exactly two values; for example, {4, 2} gives width 4
            // and height 2. Otherwise the prior size stays.
            if (block.meta != null && block.meta.script != null && 
                block.meta.script.on_use != null && block.meta.script.on_use.storage != null &&
                block.meta.script.on_use.storage.length == 2) {
                width = block.meta.script.on_use.storage[0];
                height = block.meta.script.on_use.storage[1];
            }
        }
        
        // Allocates a new list at the resolved size before items are read by slot, so items held
        // before the load are replaced.
        this.inventory = NonNullList.withSize(this.width * this.height, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(nbt, this.inventory, registryLookup);
    }

    @Override
    public void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        nbt.putInt("Width", width);
        nbt.putInt("Height", height);
        nbt.putLong("PlacementTime", placementTime);
        ContainerHelper.saveAllItems(nbt, this.inventory, registryLookup);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Only the server sends the changed block to clients and flags the chunk for saving; on
        // the client this is just the base call.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.getBlockPos(), this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
            this.level.getChunkAt(this.getBlockPos()).setUnsaved(true);
        }
    }

    private int countNonEmptyItems() {
        if (inventory == null) return 0;
        int count = 0;
        for (ItemStack stack : inventory) {
            if (!stack.isEmpty()) count++;
        }
        return count;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        CompoundTag nbt = super.getUpdateTag(registryLookup);
        // The update tag carries the full save, items included, so clients get the inventory
        // contents through handleUpdateTag.
        this.saveAdditional(nbt, registryLookup);
        return nbt;
    }

    public void handleUpdateTag(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        // Reuses the load path, so the client's inventory is rebuilt at the size that was sent.
        this.loadAdditional(nbt, registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // We use the implementation from the interface which uses getItems() 
        // (which already checks for swapping)
        return ImplementedInventory.super.removeItem(slot, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // If in swap mode, return an empty item
        if (isSwapping(this.getBlockPos())) {
            return ItemStack.EMPTY;
        }
        
        // Otherwise use the standard behavior from the interface
        return ImplementedInventory.super.removeItemNoUpdate(slot);
    }
    
    @Override
    public void clearContent() {
        // Empties the slots in place without changing the grid size.
        if (inventory != null) {
            inventory.clear();
        }
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
}
