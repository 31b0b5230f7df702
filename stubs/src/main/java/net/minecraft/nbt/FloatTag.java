// Stand-in for Minecraft 1.21.1: a float tag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float data) {
        super(data);
    }

    /**
     * Always allocates; the game reuses one 0.0F instance.
     */
    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public String getAsString() {
        return data + "f";
    }
}
