// Stand-in for Minecraft 1.21.1: the registry access of a level or server (a HolderLookup.Provider).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess.Frozen EMPTY = new RegistryAccess.Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
