// Stand-in for Minecraft 1.21.1: VertexConsumer, the vertex sink renderers write into.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }

    // Writes the quad's four vertices (8 ints each: x, y, z, colour, u, v, light, normal) through the pose.
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay) {
        int[] data = quad.getVertices();
        Direction dir = quad.getDirection();
        // The direction goes only through the normal matrix and is not renormalised, unlike
        // Minecraft's Pose.transformNormal, which normalises once a non-uniform scale has made
        // normals untrusted; after scale(2, 1, 1) this normal can differ from unit length.
        Vector3f normal = pose.normal().transform(dir.getStepX(), dir.getStepY(), dir.getStepZ(), new Vector3f());
        for (int i = 0; i < data.length / 8; i++) {
            int o = i * 8;
            addVertex(pose.pose(), Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]),
                    Float.intBitsToFloat(data[o + 2]));
            setColor(red, green, blue, alpha);
            setUv(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]));
            setOverlay(packedOverlay);
            setLight(packedLight);
            setNormal(normal.x(), normal.y(), normal.z());
        }
    }
}
