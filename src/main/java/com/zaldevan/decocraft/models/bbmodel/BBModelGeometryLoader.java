package com.zaldevan.decocraft.models.bbmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.zaldevan.decocraft.common.ModuleBlocks;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

/**
 * Picks a BBModel for a block model JSON by its decoref key, or by the material key when decoref
 * is missing.
 */
public class BBModelGeometryLoader implements IGeometryLoader<BBModelGeometryLoader.BBGeometry> {
    public static final BBModelGeometryLoader INSTANCE = new BBModelGeometryLoader();

    @Override
    public BBGeometry read(JsonObject jsonObject, JsonDeserializationContext context) {
        // Read decoref from JSON (could be the decoref ID or material name)
        String decoref = null;
        if (jsonObject.has("decoref")) {
            decoref = jsonObject.get("decoref").getAsString();
        }

        // Extract material name from full decoration name
        String material = null;
        if (jsonObject.has("material")) {
            String fullMaterial = jsonObject.get("material").getAsString();
            // "ns:path/oak" gives "oak", "ns:oak" gives "oak", "oak" stays "oak". The slash is
            // checked first, so a path keeps only its last segment.
            if (fullMaterial.contains("/")) {
                // Full resource location format: namespace:path/material
                material = fullMaterial.substring(fullMaterial.lastIndexOf('/') + 1);
            } else if (fullMaterial.contains(":")) {
                // Take everything after the first colon
                material = fullMaterial.substring(fullMaterial.indexOf(':') + 1);
            } else {
                // No separators, use as-is
                material = fullMaterial;
            }

            // If no decoref was specified, use material as decoref fallback
            if (decoref == null) {
                decoref = material;
            }
        }

        // Look up model by decoref
        BBModel bbModel = null;
        if (decoref != null) {
            // A key with no registered model leaves bbModel null, and bake then returns null.
            bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);
        }

        // decoref is set whenever material is, so this is always the lookup key, or null when the
        // JSON has neither key.
        return new BBGeometry(decoref != null ? decoref : material, bbModel);
    }

    public static class BBGeometry implements IUnbakedGeometry<BBGeometry> {
        private final String materialName;
        private final BBModel bbModel;

        public BBGeometry(String materialName, BBModel bbModel) {
            this.materialName = materialName;
            this.bbModel = bbModel;
        }

        @Override
        public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
                              Function<Material, TextureAtlasSprite> spriteGetter,
                              ModelState modelState, ItemOverrides overrides) {
            // Resolve the textures referenced by material names in the context
            if (context.hasMaterial("particle")) {
                spriteGetter.apply(context.getMaterial("particle"));
            }
            if (context.hasMaterial("texture0")) {
                spriteGetter.apply(context.getMaterial("texture0"));
            }

            // If model not found, return null
            if (bbModel == null) {
                return null;
            }

            // Create baked model directly from the loaded bbModel
            return new BBUnbakedModel(materialName, bbModel).bake(baker, spriteGetter, modelState);
        }
    }
}
