/*
 * Runs a workbench that turns dyes and raw material into stored color and material points, then
 * spends them to produce a chosen block item. On the server, tick feeds one input item into the
 * pools every ten ticks and copies the pending target into the active craft. When craft is 1 and
 * the result slot is empty, it counts up to the crafting time, then deducts the item's costs and
 * places a copy in the result slot. The containers forward their changes to the entity, whose
 * setChanged syncs and marks the chunk dirty unless loading.
 */
package com.zaldevan.decocraft.common.tileentities;

import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.items.DecoBlockItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DecobenchTileEntity extends BlockEntity {
    // Constants
    public static final float COLORS_MAX = 256.0f;
    /**
     * Cap on stored raw material. An item is consumed only if the pool stays at or below the cap,
     * so a pool of 127 accepts one more and a pool of 128 accepts none.
     */
    public static final float RAW_MATERIAL_MAX = 128.0f;
    /**
     * Ticks of unbroken eligibility before a craft completes; each qualifying tick adds one to
     * craftingTimer.
     */
    public static final float CRAFTING_TIME = 40.0F;

    // Enum for Dye Colors
    private enum Color {
        /**
         * Each entry gives the red, green and blue points that one dye of that name adds; for
         * example, red adds 12 red and orange adds 6, 3 and 1.
         */
        WHITE(0, "white", 4, 4, 4),
        GRAY(7, "gray", 2, 2, 2),
        LIGHT_GRAY(8, "light_gray", 1, 1, 1),
        BLACK(15, "black", 0, 0, 0),
        ORANGE(1, "orange", 6, 3, 1),
        MAGENTA(2, "magenta", 6, 0, 6),
        LIGHT_BLUE(3, "light_blue", 1, 3, 6),
        YELLOW(4, "yellow", 6, 6, 0),
        LIME(5, "lime", 1, 6, 0),
        PINK(6, "pink", 6, 1, 3),
        CYAN(9, "cyan", 0, 6, 6),
        PURPLE(10, "purple", 3, 0, 3),
        BROWN(12, "brown", 1, 1, 0),
        BLUE(11, "blue", 0, 0, 12),
        GREEN(13, "green", 0, 12, 0),
        RED(14, "red", 12, 0, 0);

        private final int id;
        private final String name;
        private final int red, green, blue;

        Color(int id, String name, int r, int g, int b) {
            this.id = id;
            this.name = name;
            this.red = r;
            this.green = g;
            this.blue = b;
        }

        /**
         * Searches the entries by name. An unknown name returns the fallback, which tick passes as
         * BLACK.
         */
        public static Color byName(String name, Color fallback) {
            for (Color color : values()) {
                if (color.name.equals(name)) return color;
            }
            return fallback;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }
    }

    // Inventory for the result and input slots
    private final SimpleContainer result = new SimpleContainer(1) {
        // Forwarding to the bench's setChanged means any change in this slot triggers the bench's
        // sync and save.
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    // State variables
    private ItemStack pendingCrafting = ItemStack.EMPTY;
    /**
     * The craft in progress. It is filled from pendingCrafting when empty and cleared on
     * completion or when any check fails.
     */
    private ItemStack currentCrafting = ItemStack.EMPTY;
    private int colorRed = 0;
    private int colorGreen = 0;
    private int colorBlue = 0;
    private int rawMaterial = 0;
    private int timer = 0;
    /**
     * Only the value 1 runs crafting. Any other value, or a failed check, resets it to 0 along
     * with the timer.
     */
    private int craft = 0;
    private int craftingTimer = 0;

    // Load state flag
    private boolean isLoading = false;

    // Constructor
    public DecobenchTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public DecobenchTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECOBENCH.get(), pos, state);
    }

    // Ticking logic
    public static void tick(Level world, BlockPos pos, BlockState state, DecobenchTileEntity be) {
        // All pool and craft changes happen on the server; clients see them only through updates.
        if (world.isClientSide()) return;

        // Update color and raw material every 10 ticks
        be.timer++;
        // The timer wraps back to 0 at each multiple of ten, so one input item is considered every
        // ten ticks.
        if (be.timer % 10 == 0) {
            be.timer = 0;

            ItemStack inputStack = be.input.getItem(0);
            if (inputStack.getItem() instanceof DyeItem) {
                // Black dye and dyes missing from the table both map to BLACK, which is then
                // skipped, so they add nothing and stay in the slot.
                Color color = Color.byName(((DyeItem) inputStack.getItem()).getDyeColor().getName(), Color.BLACK);
                // Each channel must stay within COLORS_MAX after adding. With 250 red stored, a
                // red dye (12) would give 262, so it is not consumed.
                if (color != Color.BLACK && be.colorRed + color.getRed() <= COLORS_MAX &&
                        be.colorGreen + color.getGreen() <= COLORS_MAX &&
                        be.colorBlue + color.getBlue() <= COLORS_MAX) {
                    inputStack.setCount(inputStack.getCount() - 1);
                    be.input.setItem(0, inputStack);
                    be.colorRed += color.getRed();
                    be.colorGreen += color.getGreen();
                    be.colorBlue += color.getBlue();
                }
            } else if (inputStack.getItem() == ModuleItems.RAW_MATERIAL.get() && be.rawMaterial + 1 <= RAW_MATERIAL_MAX) {
                inputStack.setCount(inputStack.getCount() - 1);
                be.input.setItem(0, inputStack);
                be.rawMaterial++;
            }
        }

        // Handle crafting
        if (be.currentCrafting == ItemStack.EMPTY && be.pendingCrafting != ItemStack.EMPTY) {
            // pendingCrafting is kept, so after a craft finishes and currentCrafting empties, the
            // same target is reloaded on the next tick.
            be.currentCrafting = be.pendingCrafting;
        }

        // Crafting goes on only while armed, while a block item is targeted, and while the result
        // slot is empty. Otherwise the else branch drops the request and resets progress.
        if (be.craft == 1 && be.currentCrafting != ItemStack.EMPTY && be.currentCrafting.getItem() instanceof DecoBlockItem && be.result.getItem(0).isEmpty()) {
            DecoBlockItem item = (DecoBlockItem)be.currentCrafting.getItem();
            // Each cost must be non-negative and covered by the pools. For example, costs of
            // 12/0/4 with material 2 against stored 20/5/4/3 pass, and completion leaves 8/5/0/1.
            if (item.getRed() <= be.colorRed && item.getRed() >= 0 &&
                    item.getGreen() <= be.colorGreen && item.getGreen() >= 0 &&
                    item.getBlue() <= be.colorBlue && item.getBlue() >= 0 &&
                    item.getMaterial() <= be.rawMaterial) {
                be.craftingTimer++;
                // Progress holds only while every check passes on consecutive ticks; one failed
                // tick sets the timer back to 0.
                if (be.craftingTimer >= CRAFTING_TIME) {
                    // Consume resources and produce result
                    be.colorRed -= item.getRed();
                    be.colorGreen -= item.getGreen();
                    be.colorBlue -= item.getBlue();
                    be.rawMaterial -= item.getMaterial();
                    be.craftingTimer = 0;
                    be.craft = 0;
                    // A copy goes to the result, so the target stack stays separate from the
                    // produced one.
                    be.result.setItem(0, be.currentCrafting.copy());
                    be.currentCrafting = ItemStack.EMPTY;
                    be.setChanged();
                }
            } else {
                be.currentCrafting = ItemStack.EMPTY;
                be.craftingTimer = 0;
                be.craft = 0;
            }
        } else {
            be.currentCrafting = ItemStack.EMPTY;
            be.craftingTimer = 0;
            be.craft = 0;
        }
    }

    // NBT and network updates
    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);
        // Setting the container slots below fires setChanged; this flag stops that from sending
        // updates while the entity is only partly loaded.
        isLoading = true;

        // Missing keys read as 0, and missing stacks parse as empty, which matches how
        // saveNBTCustom leaves out empty stacks.
        colorRed = nbt.getInt("color_red");
        colorGreen = nbt.getInt("color_green");
        colorBlue = nbt.getInt("color_blue");
        rawMaterial = nbt.getInt("raw_material");
        craft = nbt.getInt("craft");
        craftingTimer = nbt.getInt("crafting_timer");
        currentCrafting = ItemStack.parseOptional(registryLookup, nbt.getCompound("current_crafting"));

        ItemStack resultStack = ItemStack.parseOptional(registryLookup, nbt.getCompound("result"));
        ItemStack inputStack = ItemStack.parseOptional(registryLookup, nbt.getCompound("input"));
        result.setItem(0, resultStack);
        input.setItem(0, inputStack);

        isLoading = false;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Apart from the base notification, the server marks the chunk unsaved and sends a block
        // update to clients.
        if (!isLoading && level != null && !level.isClientSide) {
            level.blockEntityChanged(this.worldPosition);
            level.getChunkAt(this.worldPosition).setUnsaved(true);
            level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        saveNBTCustom(nbt, registryLookup);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        CompoundTag nbt = super.getUpdateTag(registryLookup);
        // The update tag holds the same fields as the save, so clients see the pools, progress and
        // slot contents.
        saveNBTCustom(nbt, registryLookup);
        return nbt;
    }

    private void saveNBTCustom(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        nbt.putInt("color_red", colorRed);
        nbt.putInt("color_green", colorGreen);
        nbt.putInt("color_blue", colorBlue);
        nbt.putInt("raw_material", rawMaterial);
        nbt.putInt("craft", craft);
        nbt.putInt("crafting_timer", craftingTimer);
        // Empty stacks are not written. On load, the absent key gives an empty compound and so an
        // empty stack.
        if (!currentCrafting.isEmpty()) {
            nbt.put("current_crafting", currentCrafting.save(registryLookup));
        }
        if (!result.getItem(0).isEmpty()) {
            nbt.put("result", result.getItem(0).save(registryLookup));
        }
        if (!input.getItem(0).isEmpty()) {
            nbt.put("input", input.getItem(0).save(registryLookup));
        }
    }

    // Getters and setters
    public int getColorRed() { return colorRed; }
    public int getColorGreen() { return colorGreen; }
    public int getColorBlue() { return colorBlue; }
    public int getRawMaterial() { return rawMaterial; }
    public SimpleContainer getInput() { return input; }
    public SimpleContainer getResult() { return result; }
    public void setResult(ItemStack result) { this.result.setItem(0, result); }
    public int getCraft() { return craft; }
    /**
     * Setting 1 arms crafting for the next tick; tick sets it back to 0 after a craft or any
     * failed check.
     */
    public void setCraft(int craft) { this.craft = craft; }
    public int getCraftingTimer() { return craftingTimer; }
    /**
     * A null target is stored as the empty stack, so tick's comparisons never see null.
     */
    public void setPendingCrafting(ItemStack pendingCrafting) {
        this.pendingCrafting = pendingCrafting == null ? ItemStack.EMPTY : pendingCrafting;
    }
}
