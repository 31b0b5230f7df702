// Stand-in for Minecraft 1.21.1: the four corners of each block face, counter-clockwise seen from outside,
// starting at the corner that takes the texture's top-left (u0, v0).
package net.minecraft.client.renderer;

import net.minecraft.core.Direction;

public enum FaceInfo {
    // Seen from below, south up: top-left is south-west.
    DOWN(new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MAX_Z)),
    // Seen from above, north up: top-left is north-west.
    UP(new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MIN_Z)),
    // Seen from the north: east is on the left.
    NORTH(new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MIN_Z)),
    // Seen from the south: west is on the left.
    SOUTH(new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MAX_Z)),
    // Seen from the west: north is on the left.
    WEST(new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MIN_X, Constants.MIN_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MIN_X, Constants.MAX_Y, Constants.MAX_Z)),
    // Seen from the east: south is on the left.
    EAST(new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MAX_Z),
            new VertexInfo(Constants.MAX_X, Constants.MIN_Y, Constants.MIN_Z),
            new VertexInfo(Constants.MAX_X, Constants.MAX_Y, Constants.MIN_Z));

    private final VertexInfo[] infos;

    FaceInfo(VertexInfo... infos) {
        this.infos = infos;
    }

    public static FaceInfo fromFacing(Direction direction) {
        return switch (direction) {
            case DOWN -> DOWN;
            case UP -> UP;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
        };
    }

    public VertexInfo getVertexInfo(int index) {
        return infos[index];
    }

    // Which side of the box (its min or max) each coordinate comes from, as the side's direction index.
    public static final class Constants {
        public static final int MIN_Y = 0;
        public static final int MAX_Y = 1;
        public static final int MIN_Z = 2;
        public static final int MAX_Z = 3;
        public static final int MIN_X = 4;
        public static final int MAX_X = 5;

        private Constants() {
        }
    }

    public static class VertexInfo {
        public final int xFace;
        public final int yFace;
        public final int zFace;

        VertexInfo(int xFace, int yFace, int zFace) {
            this.xFace = xFace;
            this.yFace = yFace;
            this.zFace = zFace;
        }
    }
}
