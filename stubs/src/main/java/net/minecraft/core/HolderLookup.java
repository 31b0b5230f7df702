// Stand-in for Minecraft 1.21.1: registry lookups; Provider is passed through saving and loading.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
