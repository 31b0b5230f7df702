/*
 * Turns a model's cube elements into four collision shapes, one per entry of TRANSFORM. parse
 * finds an optional locator named root_node. For each direction it runs every element with faces
 * through getHitBox, which maps the element's from and to corners into block units and rotates
 * them about the block centre. It then grows one axis-aligned box over all the results. Any axis
 * thinner than MIN_THICKNESS is widened evenly on both sides before Shapes.box builds the shape,
 * so each returned shape is a single box around the whole model.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.util.Objects;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BBHitBox {
    private static final double MIN_THICKNESS = 0.0625; // 矫正厚度小于 1/16 时的误差

    /**
     * Index 0 is the identity. In every matrix the Y row and column match the identity, so only X
     * and Z are turned. parse uses index dir to fill shapeDir[dir].
     */
    private static final Matrix4[] TRANSFORM = { // 无扩充包围盒的旋转矩阵
        new Matrix4(new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
        }),
        new Matrix4(new float[] {
            -1.0f, 0.0f, 8.742278e-08f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            -8.742278e-08f, 0.0f, -1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
        }),
        new Matrix4(new float[] {
            5.9604645e-08f, 0.0f, 0.99999994f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            -0.99999994f, 0.0f, 5.9604645e-08f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
        }),
        new Matrix4(new float[] {
            5.9604645e-08f, 0.0f, -0.99999994f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.99999994f, 0.0f, 5.9604645e-08f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
        })
    };
    /**
     * The block centre in block units; the direction rotation pivots here rather than at the block
     * corner.
     */
    private static final Vector3 HALF = new Vector3(0.5f, 0.5f, 0.5f);

    public static VoxelShape[] parse(float scale, BBModel model) {
        // 寻找位置锚点
        BBModelParts.Locator rootNode = null;
        // The loop does not stop at the first match, so if several locators are named root_node in
        // any letter case, the last one in element order is used.
        for (final var elementBase : model.elements)
            if (elementBase instanceof final BBModelParts.Locator locator &&
                Objects.equals(locator.name.toLowerCase(), "root_node"))
                rootNode = locator;
        final VoxelShape[] shapeDir = new VoxelShape[4];
        for (int dir = 0; dir < 4; dir++) {
            // 计算包围盒
            final var boundingBox = new Double[] {
                Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE
            };
            for (final var elementBase : model.elements)
                if (elementBase instanceof final BBModelParts.Element element && element.faces != null) {
                    final var bounds = getHitBox(element, rootNode, scale, TRANSFORM[dir]);
                    boundingBox[0] = Math.min(bounds.minX, boundingBox[0]);
                    boundingBox[1] = Math.min(bounds.minY, boundingBox[1]);
                    boundingBox[2] = Math.min(bounds.minZ, boundingBox[2]);
                    boundingBox[3] = Math.max(bounds.maxX, boundingBox[3]);
                    boundingBox[4] = Math.max(bounds.maxY, boundingBox[4]);
                    boundingBox[5] = Math.max(bounds.maxZ, boundingBox[5]);
                }
            // 矫正误差
            double xSize = boundingBox[3] - boundingBox[0];
            double ySize = boundingBox[4] - boundingBox[1];
            double zSize = boundingBox[5] - boundingBox[2];
            if (xSize < MIN_THICKNESS) {
                double expand = (MIN_THICKNESS - xSize) / 2.0;
                boundingBox[0] -= expand;
                boundingBox[3] += expand;
            }
            if (ySize < MIN_THICKNESS) {
                double expand = (MIN_THICKNESS - ySize) / 2.0;
                boundingBox[1] -= expand;
                boundingBox[4] += expand;
            }
            if (zSize < MIN_THICKNESS) {
                double expand = (MIN_THICKNESS - zSize) / 2.0;
                boundingBox[2] -= expand;
                boundingBox[5] += expand;
            }
            // 生成包围盒
            shapeDir[dir] = Shapes.box(boundingBox[0], boundingBox[1], boundingBox[2],
                                       boundingBox[3], boundingBox[4], boundingBox[5]);
        }
        return shapeDir;
    }

    /**
     * Order matters. Coordinates are divided by 16 into block units, then the element and
     * parent-group rotations are applied. Next the points are scaled about the origin and shifted
     * by 0.5 on X and Z. If there is a root locator, they are shifted back by its position. Last,
     * they are rotated about HALF by the direction matrix. Example with scale 2 and no rotation or
     * locator: a to.x of 16 becomes 1, then 2, then 2.5. Only the from and to corners are
     * transformed, and the box is their per-axis min and max.
     */
    private static AABB getHitBox(final BBModelParts.Element element, final BBModelParts.Locator rootNode,
                                  final float scale, final Matrix4 transform) {
        Vector3 from = new Vector3(element.from.x / 16.0f, element.from.y / 16.0f, element.from.z / 16.0f);
        Vector3 to = new Vector3(element.to.x / 16.0f, element.to.y / 16.0f, element.to.z / 16.0f);
        applyElementRotation(from, element);
        applyElementRotation(to, element);
        final var mat4 = new Matrix4();
        mat4.setToScaling(scale, scale, scale);
        applyTransform(from, mat4);
        applyTransform(to, mat4);
        mat4.setToTranslation(0.5f, 0.0f, 0.5f);
        applyTransform(from, mat4);
        applyTransform(to, mat4);
        if (rootNode != null && rootNode.position != null) {
            mat4.setToTranslation(-rootNode.position.x / 16.0f, -rootNode.position.y / 16.0f, -rootNode.position.z / 16.0f);
            applyTransform(from, mat4);
            applyTransform(to, mat4);
        }
        rotateVertexBy(from, HALF, transform);
        rotateVertexBy(to, HALF, transform);
        return new AABB(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z),
                        Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
    }

    /**
     * Multiplies by the upper three rows with w taken as 1, so the translation column is added and
     * the bottom row is ignored.
     */
    private static void applyTransform(Vector3 pos, final Matrix4 trans) {
        pos.set(
            trans.val[Matrix4.M00] * pos.x + trans.val[Matrix4.M01] * pos.y + trans.val[Matrix4.M02] * pos.z + trans.val[Matrix4.M03] * 1,
            trans.val[Matrix4.M10] * pos.x + trans.val[Matrix4.M11] * pos.y + trans.val[Matrix4.M12] * pos.z + trans.val[Matrix4.M13] * 1,
            trans.val[Matrix4.M20] * pos.x + trans.val[Matrix4.M21] * pos.y + trans.val[Matrix4.M22] * pos.z + trans.val[Matrix4.M23] * 1
        );
    }

    /**
     * Rotates about origin by moving the point so that origin sits at zero, transforming it, then
     * moving it back; any translation in mat4 would also be added.
     */
    private static void rotateVertexBy(final Vector3 pos, final Vector3 origin, final Matrix4 mat4) {
        Vector3 delta = new Vector3(pos.x - origin.x, pos.y - origin.y, pos.z - origin.z);
        applyTransform(delta, mat4);
        pos.set(delta.x + origin.x, delta.y + origin.y, delta.z + origin.z);
    }

    /**
     * Applies the element's X, Y, then Z rotations about its origin. It then repeats with each
     * enclosing group's origin and rotation, working outward until a group has no parent. Origins
     * are divided by 16 to match the block-unit point. Each angle goes to Quaternion.set as
     * degrees, and zero angles are skipped.
     */
    private static void applyElementRotation(Vector3 pos, final BBModelParts.Element element) {
        Vector3 origin = new Vector3(element.origin.x, element.origin.y, element.origin.z);
        Vector3 rotation = element.rotation;
        BBModelParts.OutlinerGroup parent = element.parent;
        Quaternion quaternion = new Quaternion();
        while (true) {
            if (rotation.x != 0.0f) {
                quaternion.set(Vector3.X, rotation.x);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }
            if (rotation.y != 0.0f) {
                quaternion.set(Vector3.Y, rotation.y);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }
            if (rotation.z != 0.0f) {
                quaternion.set(Vector3.Z, rotation.z);
                rotateVertexBy(pos, new Vector3(origin.x / 16.0f, origin.y / 16.0f, origin.z / 16.0f), new Matrix4(quaternion));
            }
            if (parent == null) return;
            origin = parent.origin;
            rotation = parent.rotation;
            parent = parent.parent;
        }
    }
}
