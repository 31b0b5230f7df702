// Stand-in for Minecraft 1.21.1: a double x/y/z position.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
