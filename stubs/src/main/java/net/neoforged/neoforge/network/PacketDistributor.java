// Stand-in for NeoForge 21.1: sends payloads between the stand-in's client and server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Host;

public class PacketDistributor {
    // From the client to the server player it plays.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Host.serverPlayerOfClient();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no client player is connected");
        }
        NetworkRegistry.deliver(payload, true, sender, sender);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, true, sender, sender);
        }
    }

    // To the client playing this server player (handled only when the stand-in's client plays it).
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliver(payload, false, player, Host.clientPlayerOf(player));
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, false, player, Host.clientPlayerOf(player));
        }
    }
}
