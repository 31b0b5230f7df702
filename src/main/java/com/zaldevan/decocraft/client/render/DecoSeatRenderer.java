/*
 * Renders nothing for seat entities: it adds no model, returns a null texture, and replaces
 * name-tag drawing with an empty body.
 */
package com.zaldevan.decocraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zaldevan.decocraft.common.entities.DecoSeatEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DecoSeatRenderer extends EntityRenderer<DecoSeatEntity> {
    public DecoSeatRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(DecoSeatEntity dse) {
        return null;
    }

    /**
     * The empty body keeps the base renderer from drawing a name tag above the seat.
     */
    @Override
    protected void renderNameTag(DecoSeatEntity entity, Component text, PoseStack pose,
                                 MultiBufferSource buffer, int light, float partialTick) {}
}
