/*
 * Registers the mod's custom network payloads with NeoForge and offers two send wrappers. register
 * creates one registrar under the decocraft_nature namespace and passes it to two helpers. One
 * binds six client-to-server payloads, each to its type id, stream codec and static handle method.
 * The other binds three server-to-client payloads the same way. Once these are registered,
 * sendToServer and sendToPlayer hand any of these payloads to NeoForge's PacketDistributor, which
 * picks the codec by the payload's type.
 */
package com.zaldevan.decocraft.network;

import com.zaldevan.decocraft.network.client.CDecobenchClick;
import com.zaldevan.decocraft.network.client.CDecobenchCraft;
import com.zaldevan.decocraft.network.client.CDecobenchScroll;
import com.zaldevan.decocraft.network.client.CDecobenchSearch;
import com.zaldevan.decocraft.network.client.CDecobenchSelectTab;
import com.zaldevan.decocraft.network.client.CDecomposerCraft;
import com.zaldevan.decocraft.network.server.SSyncAllUnderlays;
import com.zaldevan.decocraft.network.server.SSyncUnderlayAdd;
import com.zaldevan.decocraft.network.server.SSyncUnderlayRemove;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Central registration and send helpers.
 */
public class DecocraftPacketHandler {

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this registrar, so all of them carry version "1.0".
        // optional() lets a connection go ahead even when the other side has not registered these
        // payloads.
        final PayloadRegistrar registrar = event.registrar("decocraft_nature").versioned("1.0").optional();

        registerClientToServer(registrar);
        registerServerToClient(registrar);
    }

    private static void registerClientToServer(PayloadRegistrar registrar) {
        // playToServer binds payloads that clients send during the play phase. Each binding pairs
        // a type id with the codec that reads its bytes and the handler that receives the decoded
        // record.
        registrar.playToServer(
                CDecobenchClick.TYPE,
                CDecobenchClick.STREAM_CODEC,
                (payload, context) -> CDecobenchClick.handle(payload, context)
        );
        registrar.playToServer(
                CDecobenchCraft.TYPE,
                CDecobenchCraft.STREAM_CODEC,
                (payload, context) -> CDecobenchCraft.handle(payload, context)
        );
        registrar.playToServer(
                CDecobenchScroll.TYPE,
                CDecobenchScroll.STREAM_CODEC,
                (payload, context) -> CDecobenchScroll.handle(payload, context)
        );
        registrar.playToServer(
                CDecobenchSearch.TYPE,
                CDecobenchSearch.STREAM_CODEC,
                (payload, context) -> CDecobenchSearch.handle(payload, context)
        );
        registrar.playToServer(
                CDecobenchSelectTab.TYPE,
                CDecobenchSelectTab.STREAM_CODEC,
                (payload, context) -> CDecobenchSelectTab.handle(payload, context)
        );
        registrar.playToServer(
                CDecomposerCraft.TYPE,
                CDecomposerCraft.STREAM_CODEC,
                (payload, context) -> CDecomposerCraft.handle(payload, context)
        );
    }

    private static void registerServerToClient(PayloadRegistrar registrar) {
        // playToClient registrations decode and handle on the client, so these three payloads can
        // only be sent from the server, for example through sendToPlayer.
        registrar.playToClient(
                SSyncUnderlayAdd.TYPE,
                SSyncUnderlayAdd.STREAM_CODEC,
                (payload, context) -> SSyncUnderlayAdd.handle(payload, context)
        );
        registrar.playToClient(
                SSyncUnderlayRemove.TYPE,
                SSyncUnderlayRemove.STREAM_CODEC,
                (payload, context) -> SSyncUnderlayRemove.handle(payload, context)
        );
        registrar.playToClient(
                SSyncAllUnderlays.TYPE,
                SSyncAllUnderlays.STREAM_CODEC,
                (payload, context) -> SSyncAllUnderlays.handle(payload, context)
        );
    }

    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * PacketDistributor takes the player first, so this wrapper only reorders the arguments to
     * match the payload-first style of sendToServer.
     */
    public static <T extends CustomPacketPayload> void sendToPlayer(T payload, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
