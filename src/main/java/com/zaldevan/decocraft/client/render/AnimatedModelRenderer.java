package com.zaldevan.decocraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.zaldevan.decocraft.models.bbmodel.BlockbenchLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * ModelPart-like renderer for BlockBench elements.
 * Each instance holds a pivot, a rotation, its cubes and child renderers, and draws
 * the cubes' faces directly into a VertexConsumer using the element's UVs.
 */
@OnlyIn(Dist.CLIENT)
public class AnimatedModelRenderer {
    public final String name; // Element name from BlockBench
    public final BBModelParts.Element element; // Store element reference for geometry and UV
    private final int textureWidth;
    private final int textureHeight;
    private final BlockbenchLoader.BlockbenchSetting settings; // Blockbench scale and model configuration
    private boolean mirror; // Mirror flag used by the short addCuboid overload
    public float pitch; // Rotation around X axis
    public float yaw;   // Rotation around Y axis
    public float roll;  // Rotation around Z axis
    public float pivotX; // Pivot point X
    public float pivotY; // Pivot point Y
    public float pivotZ; // Pivot point Z
    // Per-thread scratch vertex buffers
    private static final ThreadLocal<float[][]> VERTEX_POOL = ThreadLocal.withInitial(() -> new float[][] {
        new float[3], new float[3], new float[3], new float[3]
    });

    private static float[] getPooledVertex(int index) {
        // The index must not be negative, because a negative remainder would fall outside the
        // array. Index 5 reuses slot 1, and each thread shares its four arrays across calls.
        return VERTEX_POOL.get()[index % 4];  // Index wraps around the four slots
    }
    public boolean visible = true;

    // Child elements for hierarchical rendering (BlockBench parent-child relationships)
    public final List<AnimatedModelRenderer> children = new ArrayList<>();

