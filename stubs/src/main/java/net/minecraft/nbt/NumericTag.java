// Stand-in for Minecraft 1.21.1: base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected final Number data;

    protected NumericTag(Number data) {
        this.data = data;
    }

    /**
     * Float tags truncate here (-1.5f gives -1), unlike the game, which floors (-2).
     */
    public int getAsInt() {
        return data.intValue();
    }

    public long getAsLong() {
        return data.longValue();
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    public float getAsFloat() {
        return data.floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
