/*
 * Wires up client-side screens, the animated block entity renderer and a placement-preview
 * listener. RegisterMenuScreensEvent maps each storage, bench and decomposer menu type to its
 * screen constructor. Renderer registration goes through a private helper. A static flag guards a
 * one-time sequence of three steps: screen registration, the BBModel walk, and adding the preview
 * listener. That sequence can start either from setup(), which runs it at once on the calling
 * thread, or from onClientSetup, which queues it for the main thread. Whichever path sets the flag
 * first is the one that runs; the other does nothing.
 */
package com.zaldevan.decocraft.client;

import com.zaldevan.decocraft.client.render.AnimatedRenderer;
import com.zaldevan.decocraft.client.render.DecoPlacementRenderer;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleScreenHandlers;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.common.blocks.DecoBedBlock;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Handles client-side mod initialization and rendering setup.
 */
@OnlyIn(value = Dist.CLIENT)
@EventBusSubscriber(modid = "decocraft_nature", value = Dist.CLIENT)
public class ClientHandler {
    /**
     * Shared by setup and onClientSetup and never reset, so the sequence runs at most once in the
     * life of the client.
     */
    private static boolean initialized = false;

    /**
     * Runs the client initialization once.
     */
    public static void setup() {
        // The three steps run here in order on the calling thread, and the flag is set only after
        // all of them have finished.
        if (!initialized) {
            registerScreens();
            registerBBModels();
            registerPlacementPreview();
            initialized = true;
        }
    }

    /**
     * Called on FMLClientSetupEvent.
     * Runs the initialization if setup() has not done it yet.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The flag is set as soon as the work is queued, not when it runs. A setup() call made
        // after this point returns without doing anything.
        if (!initialized) {
            event.enqueueWork(() -> {
                registerScreens();
                registerBBModels();
                registerPlacementPreview();
            });
            initialized = true;
        }
    }

    /**
     * Delegates to registerRenderers, which holds the null check on the block entity holder.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        registerRenderers(event);
    }

    /**
     * Register client screens (GUIs) to menu types.
     */
    @SubscribeEvent
    public static void onRegisterMenuScreens(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
        // Register Deco Storage GUI
        event.register(
                ModuleScreenHandlers.DECO_STORAGE.get(),
                (menu, inventory, title) -> new com.zaldevan.decocraft.client.screens.DecoStorageScreen(menu, inventory, title)
        );
        
        // Register Decobench GUI
        event.register(
                ModuleScreenHandlers.DECOBENCH.get(),
                (menu, inventory, title) -> new com.zaldevan.decocraft.client.screens.DecobenchScreen(menu, inventory, title)
        );
        
        // Register Decomposer GUI
        event.register(
                ModuleScreenHandlers.DECOMPOSER.get(),
                com.zaldevan.decocraft.client.screens.DecomposerScreen::new
        );
    }

    /**
     * Register the placement preview renderer for hologram display.
     * The preview is drawn in the AFTER_BLOCK_ENTITIES stage.
     */
    private static void registerPlacementPreview() {
        // Each call adds one more listener to the game event bus, so running this twice would draw
        // the preview twice per frame; the initialized flag keeps it to one call. The event type
        // is taken from the lambda's declared parameter.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.client.event.RenderLevelStageEvent event) -> {
            if (event.getStage() == net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
                // Only the AFTER_BLOCK_ENTITIES stage passes, so the preview is drawn once per
                // frame.
                DecoPlacementRenderer.renderPlacementPreview(event);
            }
        });
    }

    /**
     * Register block entity renderers.
     */
    private static void registerRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        // When the holder is null there is no type to bind, so no renderer is registered.
        if (ModuleTileEntities.ANIMATED_TE != null) {
            event.registerBlockEntityRenderer(
                    ModuleTileEntities.ANIMATED_TE.get(),
                    AnimatedRenderer::new
            );
        }
    }

    /**
     * Placeholder for client-side GUI screen registration; currently empty.
     */
    private static void registerScreens() {
    }

    /**
     * Pass the BBModel of every deco block that has one to registerBBModelForBlock.
     */
    private static void registerBBModels() {
        // The instanceof checks are tried in order and the first match wins. Blocks of any other
        // type, and any block whose model is null, are skipped. The map key is passed on as the
        // material name.
        for (Map.Entry<String, Block> entry : ModuleBlocks.DECOBLOCKS.entrySet()) {
            String materialName = entry.getKey();
            Block block = entry.getValue();
            
            // Register models from DecocraftBlock
            if (block instanceof DecocraftBlock) {
                DecocraftBlock decoBlock = (DecocraftBlock) block;
                if (decoBlock.model != null) {
                    registerBBModelForBlock(materialName, decoBlock.model, decoBlock.meta);
                }
            }
            // Register models from DecoAnimatedBlock
            else if (block instanceof DecoAnimatedBlock) {
                DecoAnimatedBlock animatedBlock = (DecoAnimatedBlock) block;
                if (animatedBlock.model != null) {
                    registerBBModelForBlock(materialName, animatedBlock.model, animatedBlock.meta);
                }
            }
            // Register models from DecoBedBlock
            else if (block instanceof DecoBedBlock) {
                DecoBedBlock bedBlock = (DecoBedBlock) block;
                if (bedBlock.model != null) {
                    registerBBModelForBlock(materialName, bedBlock.model, bedBlock.meta);
                }
            }
        }
    }

    /**
     * Currently only computes the model scale; nothing is registered yet.
     */
    private static void registerBBModelForBlock(String materialName, BBModel model, JsonContainer.Entry meta) {
        // A zero scale counts as unset and becomes 1.0, while 0.5 stays 0.5. A null meta would
        // throw here; that is caught, logged with the material name, and the walk moves on to the
        // next block.
        try {
            float scale = meta.scale != 0f ? meta.scale : 1.0f;
        } catch (Exception e) {
            com.zaldevan.decocraft.Decocraft.LOGGER.error(
                "Error registering BBModel for {}: {}", 
                materialName, 
                e.getMessage()
            );
        }
    }
}
