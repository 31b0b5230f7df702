// Stand-in for Minecraft 1.21.1: a sprite's place in its atlas, with atlas UVs.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    protected TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int originX, int originY, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = (float) x / originX;
        this.u1 = (float) (x + contents.width()) / originX;
        this.v0 = (float) y / originY;
        this.v1 = (float) (y + contents.height()) / originY;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** u from 0 to 1 across the sprite, mapped into the atlas. */
    public float getU(float u) {
        return u0 + (u1 - u0) * u;
    }

    /** v from 0 to 1 across the sprite, mapped into the atlas. */
    public float getV(float v) {
        return v0 + (v1 - v0) * v;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{contents=" + contents + ", u0=" + u0 + ", u1=" + u1 + ", v0=" + v0 + ", v1=" + v1 + "}";
    }
}
