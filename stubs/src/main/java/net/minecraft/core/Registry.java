// Stand-in for Minecraft 1.21.1: a registry of game objects keyed by ResourceLocation.
package net.minecraft.core;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    @Nullable
    T get(@Nullable ResourceLocation name);

    boolean containsKey(ResourceLocation name);

    Set<ResourceLocation> keySet();

    /**
     * This cast needs a MappedRegistry, where the game casts to WritableRegistry.
     */
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation name, T value) {
        ((MappedRegistry<Object>) registry).register(name, value);
        return value;
    }
}
