// Stand-in for Minecraft 1.21.1: base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract float getAsFloat();

    @Override
    public String toString() {
        return getAsString();
    }
}
