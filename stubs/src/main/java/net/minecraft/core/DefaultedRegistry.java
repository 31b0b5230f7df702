// Stand-in for Minecraft 1.21.1: a registry answering its default entry for unknown ids.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
