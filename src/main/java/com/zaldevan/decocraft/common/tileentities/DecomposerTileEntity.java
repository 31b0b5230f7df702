/*
 * Runs a fuel-driven machine that breaks decorative block items, or configured ingredient items,
 * down into raw material. Its three one-slot containers for input, fuel and result pass every
 * change on to setChanged. On the server, setChanged marks the chunk for saving and pushes a block
 * update to clients. The static tick first turns bone meal in the fuel slot into fuel points.
 * Then, while the craft flag set through setCraft is 1, it counts toward CRAFTING_TIME, spends
 * fuel each tick and produces output when the timer completes. Slots, fuel, flag and crafting
 * timer go through NBT for both saving and client sync.
 */
package com.zaldevan.decocraft.common.tileentities;

import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.mods.Mods;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DecomposerTileEntity extends BlockEntity  {
    public static final float CRAFTING_TIME = 40f;
    public static final float FUEL_MAX = 16000f;

    /**
     * Passes slot changes on to the block entity, so an inserted or removed item is saved and
     * synced; the result and fuel containers below do the same.
     */
    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecomposerTileEntity.this.setChanged();
        }
    };

    private final SimpleContainer result = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecomposerTileEntity.this.setChanged();
        }
    };

    private final SimpleContainer fuel = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecomposerTileEntity.this.setChanged();
        }
    };

    private int currentFuel = 0;
    /**
     * Ticks since the last fuel item was consumed; it is not written to NBT, so it restarts at
     * zero after loading.
     */
    private long fuelTimer = 0;
    /**
     * Craft request flag: 1 means run and anything else idles; tick resets it to 0 whenever the
     * result slot is full or the input is empty.
     */
    private int craft = 0;
    private int craftingTimer = 0;
    /**
     * Set while loadAdditional refills the slots, so the setChanged calls passed on from the
     * containers do not trigger world updates in the middle of a load.
     */
    private boolean isLoading = false;

    public DecomposerTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public DecomposerTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECOMPOSER.get(), pos, state);
    }

    public static void tick(Level world, BlockPos pos, BlockState state, DecomposerTileEntity be) {
        // Fuel intake is throttled: a fuel item is consumed at most once every 11 ticks, since the
        // timer must exceed 10 and goes back to 0 on each intake.
        be.fuelTimer++;
        // 燃料（骨粉）の処理
        if (!be.fuel.isEmpty() && be.fuelTimer > 10) {
            ItemStack fuel = be.fuel.getItem(0);
            int burnTime = 0;

            // 骨粉の燃焼時間設定
            if (fuel.getItem() == Items.BONE_MEAL) {
                burnTime = 1600;
            }

            // Bone meal adds 1600 points only if the total stays within 16000, so with 14500
            // stored it waits until fuel drops to 14400; an empty tank always accepts it.
            if (burnTime > 0 && (be.currentFuel + burnTime <= FUEL_MAX || be.currentFuel == 0)) {
                // An item that leaves a container item after use puts that remainder into the slot
                // instead of shrinking the stack; bone meal has none, so one item is removed.
                ItemStack container = fuel.getCraftingRemainingItem();
                if (!container.isEmpty()) {
                    be.fuel.setItem(0, container);
                } else {
                    be.fuel.removeItem(0, 1);
                }
                be.fuelTimer = 0;
                be.currentFuel += burnTime;
            }
        }
        // Crafting goes ahead only with the flag set, room in the result slot for at least one raw
        // material, and a non-empty input; otherwise the flag and timer are reset.
        if (be.craft == 1
                && canAddItem(be.result, new ItemStack(ModuleItems.RAW_MATERIAL.get()))
                && !be.input.getItem(0).isEmpty()) {

            // 入力アイテムのチェック
            boolean found = be.input.getItem(0).getItem() instanceof DecoBlockItem;
            if (!found) {
                // Mods.DECOMPOSER_INGREDIENTS の素材チェック (タグ対応)
                for (var entry : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
                    ItemStack input = be.input.getItem(0);

                    if (entry.getKey().startsWith("#")) {
                        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.getKey().substring(1)));
                        if (input.is(tagKey) && input.getCount() >= entry.getValue()) {
                            found = true;
                            break;
                        }
                    } else {
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                        if (input.getItem() == item && input.getCount() >= entry.getValue()) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // An unrecognised input returns without clearing the flag or timer, so crafting picks
            // up again once the input becomes valid while craft is still 1.
            if (!found) return;

            // 出力キャパシティチェック
            if (be.input.getItem(0).getItem() instanceof DecoBlockItem
                    && ((DecoBlockItem) be.input.getItem(0).getItem()).getMaterial() + be.result.getItem(0).getCount() > new ItemStack(ModuleItems.RAW_MATERIAL.get()).getMaxStackSize()) {
                // A decorative item yields its getMaterial() amount all at once, so the result
                // stack must have room for all of it. With material 8, 60 already in the slot and
                // a stack limit of 64, the total of 68 is too high and crafting waits.
                return;
            }

            if (be.currentFuel > 0) {
                // Progress and fuel use only happen while fuel remains; without fuel the timer
                // keeps its value.
                be.craftingTimer++;

                // At 40 ticks per item and 10 fuel per tick, one bone meal's 1600 points last 160
                // ticks, enough for four completed items.
                if (be.craftingTimer >= CRAFTING_TIME) {
                    be.craftingTimer = 0;

                    if (!(be.input.getItem(0).getItem() instanceof DecoBlockItem)) {

                        // This pass matches by item or tag only and takes the first matching
                        // entry. It removes that entry's count from the input and adds one raw
                        // material, so an entry of #minecraft:logs mapped to 4 turns four logs
                        // into one raw material.
                        for (var entry : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
                            ItemStack input = be.input.getItem(0);
                            boolean isMatch = false;

                            if (entry.getKey().startsWith("#")) {
                                TagKey<Item> tagKey = TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.getKey().substring(1)));
                                isMatch = input.is(tagKey);
                            } else {
                                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                                isMatch = (input.getItem() == item);
                            }

                            if (isMatch) {
                                be.input.removeItem(0, entry.getValue());
                                addItem(be.result, new ItemStack(ModuleItems.RAW_MATERIAL.get()));
                                break;
                            }
                        }

                    } else {
                        // DecoBlockItemを素材に分解する処理
                        ItemStack rawStack = new ItemStack(ModuleItems.RAW_MATERIAL.get());
                        // Each decorative block item becomes as many raw materials as its
                        // getMaterial() value, and one item is taken from the input.
                        rawStack.setCount(((DecoBlockItem) be.input.getItem(0).getItem()).getMaterial());
                        be.input.removeItem(0, 1);
                        addItem(be.result, rawStack);
                    }
                }

                be.currentFuel -= 10;
                // Clamping keeps fuel from going negative: 5 remaining minus 10 ends at 0 rather
                // than -5.
                be.currentFuel = Mth.clamp(be.currentFuel, 0, Integer.MAX_VALUE);
                be.setChanged();
            }
        } else {
            be.craftingTimer = 0;
            be.craft = 0;
        }
    }

    // --- NBT Load / Save ---

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);

        // Setting items into the containers below calls back into setChanged; this flag keeps
        // those calls from touching the world during the load.
        isLoading = true;
        // Missing keys read as 0, so a partial tag leaves the machine idle with no fuel.
        craft = nbt.getInt("craft");
        craftingTimer = nbt.getInt("crafting_timer");
        currentFuel = nbt.getInt("current_fuel");

        // saveNBTCustom leaves out empty slots. A missing key gives an empty compound, which
        // parses to an empty stack, so a slot absent from the tag is cleared rather than kept.
        ItemStack resultStack = ItemStack.parseOptional(registryLookup, nbt.getCompound("result"));
        ItemStack inputStack = ItemStack.parseOptional(registryLookup, nbt.getCompound("input"));
        ItemStack fuelStack = ItemStack.parseOptional(registryLookup, nbt.getCompound("fuel"));

        this.result.setItem(0, resultStack);
        this.input.setItem(0, inputStack);
        this.fuel.setItem(0, fuelStack);
        isLoading = false;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // World notification is skipped during loading, on the client, and before the entity has a
        // level.
        if (!isLoading && level != null && !level.isClientSide) {
            // 1. 位置情報の通知
            level.blockEntityChanged(worldPosition);

            // 2. チャンクを「未保存」マークしてセーブ対象にする
            level.getChunkAt(worldPosition).setUnsaved(true);

            // 3. 状態更新
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Clients receive the contents of getUpdateTag, which carries the slots and the fuel and
        // crafting state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        saveNBTCustom(nbt, registryLookup);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // The custom fields are added on top of the base update tag, so the client's copy of
        // slots, fuel and progress matches the server after a block update.
        CompoundTag nbt = super.getUpdateTag(registryLookup);
        saveNBTCustom(nbt, registryLookup);
        return nbt;
    }

    /**
     * Shared by saving and client sync, so both carry the keys that loadAdditional reads;
     * fuelTimer is not among them.
     */
    private void saveNBTCustom(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        nbt.putInt("craft", craft);
        nbt.putInt("crafting_timer", craftingTimer);
        nbt.putInt("current_fuel", currentFuel);

        if (!result.getItem(0).isEmpty()) {
            nbt.put("result", result.getItem(0).save(registryLookup));
        }

        if (!input.getItem(0).isEmpty()) {
            nbt.put("input", input.getItem(0).save(registryLookup));
        }

        if (!fuel.getItem(0).isEmpty()) {
            nbt.put("fuel", fuel.getItem(0).save(registryLookup));
        }
    }

    // --- Getters / Setters ---

    public SimpleContainer getInput() { return input; }
    public SimpleContainer getResult() { return result; }
    public SimpleContainer getFuel() { return fuel; }

    public int getCraft() { return craft; }
    /**
     * Called from outside this class to request crafting; inside this class, tick only ever resets
     * the flag to 0.
     */
    public void setCraft(int craft) { this.craft = craft; }
    public int getCraftingTimer() { return craftingTimer; }
    public int getCurrentFuel() { return currentFuel; }

    /**
     * Only slot 0 is checked. An empty slot always accepts; otherwise item and components must
     * match and the combined count must fit the existing stack's maximum.
     */
    private static boolean canAddItem(SimpleContainer inventory, ItemStack stack) {
        ItemStack existing = inventory.getItem(0);
        if (existing.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() + stack.getCount() <= existing.getMaxStackSize();
    }

    /**
     * A different item already in the slot leaves the slot unchanged, and the count is not capped
     * here, so callers check for room first, as tick does.
     */
    private static void addItem(SimpleContainer inventory, ItemStack stack) {
        ItemStack existing = inventory.getItem(0);
        if (existing.isEmpty()) {
            inventory.setItem(0, stack);
        } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
            existing.grow(stack.getCount());
        }
    }
}
