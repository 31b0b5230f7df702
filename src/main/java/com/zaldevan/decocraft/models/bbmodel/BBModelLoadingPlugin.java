/*
 * Loads standalone block models for each entry in ModuleBlocks.MAT_TO_BB_MODEL. registerModels
 * reserves one id per map key under the decocraft_nature block path. onModelBake rebuilds the same
 * ids, wraps each loaded BBModel in a BBUnbakedModel, bakes it with an identity rotation and
 * stores the result under that id. The two methods must build ids the same way so baked models
 * land where registration reserved them. Baking errors are counted and logged rather than
 * propagated.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.mojang.math.Transformation;
import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.ModuleBlocks;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Registers BBModels with Minecraft's model loading system
 */
public class BBModelLoadingPlugin
{
    /**
     * Register all block models during model registration phase
     */
    public static void registerModels(ModelEvent.RegisterAdditional event)
    {
        for (String materialName : ModuleBlocks.MAT_TO_BB_MODEL.keySet()) {
            ModelResourceLocation modelId = ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + materialName)
            );
            event.register(modelId);
        }
    }

    /**
     * Bake the models after they've been loaded
     */
    public static void onModelBake(ModelEvent.ModifyBakingResult event)
    {
        int successCount = 0;
        int failCount = 0;
        int nullCount = 0;
        
        for (String materialName : ModuleBlocks.MAT_TO_BB_MODEL.keySet()) {
            BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(materialName);
            
            // A key whose value is null is counted and skipped, so its registered id gets no baked
            // model from this loop.
            if (bbModel == null) {
                nullCount++;
                continue;
            }
            
            ModelResourceLocation modelId = ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + materialName)
            );
            
            // Create unbaked model
            BBUnbakedModel unbakedModel = new BBUnbakedModel(materialName, bbModel);
            
            // Create a simple model state
            ModelState modelState = new ModelState() {
                @Override
                public Transformation getRotation() {
                    return Transformation.identity();
                }
            };
            
            try {
                // Bake the model - catch any errors to prevent crashes
                BakedModel bakedModel = unbakedModel.bake(
                    (ModelBaker) (Object) event.getModelBakery(),
                    Material::sprite,
                    modelState
                );
                
                if (bakedModel != null) {
                    event.getModels().put(modelId, bakedModel);
                    successCount++;
                } else {
                    failCount++;
                }
            } catch (Exception e) {
                System.err.println("Failed to bake BBModel for " + materialName + ": " + e.getMessage());
                e.printStackTrace();
                failCount++;
            }
        }
        
        // Logs a single summary line with the three counts for all materials.
        Decocraft.LOGGER.info("BBModel baking stats: {} succeeded, {} failed, {} null models", successCount, failCount, nullCount);
    }
}
