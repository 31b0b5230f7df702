// Stand-in for Minecraft 1.21.1: MeshData, a built buffer; here the recorded vertices.
package com.mojang.blaze3d.vertex;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

public class MeshData implements AutoCloseable {
    private final List<BufferBuilder.Vertex> vertices;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    // Host-only: the render type that drew it (null when drawn straight through BufferUploader).
    public RenderType renderType;

    MeshData(List<BufferBuilder.Vertex> vertices, VertexFormat.Mode mode, VertexFormat format) {
        this.vertices = List.copyOf(vertices);
        this.mode = mode;
        this.format = format;
    }

    // Host-only accessors.
    public List<BufferBuilder.Vertex> vertices() {
        return vertices;
    }

    @Override
    public void close() {
    }
}
