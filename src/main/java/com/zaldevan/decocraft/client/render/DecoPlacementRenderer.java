/*
 * Draws a white wireframe preview of where a held decoration block would be placed.
 * renderPlacementPreview takes the main-hand item, or the off-hand one when the main hand is
 * empty, and targets the cell next to the clicked face, facing the player. renderOutline builds
 * the matching block state, then either traces the cube elements of the block's model or, for
 * DecocraftBlock only, falls back to the block's voxel shape. Element corners are baked through
 * element and group rotations, model scale, centring, root-locator offset and facing rotation.
 * They are kept in a static cache that is rebuilt whenever position, facing, model or scale
 * changes.
 */
package com.zaldevan.decocraft.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.common.blocks.DecoWaterBlock;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

@OnlyIn(Dist.CLIENT)
public class DecoPlacementRenderer {
    /**
     * lastPos, lastFacing, lastModel and lastScale record the inputs the cached corners were baked
     * for; each frame they are compared to decide whether cornerCache is replaced.
     */
    private static BlockPos lastPos;
    private static Direction lastFacing;
    private static BBModel lastModel;
    private static float lastScale;
    /**
     * Eight baked corners per cube element, in block-local units, reused while the recorded inputs
     * stay the same.
     */
    private static Map<BBModelParts.Element, Vector3[]> cornerCache;

    public static void renderPlacementPreview(RenderLevelStageEvent event) {
        // Only this stage draws, so the preview is emitted once per frame rather than once for
        // every stage the event fires for.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        ItemStack stack = mc.player.getMainHandItem();
        // The off-hand is checked only when the main hand is empty, so a non-deco main-hand item
        // suppresses the preview even if the off-hand holds one.
        if (stack.isEmpty()) stack = mc.player.getOffhandItem();

        if (!(stack.getItem() instanceof DecoBlockItem item)) return;
        if (mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) return;

        BlockHitResult hit = (BlockHitResult) mc.hitResult;
        // Placement lands on the neighbour of the clicked face: hitting the top of the block at
        // (0,64,0) previews at (0,65,0).
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        // The block faces back toward the player, so a player looking north gets a SOUTH-facing
        // state.
        Direction facing = mc.player.getDirection().getOpposite();

        renderOutline(event.getPoseStack(), item, pos, facing, mc.level, event.getCamera());
    }

    private static void renderOutline(PoseStack pose, DecoBlockItem item, BlockPos pos,
                                      Direction facing, ClientLevel level, Camera cam) {
        // An item whose block is neither supported type draws nothing.
        if (!(item.getBlock() instanceof DecocraftBlock) && !(item.getBlock() instanceof DecoAnimatedBlock)) return;

        BBModel model = null;
        BlockState state;

        if (item.getBlock() instanceof DecocraftBlock block) {
            state = block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            if (block instanceof DecoWaterBlock) {
                // The waterlogged value follows whether the target cell currently holds water.
                boolean inWater = level.getFluidState(pos).is(Fluids.WATER);
                state = state.setValue(DecoWaterBlock.WATERLOGGED, inWater);
            }
            model = block.model;
        } else {
            DecoAnimatedBlock block = (DecoAnimatedBlock) item.getBlock();
            state = block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            model = block.model;
        }

        Vec3 camPos = cam.getPosition();
        pose.pushPose();
        // After this translation, every vertex is given in block-local units relative to the
        // target cell; the matching popPose below restores the pose.
        pose.translate(pos.getX() - camPos.x, pos.getY() - camPos.y, pos.getZ() - camPos.z);

        if (model != null && model.elements != null && !model.elements.isEmpty()) {
            BBModelParts.Locator root = null;
            // Finds a locator named root_node, in any letter case, with type "locator"; its
            // position later shifts the model so that, at scale 1, that point lands at (0.5, 0,
            // 0.5) in the cell.
            for (BBModelParts.ElementBase elementBase : model.elements) {
                if (!(elementBase instanceof BBModelParts.Locator e)) continue;
                if (e.name != null && e.name.toLowerCase().equals("root_node") &&
                    Objects.equals(e.type, "locator")) {
                    root = e;
                    break;
                }
            }

            float scale = 1.0f;
            if (item.getBlock() instanceof DecocraftBlock block) {
                // A missing meta or a scale of 0 falls back to 1, so the outline never collapses
                // to a point.
                scale = (block.meta != null && block.meta.scale != 0) ? block.meta.scale : 1.0f;
            } else if (item.getBlock() instanceof DecoAnimatedBlock block) {
                scale = (block.meta != null && block.meta.scale != 0) ? block.meta.scale : 1.0f;
            }

            // A change in any of target cell, facing, model or scale discards the whole cache;
            // otherwise the previous frame's corners are reused.
            boolean recalc = (lastPos == null || !lastPos.equals(pos)) ||
                             lastFacing != facing || lastModel != model || lastScale != scale;
            if (recalc) {
                lastPos = pos;
                lastFacing = facing;
                lastModel = model;
                lastScale = scale;
                cornerCache = new HashMap<>();
            }

            renderModelWireframe(pose, model, facing, camPos, scale, root, state, recalc);
        } else if (item.getBlock() instanceof DecocraftBlock block) {
            renderSimpleOutline(pose, block, state, level, pos);
        }

        // Balances pushPose so the event's shared pose stack is unchanged for later renderers.
        pose.popPose();
    }

