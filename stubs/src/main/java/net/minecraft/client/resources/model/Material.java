// Stand-in for Minecraft 1.21.1: a texture in an atlas.
package net.minecraft.client.resources.model;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public ResourceLocation texture() {
        return texture;
    }

    public TextureAtlasSprite sprite() {
        // Only the block atlas works here, since ModelManager.getAtlas throws for others; the game
        // looks the sprite up in any loaded atlas.
        return Minecraft.getInstance().getModelManager().getAtlas(atlasLocation).getSprite(texture);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Material other)) {
            return false;
        }
        return atlasLocation.equals(other.atlasLocation) && texture.equals(other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(atlasLocation, texture);
    }

    @Override
    public String toString() {
        return "Material{atlasLocation=" + atlasLocation + ", texture=" + texture + "}";
    }
}
