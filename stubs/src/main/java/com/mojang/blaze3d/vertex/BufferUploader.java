// Stand-in for Minecraft 1.21.1: BufferUploader; "drawing" records the mesh in DRAWN.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    // Host-only: every mesh drawn (Minecraft.renderFrame clears it at the start of each frame).
    public static final List<MeshData> DRAWN = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
