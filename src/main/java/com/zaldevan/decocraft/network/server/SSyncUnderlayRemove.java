/*
 * Tells the client to drop the underlay at one block position; the payload carries nothing but
 * that position. The codec encodes it with the standard block position codec, and handle queues
 * the removal onto the main thread before handing it to the client handler.
 */
package com.zaldevan.decocraft.network.server;

import com.zaldevan.decocraft.client.network.ClientPacketHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SSyncUnderlayRemove(BlockPos pos) implements CustomPacketPayload {
    /**
     * Uses a different path from the full-sync and add payloads so the three can be told apart.
     */
    public static final Type<SSyncUnderlayRemove> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("decocraft_nature","sync_underlay_remove"));
    
    public static final StreamCodec<FriendlyByteBuf, SSyncUnderlayRemove> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, SSyncUnderlayRemove::pos,
        SSyncUnderlayRemove::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static SSyncUnderlayRemove createPacket(BlockPos pos) {
        return new SSyncUnderlayRemove(pos);
    }
    
    public static void handle(SSyncUnderlayRemove payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The physical-side check means nothing happens when this runs on a dedicated server;
            // only a client reaches handleClient.
            if (FMLEnvironment.dist.isClient()) {
                handleClient(payload);
            }
        });
    }
    
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SSyncUnderlayRemove payload) {
        ClientPacketHandler.handleSyncUnderlayRemove(payload.pos);
    }
}
