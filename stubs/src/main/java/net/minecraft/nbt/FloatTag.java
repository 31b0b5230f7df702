// Stand-in for Minecraft 1.21.1: a float tag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public int getAsInt() {
        return (int) data;
    }

    @Override
    public byte getAsByte() {
        return (byte) data;
    }

    @Override
    public float getAsFloat() {
        return (float) data;
    }

    @Override
    public String getAsString() {
        return data + "f";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }
}
