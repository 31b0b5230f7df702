/*
 * Draws the underlay models recorded for block positions in the client level, once per frame after
 * translucent blocks. renderUnderlays reads every underlay from the level's UnderlayManager and
 * skips invalid ones and those farther than 64 blocks from the camera. renderUnderlay then places,
 * rotates and lights each one and queues its quads into the shared buffer source. Baked models are
 * built lazily per material id from ModuleBlocks' maps and kept in a static cache until
 * clearModelCache empties it. Batches are flushed only after every underlay has been queued.
 */
package com.zaldevan.decocraft.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBUnbakedModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;

/**
 * Renders underlay models in the world.
 */
public class UnderlayWorldRenderer {

    /**
     * Keyed by material id; only non-null bake results are stored, so a material with no model is
     * looked up again on every call.
     */
    private static final Map<String, BakedModel> MODEL_CACHE = new HashMap<>();
    private static final RandomSource random = RandomSource.create();

    /**
     * Called during level render stages to draw underlay models.
     */
    public static void renderUnderlays(RenderLevelStageEvent event) {
        // The event fires for several stages; returning early on the others makes drawing happen
        // once per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }

        UnderlayManager manager = UnderlayManager.get(client.level);
        Map<BlockPos, UnderlayData> underlays = manager.getAllUnderlays();

        if (underlays.isEmpty()) {
            return;
        }

        PoseStack matrices = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource immediate = client.renderBuffers().bufferSource();

        for (Map.Entry<BlockPos, UnderlayData> entry : underlays.entrySet()) {
            BlockPos pos = entry.getKey();
            UnderlayData data = entry.getValue();

            if (!data.isValid()) {
                continue;
            }

            double distSq = pos.distToCenterSqr(camera);
            // Squared distances avoid a square root: 64 squared is 4096, so a center offset of 50
            // and 40 blocks gives 2500 + 1600 = 4100 and is skipped.
            if (distSq > 64.0 * 64.0) {
                continue;
            }

            renderUnderlay(matrices, immediate, pos, data, camera);
        }

        // endBatch draws and clears whatever was queued for each render type; renderUnderlay
        // writes only to the cutout buffer.
        immediate.endBatch(RenderType.solid());
        immediate.endBatch(RenderType.cutout());
        immediate.endBatch(RenderType.cutoutMipped());
        immediate.endBatch(RenderType.translucent());

        // Reset blend state after drawing
        RenderSystem.disableBlend();
    }

    private static void renderUnderlay(PoseStack matrices, MultiBufferSource consumers, BlockPos pos,
                                       UnderlayData data, Vec3 camera) {
        String materialId = data.getMaterialId();
        BakedModel model = getBakedModel(materialId);

        if (model == null) {
            return;
        }

        // Push and pop keep this underlay's translation and rotation from carrying into the next
        // underlay or into later rendering.
        matrices.pushPose();

        // Translate to world position
        matrices.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);

        // Apply direction rotation
        Direction facing = data.getFacing();
        // Applied after the world translation, so the rotation turns the model about its own
        // block's center rather than the camera.
        applyDirectionRotation(matrices, facing);

        // Get lighting
        Minecraft client = Minecraft.getInstance();
        // Light is sampled at the underlay's own block position and packed into the single int
        // that putBulkData expects.
        int packedLight = LevelRenderer.getLightColor(client.level, pos);

        // Render model quads
        VertexConsumer buffer = consumers.getBuffer(RenderType.cutout());

        // Render quads not tied to a face
        List<BakedQuad> quads = model.getQuads(null, null, random);
        // A null side returns the quads without a cull face; the loop below fetches each face's
        // quads separately, since the model splits quads by cull face.
        for (BakedQuad quad : quads) {
            buffer.putBulkData(matrices.last(), quad, 1.0f, 1.0f, 1.0f, 1.0f, packedLight, 0);
        }

        // Render quads for each side direction
        for (Direction direction : Direction.values()) {
            List<BakedQuad> faceQuads = model.getQuads(null, direction, random);
            for (BakedQuad quad : faceQuads) {
                buffer.putBulkData(matrices.last(), quad, 1.0f, 1.0f, 1.0f, 1.0f, packedLight, 0);
            }
        }

        matrices.popPose();
    }

    /**
     * Called when the models are baked again (a resource reload): the kept models hold the old atlas sprites.
     */
    public static void clearModelCache() {
        MODEL_CACHE.clear();
    }

    private static BakedModel getBakedModel(String materialId) {
        // A hit returns the baked model without touching the ModuleBlocks maps.
        if (MODEL_CACHE.containsKey(materialId)) {
            return MODEL_CACHE.get(materialId);
        }

        // Both maps must contain the material id; if either lacks it, null is returned and nothing
        // is cached.
        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(materialId);
        if (bbModel == null) {
            return null;
        }

        JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialId);
        if (entry == null) {
            return null;
        }

        Minecraft client = Minecraft.getInstance();
        BBUnbakedModel unbakedModel = new BBUnbakedModel(materialId, bbModel);
        // The sprite getter resolves each texture through the model manager's current atlas, so
        // cached models keep those sprites until clearModelCache runs.
        BakedModel bakedModel = unbakedModel.bake(null,
                spriteId -> client.getModelManager().getAtlas(spriteId.atlasLocation()).getSprite(spriteId.texture()),
                null);

        if (bakedModel != null) {
            MODEL_CACHE.put(materialId, bakedModel);
        }
        return bakedModel;
    }

    /**
     * Rotates about the block center, with NORTH as the model's unrotated facing; for example,
     * SOUTH turns it 180 degrees, so a feature on the north edge ends up on the south edge.
     */
    private static void applyDirectionRotation(PoseStack matrices, Direction facing) {
        // Translate to block center for rotation
        matrices.translate(0.5, 0.5, 0.5);

        // Apply rotation based on facing direction
        switch (facing) {
            case NORTH -> {
                // Default - no rotation needed
            }
            case SOUTH -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180)));
            // A positive 90 degree turn about Y takes the north-facing side (-Z) to -X, which is
            // west; the -90 for EAST takes it to +X.
            case WEST -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(90)));
            case EAST -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-90)));
            default -> {
                // UP/DOWN get no rotation
            }
        }

        // Translate back
        matrices.translate(-0.5, -0.5, -0.5);
    }
}
