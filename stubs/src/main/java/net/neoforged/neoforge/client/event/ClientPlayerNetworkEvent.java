// Stand-in for NeoForge 21.1: ClientPlayerNetworkEvent; LoggingOut is fired on NeoForge.EVENT_BUS by Host.newWorld.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
