/*
 * Block whose use behaviour comes from its metadata script. Holding this same block defers to
 * vanilla placement, sneaking runs shift_on_use, and otherwise on_use either opens a
 * width-by-height storage menu (when it has a two-value storage array) or runs the generic script.
 * The block entity's dimensions come from those storage arrays, defaulting to 3 by 6. Breaking the
 * block drops the contents. A tool model switch replaces the block with a linked one, moving
 * stored items across and dropping any that no longer fit.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class DecoStorageBlock extends DecocraftBlock {
    public DecoStorageBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Defer to the default block interaction; useWithoutItem handles opening the storage
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Pass through to vanilla for block placement
        if (!level.isClientSide) {
            // This check runs only on the server: if either hand holds this block's own item, PASS
            // lets the held item place another block instead of opening storage. The client skips
            // it and continues below.
            ItemStack mainHand = player.getMainHandItem();
            ItemStack offHand = player.getOffhandItem();
            if (mainHand.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == blockState.getBlock()) {
                return InteractionResult.PASS;
            }
            if (offHand.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == blockState.getBlock()) {
                return InteractionResult.PASS;
            }
        }

        // Sneaking runs shift_on_use
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            // shift_on_use always goes through the generic script, even when it declares a storage
            // array, so sneaking never opens the menu from here.
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Otherwise, open storage or run on_use
        if (!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
            // Storage needs exactly two entries; any other length makes on_use run as a plain
            // script.
            if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                if (!level.isClientSide) {
                    // Handle link if present
                    if (meta.script.on_use.link != null) {
                        // The link is applied before the menu, sound and animations.
                        scriptLink(level, blockPos, blockState, meta.script.on_use.link);
                    }

                    // A hidden block opens no menu, but its sound and animations still play.
                    if (!meta.hidden) {
                        BlockEntity blockEntity = level.getBlockEntity(blockPos);
                        if (blockEntity instanceof DecoStorageTileEntity dst) {
                            // The extra data is written as width then height, so the client side
                            // can size the menu to match the block entity.
                            player.openMenu((MenuProvider) blockEntity, buf -> {
                                buf.writeInt(dst.getWidth());
                                buf.writeInt(dst.getHeight());
                            });
                        }
                    }

                    if (meta.script.on_use.sound != null) {
                        // The state is read again from the level so that it reflects whatever the
                        // link step left in place.
                        scriptSound(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.sound);
                    }

                    if (meta.script.on_use.animations != null) {
                        scriptAnimations(level, blockPos, level.getBlockState(blockPos), meta.script.on_use.animations);
                    }
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            } else {
                script(level, blockPos, blockState, meta.script.on_use);
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }

        return InteractionResult.PASS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // These defaults apply when neither script defines a two-value storage array.
        int width = 3;
        int height = 6;
        // Extract storage dimensions from on_use, else from shift_on_use, if available
        if (meta.script != null) {
            // on_use takes precedence; shift_on_use is only used when on_use has no valid storage
            // array, e.g. shift_on_use storage [9, 3] alone gives 9 by 3.
            if (meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                width = meta.script.on_use.storage[0];
                height = meta.script.on_use.storage[1];
            } else if (meta.script.shift_on_use != null && meta.script.shift_on_use.storage != null && meta.script.shift_on_use.storage.length == 2) {
                width = meta.script.shift_on_use.storage[0];
                height = meta.script.shift_on_use.storage[1];
            }
        }
        return new DecoStorageTileEntity(pos, state, width, height);
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        // Check if this block should have a tile entity based on its JSON configuration
        if (meta != null && meta.script != null) {
            // Only an on_use storage array forces true here; a shift_on_use array alone defers to
            // the parent's answer.
            if (meta.script.on_use != null && meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                return true;
            }
        }
        return super.hasTileEntity(state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Contents are dropped at the block position on the server before the parent's break
        // handling runs.
        if (!level.isClientSide) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof DecoStorageTileEntity decoStorageTile) {
                Containers.dropContents(level, pos, decoStorageTile);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        // Without a tool_modelswitch link that names a registered block, nothing is swapped.
        if (meta == null || meta.script == null || meta.script.tool_modelswitch == null) return;
        if (meta.script.tool_modelswitch.link == null) return;

        String link = meta.script.tool_modelswitch.link;
        Block target = ModuleBlocks.DECOBLOCKS.get(link);
        if (target == null) return;

        // Step 1: Save current data BEFORE swap
        NonNullList<ItemStack> savedItems = null;
        int savedWidth = 3, savedHeight = 6;
        BlockEntity oldEntity = level.getBlockEntity(pos);
        if (oldEntity instanceof DecoStorageTileEntity oldStorage) {
            // Each stack is copied, so the saved list does not share stacks with the old entity.
            savedItems = NonNullList.withSize(oldStorage.getContainerSize(), ItemStack.EMPTY);
            for (int i = 0; i < oldStorage.getContainerSize(); i++) {
                savedItems.set(i, oldStorage.getItem(i).copy());
            }
            savedWidth = oldStorage.getWidth();
            savedHeight = oldStorage.getHeight();
        }

        // Step 2: Swap block AFTER saving - preserve facing
        DecoStorageTileEntity.markSwapping(pos);
        // The target block must define HORIZONTAL_FACING; setValue throws for a property the state
        // lacks.
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        BlockState newState = target.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        // Flag 10 is UPDATE_CLIENTS plus UPDATE_IMMEDIATE, so neighbours are not notified of the
        // swap.
        level.setBlock(pos, newState, 10);
        // The swapping mark is cleared straight after setBlock, bracketing only the replacement
        // itself.
        DecoStorageTileEntity.clearSwapping(pos);

        // Step 3: Restore items and trigger client sync; drop those the new block has no slot for
        if (savedItems != null) {
            BlockEntity newEntity = level.getBlockEntity(pos);
            // If the target is a storage block but no storage entity exists, one is built with the
            // old dimensions so the items have somewhere to go.
            if (!(newEntity instanceof DecoStorageTileEntity) && target instanceof DecoStorageBlock) {
                // Force create if world failed to do it
                DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(pos, newState, savedWidth, savedHeight);
                level.setBlockEntity(storageEntity);
                newEntity = storageEntity;
            }
            if (newEntity instanceof DecoStorageTileEntity newStorage) {
                // Copies up to the smaller size. set() returns the saved stack and blanks that
                // slot, so moved items leave savedItems; e.g. 18 saved into 9 slots moves slots
                // 0–8 and keeps 9–17.
                for (int i = 0; i < Math.min(savedItems.size(), newStorage.getContainerSize()); i++) {
                    newStorage.setItem(i, savedItems.set(i, ItemStack.EMPTY));
                }

                // Mark the storage as changed
                newStorage.setChanged();
                // sendBlockUpdated -> tells all clients near the block to refresh
                level.sendBlockUpdated(pos, newState, newState, Block.UPDATE_ALL);
            }
            // Whatever is left over is dropped at the block: the overflow, or everything if the
            // new block has no storage entity. Blank entries drop nothing.
            Containers.dropContents(level, pos, savedItems);
        }

        // Trigger sound and animations from this block's tool_modelswitch
        if (meta.script.tool_modelswitch.sound != null) {
            // Sound and animations come from the old block's metadata but play against the new
            // state.
            scriptSound(level, pos, newState, meta.script.tool_modelswitch.sound);
        }
        if (meta.script.tool_modelswitch.animations != null) {
            scriptAnimations(level, pos, newState, meta.script.tool_modelswitch.animations);
        }
    }
}
