// Stand-in for Minecraft 1.21.1: VertexFormat, named only (vertices are kept as records, not bytes).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        DEBUG_LINES,
        QUADS
    }
}
