/*
 * Turns a parsed Blockbench model into a baked model for one material name. It declares no parent
 * models, so resolveParents has nothing to do. bake first swaps in the material and scale from a
 * matching ModuleBlocks.MAT_TO_ENTRY entry. It then builds a sprite lookup that tries several
 * block-atlas locations before falling back to the missing sprite. Finally it hands the settings,
 * the model, that lookup and the model state to BlockbenchModel.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.jetbrains.annotations.Nullable;

public class BBUnbakedModel implements UnbakedModel {
    private final String materialName;
    private final BBModel bbModel;

    public BBUnbakedModel(String materialName, BBModel bbModel) {
        this.materialName = materialName;
        this.bbModel = bbModel;
    }

    @Override
    public Collection<ResourceLocation> getDependencies() {
        // Empty, so no other models have to be loaded or resolved before this one is baked.
        return Collections.emptySet();
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> modelGetter) {
    }

    @Nullable
    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
        // Use nature overriding texture if one is provided. Otherwise use name of texture.
        String textureToUse = materialName;
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            textureToUse = entry.material;
        }
        
        // The atlas answers an unknown texture with its missing sprite
        TextureAtlasSprite missing = spriteGetter.apply(new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")));
        // Tries, in order: block/<path> in the id's namespace, then the id unchanged, then
        // block/<path> under decocraft_nature, then block/<last path segment> under
        // decocraft_nature. Example: decocraft_nature:trees/oak tries block/trees/oak, then
        // trees/oak, skips the third step because the namespace already matches, then tries
        // block/oak before ending at missingno.
        Function<ResourceLocation, TextureAtlasSprite> spriteLookup = id -> {
            try {
                Material material = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
                TextureAtlasSprite sprite = spriteGetter.apply(material);
                // Compared by identity against the missing sprite fetched once above, so a step
                // falls through only when the atlas returned that sprite.
                if (sprite != missing) return sprite;
                
                material = new Material(InventoryMenu.BLOCK_ATLAS, id);
                sprite = spriteGetter.apply(material);
                if (sprite != missing) return sprite;
                
                if (!id.getNamespace().equals("decocraft_nature")) {
                    material = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + id.getPath()));
                    sprite = spriteGetter.apply(material);
                    if (sprite != missing) return sprite;
                }
                
                if (id.getPath().contains("/")) {
                    String simplePath = id.getPath().substring(id.getPath().lastIndexOf("/") + 1);
                    material = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/" + simplePath));
                    sprite = spriteGetter.apply(material);
                    if (sprite != missing) return sprite;
                }
                
                material = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"));
                return spriteGetter.apply(material);
            } catch (Exception e) {
                Material material = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"));
                return spriteGetter.apply(material);
            }
        };

        // Prefix the default namespace when the texture path has none (no ':')
        String texturePath = textureToUse;
        // Example: "oak_leaf" becomes "decocraft_nature:oak_leaf" and "minecraft:stone" is kept. A
        // null, possible when an entry's material is null, becomes "decocraft_nature:missingno".
        if (texturePath != null && !texturePath.contains(":")) {
            texturePath = "decocraft_nature:" + texturePath;
        } else if (texturePath == null) {
            texturePath = "decocraft_nature:missingno";
        }

        // Extract scale from nature override if available
        float scale = 1f; // default scale
        if (ModuleBlocks.MAT_TO_ENTRY.containsKey(materialName)) {
            JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialName);
            // Only a positive scale overrides the default, so an entry with 0 or a negative scale
            // bakes at 1.
            if (entry.scale > 0) {
                scale = entry.scale;
            }
        }

        // Create BlockbenchSetting
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                ResourceLocation.fromNamespaceAndPath("decocraft_nature", materialName),
                scale,
                false,
                texturePath);

        return new BlockbenchModel(settings, bbModel, spriteLookup, modelState);
    }
}
