// Stand-in for Minecraft 1.21.1: access to the resources (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every resource under assets/<namespace>/<path>/ (recursively) whose location passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
