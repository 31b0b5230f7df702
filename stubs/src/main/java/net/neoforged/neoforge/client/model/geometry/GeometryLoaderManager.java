// Stand-in for NeoForge 21.1: the geometry loaders registered through ModelEvent.RegisterGeometryLoaders.
package net.neoforged.neoforge.client.model.geometry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class GeometryLoaderManager {
    private static final Map<ResourceLocation, IGeometryLoader<?>> LOADERS = new LinkedHashMap<>();

    private GeometryLoaderManager() {
    }

    @Nullable
    public static IGeometryLoader<?> get(ResourceLocation name) {
        return LOADERS.get(name);
    }

    /** Host-only: called by ModelEvent.RegisterGeometryLoaders.register. */
    public static void add(ResourceLocation name, IGeometryLoader<?> loader) {
        if (LOADERS.containsKey(name)) {
            throw new IllegalStateException("Geometry loader already registered: " + name);
        }
        LOADERS.put(name, loader);
    }
}
