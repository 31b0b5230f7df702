package com.zaldevan.decocraft.models.bbmodel;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The reusable quaternion, matrix and vector are overwritten for every vertex, so one instance
 * must bake one quad at a time.
 */
public class BlockbenchBakery {
    private final Quaternion reusableQuaternion = new Quaternion();
    private final Matrix4 reusableMatrix = new Matrix4();
    private final Vector3 reusableVector = new Vector3();

    /**
     * Block centre in block units. The model-state rotation pivots around it.
     */
    private static final Vector3 MODEL_ROTATION_CENTER = new Vector3(0.5f, 0.5f, 0.5f);

    /**
     * A vertex on a MAX face takes the "to" coordinate on that axis, otherwise "from".
     */
    private static Vector3 selectPosition(FaceInfo.VertexInfo vertexInfo, float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
        float x = vertexInfo.xFace == FaceInfo.Constants.MAX_X ? toX : fromX;
        float y = vertexInfo.yFace == FaceInfo.Constants.MAX_Y ? toY : fromY;
        float z = vertexInfo.zFace == FaceInfo.Constants.MAX_Z ? toZ : fromZ;
        return new Vector3(x, y, z);
    }

    public BakedQuad bakeQuad(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting settings, BBModelParts.Locator rootNode, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, TextureAtlasSprite texture, Direction direc, Matrix4f modelTransform) {
        // Skip faces with a very small UV area
        float minUVArea = 0.1f;
        float uWidth = Math.abs(uvs.u1 - uvs.u0);
        float vHeight = Math.abs(uvs.v1 - uvs.v0);
        if (uWidth * vHeight < minUVArea) {
            return null;
        }

        // Calculate from- and to-vectors operating on 1/16 units
        // so it's ready to apply scaling transform operating on scale 1.0 units
        float fromX = (element.from.x - element.inflate) / 16f;
        float fromY = (element.from.y - element.inflate) / 16f;
        float fromZ = (element.from.z - element.inflate) / 16f;
        float toX = (element.to.x + element.inflate) / 16f;
        float toY = (element.to.y + element.inflate) / 16f;
        float toZ = (element.to.z + element.inflate) / 16f;


        // Calculate vertex data and their normal
        VertexData[] vertexData = makeVertexData(element, settings, rootNode, uvs, resolution, texture, direc, fromX, fromY, fromZ, toX, toY, toZ, modelTransform);
        // Facing comes from the transformed vertices, not from direc, so a rotated face reports
        // the side it ends up on.
        Direction direction = calculateFacing(vertexData);

        // The four vertices with x,y,z,color,u,v,light,normal data
        // Normals need to be packed as 0-255 bytes for x, y, and z axes (bits 0-7, 8-15, 16-23) of a single integer
        int[] vertices = new int[8 * 4];
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            vertices[offset] = Float.floatToRawIntBits(vertexData[i].x);
            vertices[offset + 1] = Float.floatToRawIntBits(vertexData[i].y);
            vertices[offset + 2] = Float.floatToRawIntBits(vertexData[i].z);
            // All four bytes at 255: opaque white, leaving the texture colours unchanged.
            vertices[offset + 3] = 0xFFFFFFFF;
            vertices[offset + 4] = Float.floatToRawIntBits(vertexData[i].u);
            vertices[offset + 5] = Float.floatToRawIntBits(vertexData[i].v);
            vertices[offset + 6] = 0; // Lightmap coordinates
            vertices[offset + 7] = packNormal(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }

        // A tint index of -1 means the quad is never tinted.
        return new BakedQuad(vertices, -1, direction, texture, element.shade);
    }

    private int packNormal(float x, float y, float z) {
        // Each component is scaled to ±127 and kept as one signed byte; for example, -1 gives
        // -127, stored as 0x81.
        int nx = ((int) (x * 127)) & 0xFF;
        int ny = ((int) (y * 127)) & 0xFF;
        int nz = ((int) (z * 127)) & 0xFF;
        return nx | (ny << 8) | (nz << 16);
    }

    private static class VertexData {
        float x, y, z;
        float u, v;
    }

