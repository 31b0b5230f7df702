package com.zaldevan.decocraft.models.bbmodel;

import com.google.common.collect.Sets;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Baked model for handling BBModels.
 */
public class BlockbenchModel implements BakedModel {
  /**
   * Each model gets its own bakery instance.
   */
  private final BlockbenchBakery BAKERY = new BlockbenchBakery();
  private final List<BBModelParts.ElementBase> elements;
  private final List<BakedQuad> quads;
  private final TextureAtlasSprite particleSprite;
  private final BBModelParts.Resolution resolution;
  /**
   * All quads are served for a null side, so none are culled per face; a request for a specific
   * side gets this map's list.
   */
  private final Map<Direction, List<BakedQuad>> faceQuads;

  private final ModelState bakeSettings;

  private final BlockbenchLoader.BlockbenchSetting settings;

  /**
   * Simplified constructor that immediately builds quads without any baking settings.
   *
   * @param spriteGetter a function to retrieve texture from an image
   */
  public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model, Function<ResourceLocation, TextureAtlasSprite> spriteGetter) {
    // A null bakeSettings means quads are baked with the identity matrix.
    this(settings, model, spriteGetter, null);
  }

  /**
   * Full constructor that also carries baking settings. This is to ensure the resulting generated quad retains its correct intended orientation.
   *
   * @param spriteGetter a function to retrieve texture from an image
   * @param bakeSettings rotation applied to the baked quads, or null for none
   */
  public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model, Function<ResourceLocation, TextureAtlasSprite> spriteGetter, ModelState bakeSettings) {
    this.settings = settings;
    this.elements = model.elements;
    this.resolution = model.resolution;
    this.bakeSettings = bakeSettings;

    // Get particle sprite from the material using the texture location getter
    ResourceLocation particleId = ResourceLocation.parse(settings.material);
    // May be null when the sprite getter cannot reach the atlas.
    this.particleSprite = spriteGetter.apply(particleId);

    // Build face quads
    this.faceQuads = new HashMap<>();

    // faceQuads must exist before this call, because buildQuads fills its keys.
    this.quads = buildQuads(spriteGetter);
  }

  private List<BakedQuad> buildQuads(Function<ResourceLocation, TextureAtlasSprite> spriteGetter) {
    // Create a list for building quads
    List<BakedQuad> quadList = new ArrayList<>();

    // Initialize face quads map
    for (Direction dir : Direction.values()) {
      faceQuads.put(dir, new ArrayList<>());
    }

    // Extract locator
    BBModelParts.Locator rootNode = null;
    // If several locators are named root_node, ignoring case, the last one wins. A null name would
    // throw.
    for (BBModelParts.ElementBase elementBase : this.elements) {
      if (elementBase instanceof BBModelParts.Locator locator && Objects.equals(locator.name.toLowerCase(), "root_node")) {
        rootNode = locator;
      }
    }

    // Pre-fetch the texture once for all elements
    ResourceLocation textureId = ResourceLocation.parse(settings.material);
    // Every face uses this one material sprite; face.texture is only checked to be non-negative.
    TextureAtlasSprite texture = spriteGetter.apply(textureId);

    // Build quads for each element
    for (BBModelParts.ElementBase elementBase : this.elements) {
      // Locators and elements without faces produce no quads.
      if (!(elementBase instanceof BBModelParts.Element element) || element.faces == null) {
        continue;
      }

      // Generate quad for each direction
      for (Direction direction : element.faces.keySet()) {
        BBModelParts.Face face = element.faces.get(direction);
        // If the material sprite is null, no face passes this check and the model has no quads.
        if (face.texture >= 0 && face.uv != null && texture != null) {
          BakedQuad quad = BAKERY.bakeQuad(element, this.settings, rootNode, face.uv, this.resolution, texture, direction,
              this.bakeSettings != null ? this.bakeSettings.getRotation().getMatrix() : new Matrix4f());

          if (quad != null) {
            // Add to main list
            quadList.add(quad);
          }
        }
      }
    }

    return quadList;
  }

  @Override
  public List<BakedQuad> getQuads(BlockState state, Direction face, RandomSource random) {
    // For the unculled request every quad is returned whatever the block state, flipbook blocks
    // included.
    if (face == null) {
      if (state != null && state.getBlock() instanceof DecocraftBlock) {
        DecocraftBlock decoBlock = (DecocraftBlock) state.getBlock();
        if (decoBlock.meta.flipbook != null && decoBlock.meta.flipbook.images > 1)
          return quads;
      }
      return quads;
    }
    return this.faceQuads.getOrDefault(face, Collections.emptyList());
  }

  @Override
  public boolean useAmbientOcclusion() {
    return false;
  }

  @Override
  public boolean isGui3d() {
    return false;
  }

  @Override
  public boolean usesBlockLight() {
    return true;
  }

  @Override
  public boolean isCustomRenderer() {
    return false;
  }

  @Override
  public TextureAtlasSprite getParticleIcon() {
    return particleSprite;
  }

  @Override
  public ItemTransforms getTransforms() {
    return ItemTransforms.NO_TRANSFORMS;
  }

  @Override
  public ItemOverrides getOverrides() {
    return ItemOverrides.EMPTY;
  }

  /**
   * Collects the texture locations used by this model's faces, all taken from the configured material.
   */
  public Collection<ResourceLocation> getTextures() {
    // Yields at most one location, since every face maps to the material; empty when no element
    // has faces.
    Set<ResourceLocation> textures = Sets.newHashSet();

    for (BBModelParts.ElementBase elementBase : elements) {
      if (!(elementBase instanceof BBModelParts.Element element) || element.faces == null) {
        continue;
      }

      for (BBModelParts.Face face : element.faces.values()) {
        // Parse the material to get proper namespace and path
        String textureString = this.settings.material;
        // A material with no colon gets the decocraft_nature namespace, whereas
        // ResourceLocation.parse defaults to minecraft.
        String namespace = "decocraft_nature";
        String path = textureString;

        if (textureString.contains(":")) {
          // Limit 2 keeps any later colons in the path; "a:b:c" gives namespace "a" and path
          // "b:c".
          String[] parts = textureString.split(":", 2);
          namespace = parts[0];
          path = parts[1];
        }

        // Create the resource location
        ResourceLocation textureId = ResourceLocation.fromNamespaceAndPath(namespace, path);
        textures.add(textureId);
      }
    }
    return textures;
  }
}
