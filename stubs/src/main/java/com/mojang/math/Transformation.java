// Stand-in for Minecraft 1.21.1: com.mojang.math.Transformation, an affine transform held as a joml matrix.
package com.mojang.math;

import org.joml.Matrix4f;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(null);

    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }
}
