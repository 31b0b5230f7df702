// Stand-in for Minecraft 1.21.1: the writable registry behind BuiltInRegistries (insertion ordered).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    // Host-only: adds an entry; a key or value already present is refused as the host does.
    public synchronized T register(ResourceLocation name, T value) {
        // Entries can be added at any time, since this stub never freezes, unlike Minecraft's
        // registry, which refuses registration once frozen.
        Objects.requireNonNull(name);
        Objects.requireNonNull(value, () -> "Null value for " + name + " in registry " + key.location());
        if (byLocation.containsKey(name)) {
            throw new IllegalStateException("Adding duplicate key '" + name + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        byLocation.put(name, value);
        byValue.put(value, name);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation name) {
        return name == null ? null : byLocation.get(name);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return byLocation.containsKey(name);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.Collections.unmodifiableCollection(byLocation.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