    private VertexData[] makeVertexData(BBModelParts.Element element, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.Locator rootNode, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, TextureAtlasSprite texture, Direction direction, float fromX, float fromY, float fromZ, float toX, float toY, float toZ, Matrix4f transformationMatrix) {
        VertexData [] vertexData = new VertexData[4];
        for (int i = 0 ; i < 4 ; ++i) {
            vertexData[i] = new VertexData();
        }
        // Bake each of the four vertices of the face
        for (int i = 0; i < 4; ++i) {
            bakeVertex(vertexData, i, rootNode, direction, setting, uvs, resolution, fromX, fromY, fromZ, toX, toY, toZ, texture, transformationMatrix, element);
        }
        return vertexData;
    }

    private void bakeVertex(VertexData[] vertexData, int index, BBModelParts.Locator rootNode, Direction direction, BlockbenchLoader.BlockbenchSetting setting, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution, float fromX, float fromY, float fromZ, float toX, float toY, float toZ, TextureAtlasSprite texture, Matrix4f transformationMatrix, BBModelParts.Element element) {
        // FaceInfo gives the four corners of this face in a fixed winding order, which the UV
        // order in fillVertex follows.
        FaceInfo.VertexInfo vertexInfo = FaceInfo.fromFacing(direction).getVertexInfo(index);
        Vector3 pos = selectPosition(vertexInfo, fromX, fromY, fromZ, toX, toY, toZ);

        // Apply rotation around the element's own origin (Blockbench element rotation)
        applyElementRotation(pos, element);

        // Apply scale transform
        applyTransform(pos, reusableMatrix.setToScaling(setting.scale, setting.scale, setting.scale));

        // Center the vertex coordinate around the center of x and z (so that the block is one block to x-axis, one block to z-axis and end up at ground level zero)
        applyTransform(pos, reusableMatrix.setToTranslation(0.5f, 0.0f, 0.5f));

        // Let the root bone act as a pivot for rotation, and switch coordinate system for global translation to where it's plopped down (being origin of block)
        if (rootNode != null && rootNode.position != null) {
            // Locator position is in Blockbench units, so it is divided by 16 to match pos.
            applyTransform(pos, reusableMatrix.setToTranslation(-rootNode.position.x / 16, -rootNode.position.y / 16, -rootNode.position.z / 16));
        }

        // Model rotation is applied last, after all translations
        applyModelRotation(pos, MODEL_ROTATION_CENTER, transformationMatrix);
        fillVertex(vertexData, index, setting, pos, texture, uvs, resolution);
    }

    private void fillVertex(VertexData[] vertexData, int index, BlockbenchLoader.BlockbenchSetting setting, Vector3 pos, TextureAtlasSprite texture, BBModelParts.UVCoordinate uvs, BBModelParts.Resolution resolution) {
        // Stays -1 only for an index outside 0 to 3, which makeVertexData never passes.
        float u = -1, v = -1;

        // Vertex UV order: u0/v0, u0/v1, u1/v1, u1/v0; flipV swaps v0 and v1
        if (!setting.flipV) {
            switch (index) {
                case 0: u = uvs.u0; v = uvs.v0;
                    break;
                case 1: u = uvs.u0; v = uvs.v1;
                    break;
                case 2: u = uvs.u1; v = uvs.v1;
                    break;
                case 3: u = uvs.u1; v = uvs.v0;
                    break;
            }
        } else {
            switch (index) {
                case 0: u = uvs.u0; v = uvs.v1;
                    break;
                case 1: u = uvs.u0; v = uvs.v0;
                    break;
                case 2: u = uvs.u1; v = uvs.v0;
                    break;
                case 3: u = uvs.u1; v = uvs.v1;
                    break;
            }
        }

        vertexData[index].x = pos.x;
        vertexData[index].y = pos.y;
        vertexData[index].z = pos.z;

        // Example: u 8 on a 16 pixel wide texture gives 0.5. getU and getV then map that into the
        // sprite's region of the atlas.
        float normalizedU = u / resolution.width;
        float normalizedV = v / resolution.height;

        vertexData[index].u = texture.getU(normalizedU);
        vertexData[index].v = texture.getV(normalizedV);
    }

