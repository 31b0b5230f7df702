// Stand-in for Minecraft 1.21.1: an int tag.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int data) {
        super(data);
    }

    /**
     * Always allocates; the game caches -128 to 1024.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public String getAsString() {
        return data + "";
    }
}
