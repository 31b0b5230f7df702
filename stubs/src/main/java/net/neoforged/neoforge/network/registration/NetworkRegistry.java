// Stand-in for NeoForge 21.1: the registered payloads, and delivery of a payload through a real netty buffer.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
            boolean toServer, boolean toClient) {
    }

    // Host-only: a payload that went through the network, as the receiver read it. serverPlayer is the sender (to
    // the server) or the addressee (to a client); receiver is the player whose side handled it, null when no
    // client plays that server player.
    public record Sent(boolean toServer, ServerPlayer serverPlayer, Player receiver, CustomPacketPayload payload) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();
    private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Registration(codec, handler, toServer, toClient));
    }

    // Host-only: the ids of the registered payloads.
    public static List<ResourceLocation> getPayloadIds() {
        return List.copyOf(PAYLOADS.keySet());
    }

    // Host-only: every payload sent so far, in order.
    public static List<Sent> getSent() {
        synchronized (SENT) {
            return List.copyOf(SENT);
        }
    }

    // Host-only: writes the payload with its codec into a netty buffer, reads it back and hands it to the
    // handler of the receiving side (when there is a receiver).
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toServer, ServerPlayer serverPlayer, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration registration = PAYLOADS.get(id);
        if (registration == null) {
            throw new UnsupportedOperationException("Attempted to send payload of unknown type " + id);
        }
        if (toServer ? !registration.toServer() : !registration.toClient()) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        StreamCodec codec = registration.codec();
        codec.encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than its codec read: " + buf.readableBytes() + " bytes extra");
        }
        buf.release();
        SENT.add(new Sent(toServer, serverPlayer, receiver, received));
        if (receiver != null) {
            ((IPayloadHandler) registration.handler()).handle(received, new Context(receiver));
        }
    }
}