    /**
     * Treats pos as a point with w = 1, so the matrix translation column applies and its bottom
     * row is ignored. The old components are copied first because pos is overwritten in place.
     */
    private void applyTransform(Vector3 pos, Matrix4 trans) {
        // Manually apply translation without touching internal temps, so that strange issues won't arise
        final float vX = pos.x;
        final float vY = pos.y;
        final float vZ = pos.z;
        final float vW = 1f;
        pos.x = trans.val[Matrix4.M00] * vX + trans.val[Matrix4.M01] * vY + trans.val[Matrix4.M02] * vZ + trans.val[Matrix4.M03] * vW;
        pos.y = trans.val[Matrix4.M10] * vX + trans.val[Matrix4.M11] * vY + trans.val[Matrix4.M12] * vZ + trans.val[Matrix4.M13] * vW;
        pos.z = trans.val[Matrix4.M20] * vX + trans.val[Matrix4.M21] * vY + trans.val[Matrix4.M22] * vZ + trans.val[Matrix4.M23] * vW;
    }

    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4 mat4) {
        // Move vector to center around origin
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        // Move vector back to original starting position
        pos.set(
                delta.x + origin.x,
                delta.y + origin.y,
                delta.z + origin.z
        );
    }

    private void rotateVertexBy(Vector3 pos, Vector3 origin, Matrix4f mat4) {
        // With w = 1, any translation in the model-state matrix is applied as well as its
        // rotation.
        Vector4f delta = new Vector4f(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z, 1);
        delta.mul(mat4);
        pos.set(
                delta.x + origin.x,
                delta.y + origin.y,
                delta.z + origin.z
        );
    }

    /**
     * Rotates about the element's origin first, then about each parent's origin outward, with X,
     * then Y, then Z at every level. The libGDX quaternion takes the angles in degrees, and zero
     * angles are skipped.
     */
    private void applyElementRotation(Vector3 pos, BBModelParts.Element element) {
        // Use element's own origin and rotation for rotation
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;

        BBModelParts.OutlinerGroup parent = element.parent;

        // Iterate through parent hierarchy and apply their rotation
        // Starts with the element itself and walks up to the root group
        while (true) {
            // Origins are in Blockbench units; dividing by 16 matches the block units of pos.
            reusableVector.set(origin.x / 16, origin.y / 16, origin.z / 16);

            if (rotation.x != 0) {
                reusableQuaternion.set(Vector3.X, rotation.x);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }
            if (rotation.y != 0) {
                reusableQuaternion.set(Vector3.Y, rotation.y);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }
            if (rotation.z != 0) {
                reusableQuaternion.set(Vector3.Z, rotation.z);
                reusableMatrix.set(reusableQuaternion);
                rotateVertexBy(pos, reusableVector, reusableMatrix);
            }

            if (parent == null)
                break;

            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }

    private void applyModelRotation(Vector3 pos, Vector3 center, Matrix4f transformationMatrix) {
        // Handle normal model rotation (by "vanilla" model rotation system)
        Matrix4f identity = new Matrix4f();
        // The identity matrix is skipped because it would leave pos unchanged.
        if (!transformationMatrix.equals(identity)) {
            // Rotate around the model's center
            rotateVertexBy(pos, center, transformationMatrix);
        }
    }

    // Method for calculating normals by using the first three vertices (three vectors making two cross products) for a quad
    // Chooses the axis-aligned direction with the largest positive dot product against the normal
    private Direction calculateFacing(VertexData[] vertexData) {
        Vector3 pos1 = new Vector3(vertexData[0].x, vertexData[0].y, vertexData[0].z);
        Vector3 pos2 = new Vector3(vertexData[1].x, vertexData[1].y, vertexData[1].z);
        Vector3 pos3 = new Vector3(vertexData[2].x, vertexData[2].y, vertexData[2].z);

        Vector3 delta1 = pos1.cpy(); delta1.sub(pos2);
        Vector3 delta2 = pos3.cpy(); delta2.sub(pos2);
        Vector3 cross = delta2.cpy(); cross.crs(delta1);
        cross.nor();

        Direction direction = null;
        float bestDot = 0f;

        for (Direction direc : Direction.values()) {
            Vector3 normal = new Vector3(direc.getStepX(), direc.getStepY(), direc.getStepZ());
            float dot = cross.dot(normal);
            if (dot >= 0 && dot > bestDot) {
                bestDot = dot;
                direction = direc;
            }
        }

        // Use UP as default if nothing was found (shouldn't happen for valid quads)
        return direction == null ? Direction.UP : direction;
    }
}
