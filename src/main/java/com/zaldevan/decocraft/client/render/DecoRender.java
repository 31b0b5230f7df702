/*
 * Defines two block-atlas render types for decoration models, both using the entity vertex format
 * with quads, the lightmap and crumbling support. Extending RenderType gives access to its
 * protected create factory and shard constants, and the types are reached only through cutout()
 * and translucent().
 */
package com.zaldevan.decocraft.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public class DecoRender extends RenderType {
    private DecoRender(String name, VertexFormat fmt, VertexFormat.Mode mode, int bufSize, boolean crumble, boolean trans, Runnable start, Runnable end) {
        super(name, fmt, mode, bufSize, crumble, trans, start, end);
    }

    /**
     * No transparency state, a 131072-byte buffer and no sorting on upload;
     * createCompositeState(true) makes the type affect outlines.
     */
    private static final RenderType CUTOUT = create(
            "deco_cutout",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            131072,
            true, false,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_CUTOUT_SHADER)
                    .setTextureState(BLOCK_SHEET)
                    .createCompositeState(true)
    );

    /**
     * Twice the buffer, sorted on upload for correct blend order, with the mipped block atlas,
     * standard translucent blending and the translucent output target.
     */
    private static final RenderType TRANSLUCENT = create(
            "deco_translucent",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            262144,
            true, true,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .createCompositeState(true)
    );

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }
}
