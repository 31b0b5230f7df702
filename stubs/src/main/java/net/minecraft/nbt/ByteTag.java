// Stand-in for Minecraft 1.21.1: a byte tag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte data) {
        super(data);
    }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(byte data) {
        // A fresh tag on each call; Minecraft hands out cached instances.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public String getAsString() {
        return data + "b";
    }
}
