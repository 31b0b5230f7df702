// Stand-in for NeoForge 21.1: what the model JSON around custom geometry provides while baking (its textures).
package net.neoforged.neoforge.client.model.geometry;

import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    boolean hasMaterial(String name);

    Material getMaterial(String name);
}
