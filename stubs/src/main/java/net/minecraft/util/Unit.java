// Stand-in for Minecraft 1.21.1: the unit value.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
