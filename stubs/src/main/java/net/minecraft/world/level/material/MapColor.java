// Stand-in for Minecraft 1.21.1: a block's map colour.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor WATER = new MapColor(12, 4210943);
    public static final MapColor STONE = new MapColor(11, 7368816);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
