/*
 * Tells the server which decobench tab the client picked, along with a scroll offset. handle
 * applies both through selectTab on the player's open decobench menu.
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

public record CDecobenchSelectTab(String tabName, float scrollOffset) implements CustomPacketPayload {

    public static final Type<CDecobenchSelectTab> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("decocraft_nature", "decobench_select_tab")
    );

    /**
     * composite writes the fields in the listed order, tab name then offset, and reads them back
     * in that order into the record constructor. Both lists must therefore stay aligned with the
     * constructor's parameters.
     */
    public static final StreamCodec<ByteBuf, CDecobenchSelectTab> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CDecobenchSelectTab::tabName,
            ByteBufCodecs.FLOAT, CDecobenchSelectTab::scrollOffset,
            CDecobenchSelectTab::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CDecobenchSelectTab payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            AbstractContainerMenu screenHandler = player.containerMenu;
            // Both values go to the menu in a single call. If no decobench menu is open, neither
            // is applied.
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;
            decobench.selectTab(payload.tabName, payload.scrollOffset);
        });
    }
}