    private final ModelPart modelPart; // Backing ModelPart for compatibility; position stored here
    private final List<ModelBox> cubes = new ArrayList<>(); // Backing cube list to mimic cubes field

    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name, BlockbenchLoader.BlockbenchSetting settings) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.element = element; // Store element reference
        this.name = name; // Store element name
        // A null settings value gets a default with scale 1.0, so a ModelBox built here never sees
        // null settings.
        this.settings = settings != null ? settings : createDefaultSettings(); // Store Blockbench settings
        this.mirror = false;
        this.pitch = 0.0F; // Rotation around X axis
        this.yaw = 0.0F;   // Rotation around Y axis
        this.roll = 0.0F;  // Rotation around Z axis
        this.pivotX = 0.0F; // Default pivot point X
        this.pivotY = 0.0F; // Default pivot point Y
        this.pivotZ = 0.0F; // Default pivot point Z
        // This ModelPart has no cubes or children. It only mirrors the pivot set through setPivot.
        this.modelPart = new ModelPart(Collections.emptyList(), Collections.emptyMap());
    }

    public AnimatedModelRenderer(int textureWidth, int textureHeight, BBModelParts.Element element, String name) {
        this(textureWidth, textureHeight, element, name, null);
    }

    /**
     * Create default settings used when none are given
     */
    private static BlockbenchLoader.BlockbenchSetting createDefaultSettings() {
        return new BlockbenchLoader.BlockbenchSetting(
            ResourceLocation.fromNamespaceAndPath("default", "default"),
            1.0f, false, false, "default"
        );
    }

    /**
     * Adds a cube using the current mirror field and no growth.
     * Returns the backing ModelPart for chaining.
     */
    public ModelPart addCuboid(float offsetX, float offsetY, float offsetZ,
                              float sizeX, float sizeY, float sizeZ) {
        addCuboid(offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, 0.0f, 0.0f, 0.0f, this.mirror);
        return this.modelPart;
    }


    /**
     * Add cuboid with full parameters; the cube is only added when an element is present
     */
    public void addCuboid(float offsetX, float offsetY, float offsetZ,
                         float sizeX, float sizeY, float sizeZ,
                         float sizeAddX, float sizeAddY, float sizeAddZ,
                         boolean mirror) {
        // With a null element the call adds nothing and gives no error, so the part renders no
        // geometry.
        if (element != null) {
            cubes.add(new ModelBox(offsetX, offsetY, offsetZ,
                                   sizeX, sizeY, sizeZ, sizeAddX, sizeAddY, sizeAddZ,
                                   mirror,
                                   textureWidth, textureHeight, element, settings));
        }
    }

    /**
     * Add child element for hierarchical rendering
     */
    public void addChild(AnimatedModelRenderer child) {
        // No duplicate or cycle check is made. A child added twice is drawn twice, and a part that
        // reaches itself recurses until the stack runs out.
        this.children.add(child);
    }

    // Sets the pivot point and mirrors it on the backing ModelPart
    public void setPivot(float x, float y, float z) {
        this.pivotX = x;
        this.pivotY = y;
        this.pivotZ = z;
        // Only this method keeps the backing ModelPart in step. Writing the pivot fields directly
        // leaves its position stale.
        this.modelPart.setPos(x, y, z);
    }

    // The color argument is ignored
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, int color) {
        this.render(poseStack, vertexConsumer, light, overlay);
    }

    // Render without a texture atlas sprite
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay) {
        render(poseStack, vertexConsumer, light, overlay, (TextureAtlasSprite) null);
    }

    // Render with texture atlas sprite, then recurse into children
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, TextureAtlasSprite sprite) {
        // A hidden part skips its own cubes and every descendant, since the children are only
        // drawn inside this call.
        if (!this.visible) return;

        // The push and pop keep this part's pivot and rotation from reaching its siblings, while
        // children drawn in between inherit them.
        poseStack.pushPose();

        // Convert ModelPart's position and rotation to a proper matrix
        translateAndRotate(poseStack);

        // Render ModelBox's
        for (ModelBox cube : this.cubes) {
            // Color is fixed to opaque white, and only per-face shading darkens it.
            cube.render(poseStack, vertexConsumer, light, overlay, 1.0f, 1.0f, 1.0f, 1.0f, sprite); // Default white color
        }

        // Recursively render children by calling their render method with the same PoseStack
        // This ensures children inherit the current transformation for proper hierarchy
        for (AnimatedModelRenderer child : this.children) {
            child.render(poseStack, vertexConsumer, light, overlay, sprite);
        }

        poseStack.popPose();
    }

    // Manually handle translation and rotation (Z, then Y, then X)
    public void translateAndRotate(PoseStack matrixIn) {
        // Pivot values are in model pixels. For example, pivotY 24 becomes 1.5 blocks. Rotations
        // are in degrees, and a zero angle skips its multiply.
        matrixIn.translate((double) (pivotX / 16.0f), (double) (pivotY / 16.0f), (double) (pivotZ / 16.0f));  // Divide by 16 for block scaling
        if (roll != 0.0F) {
            // Each mulPose multiplies onto the right, so vertices are turned by pitch first, then
            // yaw, then roll, even though the calls run roll first.
            matrixIn.mulPose(Axis.ZP.rotationDegrees(roll));
        }
        if (yaw != 0.0F) {
            matrixIn.mulPose(Axis.YP.rotationDegrees(yaw));
        }
        if (pitch != 0.0F) {
            matrixIn.mulPose(Axis.XP.rotationDegrees(pitch));
        }
    }

    /**
     * ModelBox - Handles the actual geometry and texturing of a cube.
     * Bounds and UVs come from the BlockBench element; the size and offset arguments are not used.
     */
    public static class ModelBox {
        private final BBModelParts.Element element;    // Source of cube bounds and face UVs
        private final BlockbenchLoader.BlockbenchSetting settings;    // Blockbench scale and configuration
        private final int textureWidth;
        private final int textureHeight;

        /**
         * Constructor compatible with render usage
         */
        public ModelBox(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ,
                       float sizeAddX, float sizeAddY, float sizeAddZ, boolean mirror,
                       int textureWidth, int textureHeight, BBModelParts.Element element,
                       BlockbenchLoader.BlockbenchSetting settings) {
            this.element = element;
            this.settings = settings;
            this.textureWidth = textureWidth; // Store texture dimensions for UV calculations
            this.textureHeight = textureHeight;
        }

        /**
         * Calculate diffuse lighting for a face based on its normal vector
         */
        private float getDiffuseLighting(float normalX, float normalY, float normalZ) {
            // Top faces are brightest
            if (normalY > 0.5f) return 1.0f;  // Up face
            // Bottom faces are darkest
            if (normalY < -0.5f) return 0.5f;  // Down face
            // Y is tested first, so a normal that is strongly up or down never reaches the side
            // checks. Direction normals have one nonzero unit component, so exactly one branch
            // matches.
            if (Math.abs(normalZ) > 0.5f) return 0.8f; // North/South faces
            if (Math.abs(normalX) > 0.5f) return 0.6f; // East/West faces
            return 1.0f;
        }

        // Picks the min or max coordinate per axis for one face vertex
        private static Vector3f selectPosition(FaceInfo.VertexInfo vertexInfo, float fromX, float fromY, float fromZ,
                                                float toX, float toY, float toZ) {
            // A vertex takes the "to" value only when FaceInfo marks the max side, and "from"
            // otherwise. This matches whenever from is not greater than to on each axis.
            float x = vertexInfo.xFace == FaceInfo.Constants.MAX_X ? toX : fromX;
            float y = vertexInfo.yFace == FaceInfo.Constants.MAX_Y ? toY : fromY;
            float z = vertexInfo.zFace == FaceInfo.Constants.MAX_Z ? toZ : fromZ;
            return new Vector3f(x, y, z);
        }

        public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, float r, float g, float b, float a, TextureAtlasSprite textureAtlasSprite) {
            if (element == null) return;

            // Use Blockbench scale from settings, default to 1.0 if no scale in settings
            float scale = (settings != null && settings.scale > 0) ? settings.scale : 1.0f;

            // Cube bounds relative to the element origin, in block units
            float x1 = (element.from.x - element.origin.x) / 16.0f * scale;
            // Positions are relative to the element origin and then scaled. For example, from.y 0,
            // origin.y 8 and scale 1 give y1 = -0.5 block, and scale 2 gives -1.0. A scale of zero
            // or less falls back to 1.0.
            float y1 = (element.from.y - element.origin.y) / 16.0f * scale;
            float z1 = (element.from.z - element.origin.z) / 16.0f * scale;
            float x2 = (element.to.x - element.origin.x) / 16.0f * scale;
            float y2 = (element.to.y - element.origin.y) / 16.0f * scale;
            float z2 = (element.to.z - element.origin.z) / 16.0f * scale;

            // Get shade setting from element
            boolean shade = element.shade;

            // Render each face that has UVs
            for (Direction direction : Direction.values()) {
                // A face missing from the map, or one with null UVs, is not drawn at all.
                BBModelParts.Face face = element.faces.get(direction);
                if (face != null && face.uv != null) {
                    // Skip faces with a tiny UV area
                    final float minUVArea = 0.1f;  // Minimum UV area threshold
                    float uvWidth = Math.abs(face.uv.u1 - face.uv.u0);
                    float uvHeight = Math.abs(face.uv.v1 - face.uv.v0);
                    // Area is measured in texture pixels before normalising, and abs lets reversed
                    // UVs through. A 0.25 by 0.25 face (0.0625) is skipped, and so is any face
                    // whose UV width or height is zero.
                    if (uvWidth * uvHeight < minUVArea) {
                        continue;
                    }
                    // Calculate brightness for this face based on its normal
                    float brightness = shade ? getDiffuseLighting(direction.getStepX(), direction.getStepY(), direction.getStepZ()) : 1.0f;

                    // Use the facing's vertex ordering
                    FaceInfo faceInfo = FaceInfo.fromFacing(direction);
                    // Shading scales only RGB and leaves alpha as given. With shade off, the face
                    // keeps full brightness.
                    renderFaceWithFaceInfo(poseStack, vertexConsumer, faceInfo, x1, y1, z1, x2, y2, z2,
                                          face.uv.u0, face.uv.v0, face.uv.u1, face.uv.v1,
                                          textureWidth, textureHeight, textureAtlasSprite,
                                          direction, light, overlay, r * brightness, g * brightness, b * brightness, a);
                }
            }
        }

        // Render single face with UV mapping and lighting
        // Also emits a slightly offset back-facing quad so the face is visible from both sides
        private void renderFaceWithFaceInfo(PoseStack poseStack, VertexConsumer vertexConsumer, FaceInfo faceInfo,
                                                float x1, float y1, float z1, float x2, float y2, float z2,
                                                float u0, float v0, float u1, float v1,
                                                int textureWidth, int textureHeight, TextureAtlasSprite textureAtlasSprite,
                                                Direction direction, int light, int overlay, float r, float g, float b, float a) {
            // Get the current pose matrix (includes all parent transformations)
            PoseStack.Pose pose = poseStack.last();

            // Use FaceInfo vertexInfos to compute positions based on fixed Direction orderings
            Vector3f v0Pos = selectPosition(faceInfo.getVertexInfo(0), x1, y1, z1, x2, y2, z2);
            Vector3f v1Pos = selectPosition(faceInfo.getVertexInfo(1), x1, y1, z1, x2, y2, z2);
            Vector3f v2Pos = selectPosition(faceInfo.getVertexInfo(2), x1, y1, z1, x2, y2, z2);
            Vector3f v3Pos = selectPosition(faceInfo.getVertexInfo(3), x1, y1, z1, x2, y2, z2);

            // Convert UV coordinates to 0-1 range
            float normalizedU0 = u0 / textureWidth;
            // UVs arrive in texture pixels. For example, u0 8 on a 64-wide texture becomes 0.125.
            // A zero texture size would give infinite or NaN coordinates.
            float normalizedV0 = v0 / textureHeight;
            float normalizedU1 = u1 / textureWidth;
            float normalizedV1 = v1 / textureHeight;

            // Map to actual texture atlas coordinates using TextureAtlasSprite; without one, keep the texture's own
            float u0Atlas = textureAtlasSprite != null ? textureAtlasSprite.getU(normalizedU0) : normalizedU0;
            // Without a sprite, the 0 to 1 values go out unchanged and address the whole bound
            // texture instead of an atlas region.
            float v0Atlas = textureAtlasSprite != null ? textureAtlasSprite.getV(normalizedV0) : normalizedV0;
            float u1Atlas = textureAtlasSprite != null ? textureAtlasSprite.getU(normalizedU1) : normalizedU1;
            float v1Atlas = textureAtlasSprite != null ? textureAtlasSprite.getV(normalizedV1) : normalizedV1;

            // Exact normal from Direction (consistent regardless of position)
            Vector3f faceNormal = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
            // Transform the normal by the current pose matrix to account for rotations
            faceNormal.mul(pose.normal());

            // The normal matrix can scale the vector when the pose is scaled, so it is brought
            // back to unit length.
            faceNormal.normalize();  // Ensure unit length after transformation

            // Render the main face as a quad (4 vertices)
            vertexConsumer.addVertex(pose.pose(), v0Pos.x, v0Pos.y, v0Pos.z).setColor(r, g, b, a).setUv(u0Atlas, v0Atlas).setOverlay(overlay).setLight(light).setNormal(faceNormal.x, faceNormal.y, faceNormal.z);
            // The corners pair with FaceInfo's vertex order as (u0,v0), (u0,v1), (u1,v1), (u1,v0).
            // Changing this order rotates or mirrors the texture on the face.
            vertexConsumer.addVertex(pose.pose(), v1Pos.x, v1Pos.y, v1Pos.z).setColor(r, g, b, a).setUv(u0Atlas, v1Atlas).setOverlay(overlay).setLight(light).setNormal(faceNormal.x, faceNormal.y, faceNormal.z);
            vertexConsumer.addVertex(pose.pose(), v2Pos.x, v2Pos.y, v2Pos.z).setColor(r, g, b, a).setUv(u1Atlas, v1Atlas).setOverlay(overlay).setLight(light).setNormal(faceNormal.x, faceNormal.y, faceNormal.z);
            vertexConsumer.addVertex(pose.pose(), v3Pos.x, v3Pos.y, v3Pos.z).setColor(r, g, b, a).setUv(u1Atlas, v0Atlas).setOverlay(overlay).setLight(light).setNormal(faceNormal.x, faceNormal.y, faceNormal.z);

            // Opposite quad, pushed slightly inward along the face normal
            float epsilon = 0.0005f;
            // Subtracting the step moves the copy toward the cube interior. On a north face (step
            // z -1), offsetZ is +0.0005. The gap keeps the two quads from depth-fighting, and
            // since it is added before the pose matrix, pose scaling scales it too.
            float offsetX = -epsilon * direction.getStepX();
            float offsetY = -epsilon * direction.getStepY();
            float offsetZ = -epsilon * direction.getStepZ();

            // Back face vertices (reversed order and opposite normal)
            vertexConsumer.addVertex(pose.pose(), v3Pos.x + offsetX, v3Pos.y + offsetY, v3Pos.z + offsetZ).setColor(r, g, b, a).setUv(u1Atlas, v0Atlas).setOverlay(overlay).setLight(light).setNormal(-faceNormal.x, -faceNormal.y, -faceNormal.z);
            vertexConsumer.addVertex(pose.pose(), v2Pos.x + offsetX, v2Pos.y + offsetY, v2Pos.z + offsetZ).setColor(r, g, b, a).setUv(u1Atlas, v1Atlas).setOverlay(overlay).setLight(light).setNormal(-faceNormal.x, -faceNormal.y, -faceNormal.z);
            vertexConsumer.addVertex(pose.pose(), v1Pos.x + offsetX, v1Pos.y + offsetY, v1Pos.z + offsetZ).setColor(r, g, b, a).setUv(u0Atlas, v1Atlas).setOverlay(overlay).setLight(light).setNormal(-faceNormal.x, -faceNormal.y, -faceNormal.z);
            vertexConsumer.addVertex(pose.pose(), v0Pos.x + offsetX, v0Pos.y + offsetY, v0Pos.z + offsetZ).setColor(r, g, b, a).setUv(u0Atlas, v0Atlas).setOverlay(overlay).setLight(light).setNormal(-faceNormal.x, -faceNormal.y, -faceNormal.z);
        }

    }
}
