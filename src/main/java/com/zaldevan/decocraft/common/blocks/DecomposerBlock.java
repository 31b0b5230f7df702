/*
 * Block of the sprouting table. Using it with an empty hand opens a DecomposerScreenHandler tied
 * to this level and position. It creates a DecomposerTileEntity, ticks that entity only on the
 * server, and drops what the entity's input, result and fuel containers hold when a player breaks
 * it.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.containers.DecomposerScreenHandler;
import com.zaldevan.decocraft.common.tileentities.DecomposerTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The sprouting table (decomposer): breaks decorations and plant ingredients down into bio material.
 */
public class DecomposerBlock extends DecocraftBlock {
    public DecomposerBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Open the sprouting table menu on the server
        if (!level.isClientSide) {
            // Opened on the server only; getName supplies the menu's title.
            player.openMenu(new SimpleMenuProvider(
                    (syncId, inventory, p) -> new DecomposerScreenHandler(syncId, inventory, ContainerLevelAccess.create(level, blockPos)),
                    getName()));
        }
        // This gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DecomposerTileEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Fuel and crafting advance on the server only
        return level.isClientSide ? null : checkType(type, ModuleTileEntities.DECOMPOSER.get(), DecomposerTileEntity::tick);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Drop what the input, result and fuel slots hold
        if (!level.isClientSide) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // If the entity is missing or of another type, nothing is dropped.
            if (blockEntity instanceof DecomposerTileEntity decomposerTile) {
                Containers.dropContents(level, pos, decomposerTile.getInput());
                Containers.dropContents(level, pos, decomposerTile.getResult());
                Containers.dropContents(level, pos, decomposerTile.getFuel());
            }
        }
        // The parent is called after dropping; this runs before the block is removed, so the
        // entity still held its items when they were dropped.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
