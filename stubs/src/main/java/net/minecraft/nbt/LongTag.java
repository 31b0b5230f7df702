// Stand-in for Minecraft 1.21.1: a long tag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long data) {
        super(data);
    }

    /**
     * Always allocates; the game caches -128 to 1024.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public String getAsString() {
        return data + "L";
    }
}
