/*
 * Reads Blockbench model files named by a JSON model entry, builds BlockbenchModel instances from
 * them, and caches each result under its full set of settings. read turns the "model", "scale",
 * "flip-v" and "material" keys into a BlockbenchSetting. On a cache hit it returns the stored
 * model. Otherwise it opens the file through the current resource manager, parses it with
 * BBModelLoader, and passes it to BlockbenchModel along with a sprite lookup against the block
 * atlas. onResourceManagerReload empties the cache and swaps the manager, so later reads load from
 * the new resources.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Singleton-style loader that reads .BBModel files and builds baked models from them.
 */
public class BlockbenchLoader {
  public static BlockbenchLoader INSTANCE = new BlockbenchLoader();

  /**
   * Mapping of Blockbench settings to a reference of the constructed model.
   */
  private final Map<BlockbenchSetting, BlockbenchModel> modelCache;
  /**
   * Read from the client when the loader is constructed, so building INSTANCE needs
   * Minecraft.getInstance() to be available at class initialisation.
   */
  private ResourceManager manager = Minecraft.getInstance().getResourceManager();

  /**
   * Instantiates a new Blockbench loader.
   */
  public BlockbenchLoader() {
    // The synchronized wrapper guards each single get, put and clear. The check-then-put sequence
    // in read is still two separate calls.
    this.modelCache = Collections.synchronizedMap(new HashMap<>());
  }

  /**
   * Clears the model cache and switches to the reloaded resource manager.
   */
  public void onResourceManagerReload(ResourceManager resourceManager) {
    // Clearing before the manager swap means every later read misses the cache and loads through
    // the new manager.
    this.modelCache.clear();
    this.manager = resourceManager;
  }

  public BlockbenchModel read(JsonDeserializationContext deserializationContext, JsonObject modelContents) {
    if (!modelContents.has("model")) {
      throw new RuntimeException("Blockbench Loader requires a 'model' key that points to a valid .BBModel.");
    }

    String modelLocation = modelContents.get("model").getAsString();
    // A missing "scale" gives 1. A missing "flip-v" gives false, and a missing "material" gives
    // "unknown".
    float scale = modelContents.has("scale") ? GsonHelper.getAsFloat(modelContents, "scale") : 1f;
    boolean flipV = GsonHelper.getAsBoolean(modelContents, "flip-v", false);
    String material = GsonHelper.getAsString(modelContents, "material", "unknown");
    // ResourceLocation.parse falls back to the "minecraft" namespace when the string has no colon.
    BlockbenchSetting settings = new BlockbenchSetting(ResourceLocation.parse(modelLocation), scale, flipV, material);

    // Lookup uses all five setting fields, so the same file read with a different scale or
    // material is built and cached separately.
    BlockbenchModel cachedModel = this.modelCache.get(settings);
    if (cachedModel != null) {
      return cachedModel;
    } else {
      try {
        // A missing resource becomes a FileNotFoundException, which the catch below rethrows as
        // "Could not find BBModel".
        Resource resource = this.manager.getResource(settings.modelLocation)
            .orElseThrow(() -> new FileNotFoundException("Could not find BBModel: " + settings.modelLocation));

        // try-with-resources closes both readers after parsing, including when loadModel throws.
        try (InputStreamReader lineStream = new InputStreamReader(resource.open(), StandardCharsets.UTF_8);
            BufferedReader lineReader = new BufferedReader(lineStream)) {
          BBModel model = new BBModelLoader().loadModel(lineReader);

          // BlockbenchModel calls this lookup while it is being constructed. It returns null when
          // the client, model manager or block atlas is unavailable, or when any exception occurs.
          Function<ResourceLocation, TextureAtlasSprite> spriteGetter = (id) -> {
            try {
              // Get the atlas directly from the Minecraft client
              Minecraft client = Minecraft.getInstance();
              if (client == null) {
                return null;
              }

              ModelManager modelManager = client.getModelManager();
              if (modelManager == null) {
                return null;
              }

              TextureAtlas atlas = modelManager.getAtlas(InventoryMenu.BLOCK_ATLAS);
              if (atlas == null) {
                return null;
              }

              // Check if the sprite exists
              ResourceLocation missingTexture = ResourceLocation.fromNamespaceAndPath("minecraft", "missingno");
              TextureAtlasSprite sprite = atlas.getSprite(id);
              // Results are compared by identity with the atlas's missing sprite, which getSprite
              // returns for ids it does not hold.
              TextureAtlasSprite missingSprite = atlas.getSprite(missingTexture);

              // If sprite is not missingno, use it
              if (sprite != missingSprite) {
                return sprite;
              }

              // If it's not found, try with our namespace
              if (!id.getNamespace().equals("decocraft_nature")) {
                sprite = atlas.getSprite(ResourceLocation.fromNamespaceAndPath("decocraft_nature", id.getPath()));
                if (sprite != missingSprite) {
                  return sprite;
                }
              }

              // Try with blocks/ prefix for blocks textures
              sprite = atlas.getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
              if (sprite == missingSprite) {
                return missingSprite;
              }

              return sprite;
            } catch (Exception e) {
              return null;
            }
          };

          BlockbenchModel blockbenchModel = new BlockbenchModel(settings, model, spriteGetter);
          // Only successful builds are stored, so a failed read is retried on the next call.
          this.modelCache.put(settings, blockbenchModel);

          return blockbenchModel;
        }
      } catch (FileNotFoundException e) {
        throw new RuntimeException("Could not find BBModel", e);
      } catch (Exception e) {
        // Parse errors and any other failure while reading end up here.
        throw new RuntimeException("Could not read BBModel", e);
      }
    }
  }

  /**
   * Holder for settings that relate to Blockbench models.
   */
  public static class BlockbenchSetting {
    /**
     * The location of the .BBModel
     **/
    public final ResourceLocation modelLocation;
    /**
     * the scale
     **/
    public final float scale;
    /**
     * flip top and bottom
     **/
    public final boolean flipV;
    public final boolean flipU;

    public final String material;

    public BlockbenchSetting(ResourceLocation modelLocation, float scale, boolean flipV, String material) {
      this.modelLocation = modelLocation;
      this.scale = scale;
      this.flipV = flipV;
      // Settings built by read use this constructor, so their flipU is false.
      this.flipU = false;
      this.material = material;
    }

    public BlockbenchSetting(ResourceLocation modelLocation, float scale, boolean flipV, boolean flipU, String material) {
      this.modelLocation = modelLocation;
      this.scale = scale;
      this.flipV = flipV;
      this.flipU = flipU;
      this.material = material;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      BlockbenchSetting that = (BlockbenchSetting) o;
      // Float.compare separates 0.0 from -0.0 and treats NaN as equal to itself, which matches
      // Float.hashCode below.
      return Float.compare(that.scale, scale) == 0 && flipV == that.flipV && flipU == that.flipU &&
          modelLocation.equals(that.modelLocation) && material.equals(that.material);
    }

    @Override
    public int hashCode() {
      // Combines the same five fields that equals compares, keeping equal settings on equal hashes
      // for the cache map.
      int result = modelLocation.hashCode();
      result = 31 * result + Float.hashCode(scale);
      result = 31 * result + Boolean.hashCode(flipV);
      result = 31 * result + Boolean.hashCode(flipU);
      result = 31 * result + material.hashCode();
      return result;
    }
  }
}
