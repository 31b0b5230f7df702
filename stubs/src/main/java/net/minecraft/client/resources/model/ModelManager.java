// Stand-in for Minecraft 1.21.1: the client's baked models and the block atlas.
// Host-only: bakeBlockModels() is the model bake pass (the host calls it after FMLClientSetupEvent).
package net.minecraft.client.resources.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelManager.class);
    private static final String MOD_NAMESPACE = "decocraft_nature";
    private static final Gson GSON = new Gson();
    private static final JsonDeserializationContext JSON_CONTEXT = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(JsonElement json, Type typeOfT) {
            return GSON.fromJson(json, typeOfT);
        }
    };
    private static final ModelBaker BAKER = new ModelBaker() {
    };

    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new LinkedHashMap<>();
    private TextureAtlas blockAtlas;
    private BakedModel missingModel;

    public ModelManager() {
    }

    public BakedModel getModel(ModelResourceLocation location) {
        BakedModel model = bakedRegistry.get(location);
        return model != null ? model : getMissingModel();
    }

    public BakedModel getMissingModel() {
        if (missingModel == null) {
            missingModel = new MissingModel(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.withDefaultNamespace("missingno")));
        }
        return missingModel;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        // Only the block atlas exists here, so asking for any other throws; the game's
        // ModelManager serves every atlas it stitched.
        if (!TextureAtlas.LOCATION_BLOCKS.equals(location)) {
            throw new IllegalArgumentException("No atlas " + location + " (the host has the block atlas only)");
        }
        if (blockAtlas == null) {
            blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
            blockAtlas.stitch(Minecraft.getInstance().getResourceManager());
        }
        return blockAtlas;
    }

    /**
     * Host-only: the bake pass. For each block of the mod read its blockstate file; each variant's model
     * with a "loader" is read by that geometry loader and baked with the variant's rotation. Stored under
     * ModelResourceLocation(block id, variant string); anything missing or failing is logged and gets the missing model,
     * made anew with each pass from the atlas's missingno.
     */
    public void bakeBlockModels() {
        missingModel = null;
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        TextureAtlas atlas = getAtlas(TextureAtlas.LOCATION_BLOCKS);
        Function<Material, TextureAtlasSprite> spriteGetter = material -> getAtlas(material.atlasLocation()).getSprite(material.texture());
        Map<String, BakedModel> bakedByModelAndRotation = new HashMap<>();
        int baked = 0;
        int missing = 0;

        List<ResourceLocation> blockIds = new ArrayList<>(BuiltInRegistries.BLOCK.keySet());
        blockIds.sort(Comparator.comparing(ResourceLocation::toString));
        for (ResourceLocation blockId : blockIds) {
            // Only this mod's blocks are baked; the game bakes models for the states of every
            // registered block.
            if (!MOD_NAMESPACE.equals(blockId.getNamespace())) {
                continue;
            }
            ResourceLocation stateFile = ResourceLocation.fromNamespaceAndPath(blockId.getNamespace(), "blockstates/" + blockId.getPath() + ".json");
            JsonObject stateJson = readJson(resources, stateFile);
            if (stateJson == null) {
                LOGGER.warn("Missing blockstate file {} for block {}", stateFile, blockId);
                continue;
            }
            // Multipart blockstate files are skipped with a warning, while the game bakes them
            // from their parts.
            if (!stateJson.has("variants")) {
                LOGGER.warn("Blockstate file {} has no variants; skipped", stateFile);
                continue;
            }
            for (Map.Entry<String, JsonElement> variant : stateJson.getAsJsonObject("variants").entrySet()) {
                JsonElement value = variant.getValue();
                // A list of weighted variants: the host takes the first one.
                JsonObject variantJson = value.isJsonArray() ? value.getAsJsonArray().get(0).getAsJsonObject() : value.getAsJsonObject();
                // Only the first weighted entry reaches this point; the game keeps them all and
                // picks among them by weight for each block position.
                ResourceLocation modelId = ResourceLocation.parse(variantJson.get("model").getAsString());
                int x = variantJson.has("x") ? variantJson.get("x").getAsInt() : 0;
                int y = variantJson.has("y") ? variantJson.get("y").getAsInt() : 0;
                BlockModelRotation rotation = BlockModelRotation.by(x, y);

                String cacheKey = modelId + "|" + rotation;
                BakedModel model = bakedByModelAndRotation.get(cacheKey);
                if (model == null) {
                    model = bakeModel(resources, modelId, rotation, spriteGetter);
                    bakedByModelAndRotation.put(cacheKey, model);
                }
                if (model == getMissingModel()) {
                    missing++;
                } else {
                    baked++;
                }
                bakedRegistry.put(new ModelResourceLocation(blockId, variant.getKey()), model);
            }
        }
        LOGGER.info("Baked {} block model variants ({} missing) with {}x{} block atlas", baked, missing, atlas.getWidth(), atlas.getHeight());
    }

    private BakedModel bakeModel(ResourceManager resources, ResourceLocation modelId, ModelState state,
                                 Function<Material, TextureAtlasSprite> spriteGetter) {
        ResourceLocation modelFile = ResourceLocation.fromNamespaceAndPath(modelId.getNamespace(), "models/" + modelId.getPath() + ".json");
        JsonObject modelJson = readJson(resources, modelFile);
        if (modelJson == null) {
            LOGGER.warn("Missing model file {}", modelFile);
            return getMissingModel();
        }
        // A model with no loader gets the missing model here; the game would bake its elements and
        // inherit from its parent.
        if (!modelJson.has("loader")) {
            LOGGER.warn("Model {} has no loader; the host bakes only geometry loader models", modelId);
            return getMissingModel();
        }
        ResourceLocation loaderId = ResourceLocation.parse(modelJson.get("loader").getAsString());
        IGeometryLoader<?> loader = GeometryLoaderManager.get(loaderId);
        if (loader == null) {
            LOGGER.warn("Model {} names unknown loader {}", modelId, loaderId);
            return getMissingModel();
        }
        try {
            IUnbakedGeometry<?> geometry = loader.read(modelJson, JSON_CONTEXT);
            BakedModel model = geometry.bake(new JsonBakingContext(modelJson), BAKER, spriteGetter, state, ItemOverrides.EMPTY);
            if (model == null) {
                LOGGER.warn("Loader {} baked no model for {}", loaderId, modelId);
                return getMissingModel();
            }
            return model;
        } catch (RuntimeException e) {
            LOGGER.error("Failed to bake model {}: {}", modelId, e.toString(), e);
            return getMissingModel();
        }
    }

    private static JsonObject readJson(ResourceManager resources, ResourceLocation file) {
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not read {}: {}", file, e.toString());
            return null;
        }
    }

    // The model JSON's "textures" as materials of the block atlas ("#name" refers to another entry).
    private static final class JsonBakingContext implements IGeometryBakingContext {
        private final Map<String, String> textures = new HashMap<>();

        /**
         * Only the model's own textures are read, so a texture inherited from a parent model
         * resolves to missingno, unlike in the game.
         */
        JsonBakingContext(JsonObject modelJson) {
            if (modelJson.has("textures")) {
                for (Map.Entry<String, JsonElement> e : modelJson.getAsJsonObject("textures").entrySet()) {
                    textures.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }

        private String resolve(String name) {
            String value = textures.get(name);
            for (int i = 0; value != null && value.startsWith("#") && i < 16; i++) {
                value = textures.get(value.substring(1));
            }
            return value != null && value.startsWith("#") ? null : value;
        }

        @Override
        public boolean hasMaterial(String name) {
            return resolve(name) != null;
        }

        @Override
        public Material getMaterial(String name) {
            String value = resolve(name);
            ResourceLocation texture = value != null ? ResourceLocation.parse(value) : ResourceLocation.withDefaultNamespace("missingno");
            return new Material(TextureAtlas.LOCATION_BLOCKS, texture);
        }
    }

    // The host's missing model: no quads, the missingno sprite.
    private static final class MissingModel implements BakedModel {
        private final TextureAtlasSprite sprite;

        MissingModel(TextureAtlasSprite sprite) {
            this.sprite = sprite;
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            // An empty list, whereas the game's missing model is a cube drawn with the missingno
            // texture.
            return List.of();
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
            return sprite;
        }

        @Override
        public ItemTransforms getTransforms() {
            return ItemTransforms.NO_TRANSFORMS;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
