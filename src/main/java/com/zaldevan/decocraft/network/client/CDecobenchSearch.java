/*
 * Sends the text typed in the decobench search box to the server, where handle passes it to search
 * on the player's open decobench menu.
 */
package com.zaldevan.decocraft.network.client;

import com.zaldevan.decocraft.common.containers.DecobenchScreenHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CDecobenchSearch(String searchText) implements CustomPacketPayload {

    public static final Type<CDecobenchSearch> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("decocraft_nature", "decobench_search")
    );

    /**
     * STRING_UTF8 writes the text as a length-prefixed UTF-8 string. An empty search box travels
     * as an empty string and reaches search as it is.
     */
    public static final StreamCodec<ByteBuf, CDecobenchSearch> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CDecobenchSearch::searchText,
            CDecobenchSearch::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CDecobenchSearch payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            AbstractContainerMenu screenHandler = player.containerMenu;
            // Search text that arrives after the player has left the decobench menu is ignored,
            // since the pattern match fails for any other menu type.
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;
            decobench.search(payload.searchText);
        });
    }
}
