// Stand-in for Minecraft 1.21.1: the data fixer kinds (the stand-in runs no data fixers).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    SAVED_DATA_COMMAND_STORAGE
}
