// Stand-in for Minecraft 1.21.1: a vanilla packet for a listener type.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
