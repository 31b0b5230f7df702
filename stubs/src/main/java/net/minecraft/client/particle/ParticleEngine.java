// Stand-in for Minecraft 1.21.1: ParticleEngine. Providers by particle type (from RegisterParticleProvidersEvent),
// sprite sets read from assets/<ns>/particles/<name>.json (sprites looked up in the block atlas), live particles ticked.
package net.minecraft.client.particle;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

/**
 * Creates particles through the provider registered for their type and ticks them. Sprites are
 * bound on the first particle created once the block atlas exists, whereas the game loads them on
 * resource reload into its own particle atlas. The game also keeps particles in groups by render
 * type with a size cap, which this engine does not do.
 */
public class ParticleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> particlesToAdd = new ArrayList<>();
    private boolean spritesLoaded;

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation key = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(key, sprites);
        providers.put(type, registration.create(sprites));
        spritesLoaded = false;
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
                                                               double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || minecraft.level == null) {
            return null;
        }
        loadSprites();
        Particle particle = provider.createParticle(options, minecraft.level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    // As Minecraft.setLevel does: a new level starts without the old level's particles.
    public void setLevel(ClientLevel level) {
        particles.clear();
        particlesToAdd.clear();
    }

    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        // There is no count limit here; the game drops its oldest particles once a render-type
        // group is full.
        particles.removeIf(p -> !p.isAlive());
        particles.addAll(particlesToAdd);
        particlesToAdd.clear();
    }

    // Host-only: the live particles (those added since the last tick included).
    public List<Particle> getParticles() {
        List<Particle> all = new ArrayList<>(particles);
        all.addAll(particlesToAdd);
        return all;
    }

    // Reads each registered type's particles/<name>.json once the block atlas exists.
    private void loadSprites() {
        TextureAtlas atlas = minecraft.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
        if (spritesLoaded || atlas == null) {
            return;
        }
        spritesLoaded = true;
        for (Map.Entry<ResourceLocation, MutableSpriteSet> entry : spriteSets.entrySet()) {
            ResourceLocation key = entry.getKey();
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            for (ResourceLocation texture : readTextureList(key)) {
                sprites.add(atlas.getSprite(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(),
                        "particle/" + texture.getPath())));
            }
            if (sprites.isEmpty()) {
                sprites.add(atlas.getSprite(ResourceLocation.withDefaultNamespace("missingno")));
            }
            entry.getValue().rebind(sprites);
        }
    }

    private List<ResourceLocation> readTextureList(ResourceLocation key) {
        List<ResourceLocation> textures = new ArrayList<>();
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(key.getNamespace(),
                "particles/" + key.getPath() + ".json");
        Optional<Resource> resource = minecraft.getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            LOGGER.warn("Missing particle definition {}", file);
            return textures;
        }
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("textures")) {
                for (JsonElement element : json.getAsJsonArray("textures")) {
                    textures.add(ResourceLocation.parse(element.getAsString()));
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load particle definition {}", file, e);
        }
        return textures;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            // An empty set gives null here, while the game's sprite set calls nextInt on an empty
            // list and throws.
            if (sprites.isEmpty()) {
                return null;
            }
            return sprites.get(random.nextInt(sprites.size()));
        }

        void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }
    }
}
