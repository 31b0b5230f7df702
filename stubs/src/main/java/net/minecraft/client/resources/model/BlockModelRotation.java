// Stand-in for Minecraft 1.21.1: the blockstate variant rotations (x, y in steps of 90 degrees).
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public enum BlockModelRotation implements ModelState {
    X0_Y0(0, 0), X0_Y90(0, 90), X0_Y180(0, 180), X0_Y270(0, 270),
    X90_Y0(90, 0), X90_Y90(90, 90), X90_Y180(90, 180), X90_Y270(90, 270),
    X180_Y0(180, 0), X180_Y90(180, 90), X180_Y180(180, 180), X180_Y270(180, 270),
    X270_Y0(270, 0), X270_Y90(270, 90), X270_Y180(270, 180), X270_Y270(270, 270);

    private final int x;
    private final int y;
    private final Transformation transformation;

    BlockModelRotation(int x, int y) {
        this.x = x;
        this.y = y;
        // Blockstate rotations turn clockwise seen from +y / +x, i.e. negative angles about the axes.
        Quaternionf rotation = new Quaternionf().rotateYXZ((float) Math.toRadians(-y), (float) Math.toRadians(-x), 0f);
        this.transformation = new Transformation(new Matrix4f().rotation(rotation));
    }

    public static BlockModelRotation by(int x, int y) {
        int rx = Math.floorMod(x, 360);
        int ry = Math.floorMod(y, 360);
        for (BlockModelRotation r : values()) {
            if (r.x == rx && r.y == ry) {
                return r;
            }
        }
        // Angles off the 90-degree grid throw here; the game's lookup returns null for them
        // instead.
        throw new IllegalArgumentException("Invalid model rotation x=" + x + " y=" + y);
    }

    @Override
    public Transformation getRotation() {
        return transformation;
    }
}