    /**
     * Draws every edge of the block's shape for the previewed state as thin lines, depth-tested
     * with LEQUAL so nearer geometry hides them.
     */
    private static void renderSimpleOutline(PoseStack pose, DecocraftBlock block, BlockState state,
                                           ClientLevel level, BlockPos pos) {
        VoxelShape shape = block.getShape(state, level, pos, CollisionContext.empty());

        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);

        Tesselator tess = Tesselator.getInstance();
        // DEBUG_LINES consumes vertices in pairs, so each edge callback adds exactly two.
        BufferBuilder buf = tess.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
            buf.addVertex(pose.last().pose(), (float)x1, (float)y1, (float)z1)
                .setColor(255, 255, 255, 255);
            buf.addVertex(pose.last().pose(), (float)x2, (float)y2, (float)z2)
                .setColor(255, 255, 255, 255);
        });

        BufferUploader.drawWithShader(buf.buildOrThrow());

        // Restores culling, blending and the LEQUAL depth function for the rest of the frame.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    /**
     * Fixed matrices, one per horizontal facing, selected by getRotMat.
     */
    private static final Matrix4[] ROT_MATS = {
        new Matrix4(new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f}),
        new Matrix4(new float[]{-1f, 0f, 8.742278e-08f, 0f, 0f, 1f, 0f, 0f, -8.742278e-08f, 0f, -1f, 0f, 0f, 0f, 0f, 1f}),
        new Matrix4(new float[]{5.9604645e-08f, 0f, 0.99999994f, 0f, 0f, 1f, 0f, 0f, -0.99999994f, 0f, 5.9604645e-08f, 0f, 0f, 0f, 0f, 1f}),
        new Matrix4(new float[]{5.9604645e-08f, 0f, -0.99999994f, 0f, 0f, 1f, 0f, 0f, 0.99999994f, 0f, 5.9604645e-08f, 0f, 0f, 0f, 0f, 1f})
    };

    /**
     * Collects the edges of every cube element with non-null bounds into one QUADS buffer and
     * draws it in a single call, then resets cull, blend and depth function.
     */
    private static void renderModelWireframe(PoseStack pose, BBModel model, Direction facing,
                                            Vec3 camPos, float scale, BBModelParts.Locator root,
                                            BlockState state, boolean recalc) {
        if (model == null || model.elements == null) return;

        Vector3 center = null;
        if (root == null) center = calcCenter(model);

        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.lineWidth(1.0f);
        // Wireframe stays visible through other geometry
        RenderSystem.depthFunc(GL11.GL_ALWAYS);

        Tesselator tess = Tesselator.getInstance();
        // QUADS because addLine emits each edge as four vertices forming a thin strip.
        BufferBuilder buf = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        Matrix4 rotMat = getRotMat(facing);

        for (BBModelParts.ElementBase elementBase : model.elements) {
            if (!(elementBase instanceof BBModelParts.Element e)) continue;
            if (e.from == null || e.to == null) continue;
            renderElemWireframe(pose, buf, e, rotMat, root, center, scale, state, recalc);
        }

        // No edge written (only locators, or cubes without size): nothing to draw
        MeshData mesh = buf.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    /**
     * Takes the bounding box of all cube elements in pixel units and returns its X and Z centre
     * and its bottom Y, in blocks; for x 0..16, y 2..10, z 4..12 it gives (0.5, 0.125, 0.5).
     */
    private static Vector3 calcCenter(BBModel model) {
        // Minimums start at the largest float and maximums at its negation, so the first element
        // sets both.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        for (BBModelParts.ElementBase elementBase : model.elements) {
            if (!(elementBase instanceof BBModelParts.Element e)) continue;
            if (e.from == null || e.to == null) continue;

            minX = Math.min(minX, Math.min(e.from.x, e.to.x));
            minY = Math.min(minY, Math.min(e.from.y, e.to.y));
            minZ = Math.min(minZ, Math.min(e.from.z, e.to.z));
            maxX = Math.max(maxX, Math.max(e.from.x, e.to.x));
            maxY = Math.max(maxY, Math.max(e.from.y, e.to.y));
            maxZ = Math.max(maxZ, Math.max(e.from.z, e.to.z));
        }

        return new Vector3((minX + maxX) / (16f * 2), minY / 16f, (minZ + maxZ) / (16f * 2));
    }

    /**
     * Uses the element's cached corners unless recalc is set or the element is absent; otherwise
     * bakes and stores them, then adds the element's twelve edges to buf. cornerCache exists by
     * then because the first frame always has recalc set.
     */
    private static void renderElemWireframe(PoseStack pose, BufferBuilder buf,
                                           BBModelParts.Element e, Matrix4 rotMat,
                                           BBModelParts.Locator root, Vector3 center,
                                           float scale, BlockState state, boolean recalc) {
        if (e.from == null || e.to == null) return;

        Vector3[] corners;
        if (!recalc && cornerCache.containsKey(e)) {
            corners = cornerCache.get(e);
        } else {
            corners = getBakedCorners(e, root, scale, state);
            cornerCache.put(e, corners);
        }

        drawBox(pose, buf, corners);
    }

    private static Vector3[] getBakedCorners(BBModelParts.Element e, BBModelParts.Locator root,
                                            float scale, BlockState state) {
        // The facing matrix is built once and shared by all eight corners.
        Matrix4f mat = getTransformMat(state);

        Vector3[] corners = createCorners(e);
        for (Vector3 c : corners) {
            applyBakeryTransform(c, e, root, scale, mat);
        }

        return corners;
    }

    /**
     * Order matters: element and group rotations about their origins, then scaling about the model
     * origin, then a shift to the cell's horizontal centre, then the root offset, then the facing
     * rotation. With scale 1, no rotation, no root and NORTH, corner (0,0,0) becomes (0.5, 0,
     * 0.5).
     */
    private static void applyBakeryTransform(Vector3 pos, BBModelParts.Element e,
                                            BBModelParts.Locator root, float scale, Matrix4f mat) {
        applyElemRot(pos, e);

        // One scratch matrix serves every step; setToScaling and setToTranslation overwrite it
        // fully.
        Matrix4 m = new Matrix4();

        m.setToScaling(scale, scale, scale);
        applyTrans(pos, m);

        m.setToTranslation(0.5f, 0f, 0.5f);
        applyTrans(pos, m);

        if (root != null) {
            if (root.position != null) {
                m.setToTranslation(-root.position.x / 16f, -root.position.y / 16f, -root.position.z / 16f);
                applyTrans(pos, m);
            }
        }

        // Facing turns about the cell centre (0.5,0.5,0.5), so a full unit cube from (0,0,0) to
        // (1,1,1) maps onto itself.
        rotByMat4f(pos, new Vector3(0.5f, 0.5f, 0.5f), mat);
    }

    /**
     * Converts pixel bounds (16 per block) to blocks; corners 0-3 form the z0 face and 4-7 the z1
     * face in the same winding, which drawBox relies on.
     */
    private static Vector3[] createCorners(BBModelParts.Element e) {
        float x0 = e.from.x / 16f;
        float y0 = e.from.y / 16f;
        float z0 = e.from.z / 16f;
        float x1 = e.to.x / 16f;
        float y1 = e.to.y / 16f;
        float z1 = e.to.z / 16f;

        return new Vector3[] {
            new Vector3(x0, y0, z0), new Vector3(x1, y0, z0),
            new Vector3(x1, y1, z0), new Vector3(x0, y1, z0),
            new Vector3(x0, y0, z1), new Vector3(x1, y0, z1),
            new Vector3(x1, y1, z1), new Vector3(x0, y1, z1)
        };
    }

    /**
     * Rotates about Y by the state's facing: NORTH is identity, EAST -90°, SOUTH 180° and WEST
     * 90°. The state must carry HORIZONTAL_FACING, which both branches of renderOutline set.
     */
    private static Matrix4f getTransformMat(BlockState state) {
        Matrix4f mat = new Matrix4f();

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        switch (facing) {
            case EAST -> mat.rotateY((float) Math.toRadians(-90));
            case SOUTH -> mat.rotateY((float) Math.toRadians(180));
            case WEST -> mat.rotateY((float) Math.toRadians(90));
            default -> {}
        }

        return mat;
    }

    /**
     * Adds the twelve box edges: four around each z face, then four joining matching corners. t is
     * the strip width in blocks.
     */
    private static void drawBox(PoseStack pose, BufferBuilder buf, Vector3[] c) {
        final float t = 0.005f;

        addLine(pose, buf, c[0], c[1], t); addLine(pose, buf, c[1], c[2], t);
        addLine(pose, buf, c[2], c[3], t); addLine(pose, buf, c[3], c[0], t);
        addLine(pose, buf, c[4], c[5], t); addLine(pose, buf, c[5], c[6], t);
        addLine(pose, buf, c[6], c[7], t); addLine(pose, buf, c[7], c[4], t);
        addLine(pose, buf, c[0], c[4], t); addLine(pose, buf, c[1], c[5], t);
        addLine(pose, buf, c[2], c[6], t); addLine(pose, buf, c[3], c[7], t);
    }

    // Draws an edge as a thin quad of width t
    private static void addLine(PoseStack pose, BufferBuilder buf, Vector3 from, Vector3 to, float t) {
        Vector3 dir = new Vector3(to.x - from.x, to.y - from.y, to.z - from.z);
        float len = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y + dir.z * dir.z);
        // Near-zero edges are skipped so normalising never divides by zero.
        if (len < 0.001f) return;

        dir.x /= len; dir.y /= len; dir.z /= len;
        // For a mostly non-vertical edge, the offset is the horizontal normal (-dz, 0, dx); with
        // |dy| ≥ 0.9 that would be near zero, so (1, -dx, 0) is used. An edge along +X gives
        // (0,0,1), and a vertical edge gives (1,0,0).
        Vector3 perp = Math.abs(dir.y) < 0.9f
            ? new Vector3(-dir.z, 0, dir.x)
            : new Vector3(1, -dir.x, 0);

        float pLen = (float) Math.sqrt(perp.x * perp.x + perp.y * perp.y + perp.z * perp.z);
        if (pLen > 0.001f) {
            perp.x /= pLen; perp.y /= pLen; perp.z /= pLen;
        }

        // Half the width goes to each side, so the strip spans t across the edge.
        perp.x *= t * 0.5f; perp.y *= t * 0.5f; perp.z *= t * 0.5f;

        // p1 to p4 go around the strip in order, so the four vertices form one quad rather than a
        // crossed shape.
        Vector3 p1 = new Vector3(from.x - perp.x, from.y - perp.y, from.z - perp.z);
        Vector3 p2 = new Vector3(from.x + perp.x, from.y + perp.y, from.z + perp.z);
        Vector3 p3 = new Vector3(to.x + perp.x, to.y + perp.y, to.z + perp.z);
        Vector3 p4 = new Vector3(to.x - perp.x, to.y - perp.y, to.z - perp.z);

        Matrix4f mat = pose.last().pose();
        buf.addVertex(mat, p1.x, p1.y, p1.z).setColor(255, 255, 255, 255);
        buf.addVertex(mat, p2.x, p2.y, p2.z).setColor(255, 255, 255, 255);
        buf.addVertex(mat, p3.x, p3.y, p3.z).setColor(255, 255, 255, 255);
        buf.addVertex(mat, p4.x, p4.y, p4.z).setColor(255, 255, 255, 255);
    }

    /**
     * Vertical facings share the NORTH matrix.
     */
    private static Matrix4 getRotMat(Direction facing) {
        return switch (facing) {
            case EAST  -> ROT_MATS[2];
            case SOUTH -> ROT_MATS[1];
            case WEST  -> ROT_MATS[3];
            case NORTH -> ROT_MATS[0];
            case UP    -> ROT_MATS[0];
            case DOWN  -> ROT_MATS[0];
        };
    }

    /**
     * Applies the matrix as an affine transform (upper 3x3 plus translation column, bottom row
     * ignored) and writes the result back into pos.
     */
    private static void applyTrans(Vector3 pos, Matrix4 mat) {
        float x = mat.val[Matrix4.M00] * pos.x + mat.val[Matrix4.M01] * pos.y + mat.val[Matrix4.M02] * pos.z + mat.val[Matrix4.M03];
        float y = mat.val[Matrix4.M10] * pos.x + mat.val[Matrix4.M11] * pos.y + mat.val[Matrix4.M12] * pos.z + mat.val[Matrix4.M13];
        float z = mat.val[Matrix4.M20] * pos.x + mat.val[Matrix4.M21] * pos.y + mat.val[Matrix4.M22] * pos.z + mat.val[Matrix4.M23];
        pos.set(x, y, z);
    }

    /**
     * Moves pos into origin-relative coordinates, applies mat, and moves it back, changing pos in
     * place.
     */
    private static void rotBy(Vector3 pos, Vector3 origin, Matrix4 mat) {
        Vector3 d = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTrans(d, mat);
        pos.set(d.x + origin.x, d.y + origin.y, d.z + origin.z);
    }

    /**
     * The JOML counterpart of rotBy. With w = 1, Vector4f.mul(mat) stores mat × d in d.
     */
    private static void rotByMat4f(Vector3 pos, Vector3 origin, Matrix4f mat) {
        Vector4f d = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1f);
        d.mul(mat);
        pos.set(d.x + origin.x, d.y + origin.y, d.z + origin.z);
    }

    /**
     * Applies the element's rotation about its origin, then each ancestor group's rotation about
     * that group's origin, following parent links to the top. Within each level, X, Y and Z turns
     * are applied in that order, and zero angles are skipped. Origins are in pixels and divided by
     * 16, and angles are in degrees for Quaternion.set. e.origin, e.rotation and every ancestor's
     * origin and rotation must be non-null.
     */
    private static void applyElemRot(Vector3 pos, BBModelParts.Element e) {
        Vector3 origin = new Vector3(e.origin.x, e.origin.y, e.origin.z);
        Vector3 rot = e.rotation;
        BBModelParts.OutlinerGroup parent = e.parent;
        Quaternion q = new Quaternion();

        while (true) {
            Vector3 o = new Vector3(origin.x / 16, origin.y / 16, origin.z / 16);

            // The same quaternion is reused; set replaces its value each time.
            if (rot.x != 0) { q.set(Vector3.X, rot.x); rotBy(pos, o, new Matrix4(q)); }
            if (rot.y != 0) { q.set(Vector3.Y, rot.y); rotBy(pos, o, new Matrix4(q)); }
            if (rot.z != 0) { q.set(Vector3.Z, rot.z); rotBy(pos, o, new Matrix4(q)); }

            if (parent == null) break;
            origin = parent.origin;
            rot = parent.rotation;
            parent = parent.parent;
        }
    }
}
