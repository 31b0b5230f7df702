/*
 * Registers the mod's five block entity types as static final deferred holders on
 * Decocraft.BLOCK_ENTITY_TYPES. Each holder's supplier builds its type later, when the registry is
 * filled, from a factory and the matching block set in ModuleBlocks. The fields are created when
 * the class is initialised, so registration depends on this class being loaded before registration
 * runs. The base type's factory passes null as its type, while the storage factory sizes each
 * entity from the block's own script metadata.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.blocks.DecoStorageBlock;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecobenchTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecocraftTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecomposerTileEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Module for registering all block entities (tile entities) in Decocraft.
 */
public class ModuleTileEntities {
    
    /**
     * Base script tile entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecocraftTileEntity>> DECOCRAFT =
            Decocraft.BLOCK_ENTITY_TYPES.register("decocraft",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new DecocraftTileEntity(null, pos, state),
                            ModuleBlocks.SCRIPT_FLIPBOOK_TE_NEEDED
                    ).build(null));
    
    /**
     * Animated tile entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnimatedTileEntity>> ANIMATED_TE =
            Decocraft.BLOCK_ENTITY_TYPES.register("animated",
                    () -> BlockEntityType.Builder.of(
                            AnimatedTileEntity::new,
                            ModuleBlocks.ANIMATED_TE_NEEDED
                    ).build(null));
    
    /**
     * Storage tile entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecoStorageTileEntity>> DECO_STORAGE =
            Decocraft.BLOCK_ENTITY_TYPES.register("deco_storage",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> {
                                // The storage size comes from the block's on_use script. Each link
                                // of the meta chain is null-checked, and the array must hold
                                // exactly two values, or the fallback is used. For example, a
                                // storage array [4, 9] yields new DecoStorageTileEntity(pos,
                                // state, 4, 9). A null array, a missing script, a different block
                                // class or an array of length 1 or 3 gives 3 and 7 instead.
                                if (state.getBlock() instanceof DecoStorageBlock block
                                        && block.meta != null
                                        && block.meta.script != null
                                        && block.meta.script.on_use != null
                                        && block.meta.script.on_use.storage != null
                                        && block.meta.script.on_use.storage.length == 2) {
                                    return new DecoStorageTileEntity(pos, state, block.meta.script.on_use.storage[0], block.meta.script.on_use.storage[1]);
                                }
                                // Fallback
                                return new DecoStorageTileEntity(pos, state, 3, 7);
                            },
                            ModuleBlocks.STORAGE_TE_NEEDED
                    ).build(null));
    
    /**
     * Decobench tile entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecobenchTileEntity>> DECOBENCH =
            Decocraft.BLOCK_ENTITY_TYPES.register("decobench",
                    () -> BlockEntityType.Builder.of(
                            DecobenchTileEntity::new,
                            ModuleBlocks.DECOBENCH_TE_NEEDED
                    ).build(null));
    
    /**
     * Decomposer tile entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecomposerTileEntity>> DECOMPOSER =
            Decocraft.BLOCK_ENTITY_TYPES.register("decomposer",
                    () -> BlockEntityType.Builder.of(
                            DecomposerTileEntity::new,
                            ModuleBlocks.DECOMPOSER_TE_NEEDED
                    ).build(null));
    
    /**
     * Initialize tile entities module.
     */
    public static void initialize() {
        // Calling this static method forces the class to initialise, which creates the holders
        // above; the method itself only writes a log line.
        Decocraft.LOGGER.info("ModuleTileEntities initialized (block entities already registered as static final fields)");
    }
}
