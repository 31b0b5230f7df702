/*
 * Sets up client-side rendering for the deco blocks and reacts to client lifecycle events. On
 * client setup, deferred work gives each deco block in ModuleBlocks.DECOBLOCKS a chunk render
 * layer and then walks the blocks that carry a BBModel. The renderer event binds an invisible
 * renderer to the seat entity and AnimatedRenderer to the animated block entity type. During level
 * rendering, underlays are drawn after translucent blocks and every stage event goes to the
 * placement preview. When model baking finishes, the underlay model cache is cleared, and on
 * logout the client's underlays are cleared.
 */
package com.zaldevan.decocraft.client;

import com.zaldevan.decocraft.client.render.AnimatedRenderer;
import com.zaldevan.decocraft.client.render.DecoPlacementRenderer;
import com.zaldevan.decocraft.client.render.UnderlayWorldRenderer;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleEntities;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import java.util.Map;
import java.util.Objects;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Handles client-side mod initialization and rendering setup.
 */
@OnlyIn(value = Dist.CLIENT)
@EventBusSubscriber(modid = "decocraft_nature", value = {Dist.CLIENT})
public class ClientEvents {

    /**
     * Register client-side setup listener.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The work is queued so that it runs on the main thread, because client setup listeners
        // can run in parallel with other mods' listeners.
        event.enqueueWork(() -> {
            setupRenderLayers();
            registerBBModels();
        });
    }

    /**
     * Register entity renderers.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Seat entity uses invisible renderer
        event.registerEntityRenderer(
                ModuleEntities.SEAT.get(),
                NoopRenderer::new
        );
    }
    
    /**
     * Register block entity renderers.
     */
    @SubscribeEvent
    public static void onRegisterBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // With a null holder there is no type to pass, so the call is skipped rather than failing
        // on get().
        if (ModuleTileEntities.ANIMATED_TE != null) {
            event.registerBlockEntityRenderer(
                    ModuleTileEntities.ANIMATED_TE.get(),
                    AnimatedRenderer::new
            );
        }
    }
    
    /**
     * Set up render layers for all blocks based on their metadata.
     */
    private static void setupRenderLayers() {
        // Only DecocraftBlock and DecoBedBlock entries get a layer here; any other block in the
        // map keeps the layer it already has.
        for (Map.Entry<String, Block> entry : ModuleBlocks.DECOBLOCKS.entrySet()) {
            if(entry.getValue() instanceof DecocraftBlock) {
                DecocraftBlock decocraftBlock = (DecocraftBlock) entry.getValue();

                // Objects.equals treats a null type as "not animated", so such a block falls
                // through to the transparency choice below. Animated blocks always render
                // translucent, whatever their transparency flag says.
                if (!Objects.equals(decocraftBlock.meta.type, "animated")) {
                    RenderType renderer;
                    // For example, transparency false gives cutout, where each pixel is fully
                    // drawn or skipped, while true gives translucent, where pixels are blended
                    // with what lies behind them.
                    if (!decocraftBlock.meta.transparency) {
                        renderer = RenderType.cutout();
                    } else {
                        renderer = RenderType.translucent();
                    }

                    ItemBlockRenderTypes.setRenderLayer(decocraftBlock, renderer);
                } else {
                    ItemBlockRenderTypes.setRenderLayer(decocraftBlock, RenderType.translucent());
                }
            }
            else if (entry.getValue() instanceof com.zaldevan.decocraft.common.blocks.DecoBedBlock) {
                com.zaldevan.decocraft.common.blocks.DecoBedBlock bedBlock = 
                        (com.zaldevan.decocraft.common.blocks.DecoBedBlock) entry.getValue();
                // Beds always use cutout and never look at their metadata.
                ItemBlockRenderTypes.setRenderLayer(bedBlock, RenderType.cutout());
            }
        }
    }
    
    /**
     * Pass the BBModel of every deco block that has one to registerBBModelForBlock.
     */
    private static void registerBBModels() {
        // The map key is passed on as the material name. Blocks whose model is null are skipped,
        // as are blocks of any other type.
        for (Map.Entry<String, Block> entry : ModuleBlocks.DECOBLOCKS.entrySet()) {
            String materialName = entry.getKey();
            Block block = entry.getValue();
            
            // Check if block has a model to register (DecocraftBlock)
            if (block instanceof DecocraftBlock) {
                DecocraftBlock decoBlock = (DecocraftBlock) block;
                if (decoBlock.model != null) {
                    registerBBModelForBlock(materialName, decoBlock.model, decoBlock.meta);
                }
            }
            // Check if block has a model to register (DecoBedBlock)
            else if (block instanceof com.zaldevan.decocraft.common.blocks.DecoBedBlock) {
                com.zaldevan.decocraft.common.blocks.DecoBedBlock bedBlock = 
                    (com.zaldevan.decocraft.common.blocks.DecoBedBlock) block;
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
        // Calculate scale
        float scale = meta.scale != 0f ? meta.scale : 1.0f;
    }

    /**
     * Forget the underlay models baked against the previous atlas once the models are baked again.
     */
    @SubscribeEvent
    public static void onModelBakingCompleted(ModelEvent.BakingCompleted event) {
        // Cached underlay models point at sprites from the atlas they were baked against, so they
        // must be rebuilt against the new bake.
        UnderlayWorldRenderer.clearModelCache();
    }

    /**
     * Register client-side rendering events.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        // Render underlays
        if (event.getStage() == net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            // Underlays draw only at AFTER_TRANSLUCENT_BLOCKS, while the placement preview below
            // receives every stage event, not just one.
            UnderlayWorldRenderer.renderUnderlays(event);
        }
        
        // Render placement preview
        DecoPlacementRenderer.renderPlacementPreview(event);
    }

    /**
     * Forget the underlays of the world the client leaves.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Emptying the client store here means the next world joined starts without underlays left
        // over from this one.
        UnderlayManager.clearClient();
    }
}
