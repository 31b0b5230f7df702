/*
 * Carries a whole map of underlay entries, each keyed by block position, from the server to the
 * client in one payload. The hand-written codec writes an entry count, then each entry's position,
 * model id, material id and facing, and decoding reads them back in that same order into a new
 * HashMap. On receipt, handle defers to the main thread and passes the rebuilt map to the client
 * handler.
 */
package com.zaldevan.decocraft.network.server;

import com.zaldevan.decocraft.client.network.ClientPacketHandler;
import com.zaldevan.decocraft.common.underlay.UnderlayData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SSyncAllUnderlays(Map<BlockPos, UnderlayData> underlays) implements CustomPacketPayload {
    /**
     * Network id of this payload; the add and remove payloads use other paths in the same
     * namespace, so each id stays distinct.
     */
    public static final Type<SSyncAllUnderlays> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("decocraft_nature","sync_all_underlays"));
    
    public static final StreamCodec<FriendlyByteBuf, SSyncAllUnderlays> STREAM_CODEC = new StreamCodec<FriendlyByteBuf, SSyncAllUnderlays>() {
        @Override
        public void encode( FriendlyByteBuf buf, SSyncAllUnderlays payload) {
            // The count goes first so decode knows how many entries to read; an empty map writes
            // just a zero and decodes to an empty map.
            buf.writeInt(payload.underlays.size());
            
            for (Map.Entry<BlockPos, UnderlayData> entry : payload.underlays.entrySet()) {
                BlockPos pos = entry.getKey();
                UnderlayData data = entry.getValue();
                
                // The field order here must match the reads in decode exactly, since the buffer
                // carries no field names.
                buf.writeBlockPos(pos);
                buf.writeUtf(data.getModelId());
                buf.writeUtf(data.getMaterialId());
                buf.writeEnum(data.getFacing());
            }
        }
        
        @Override
        public SSyncAllUnderlays decode( FriendlyByteBuf buf) {
            int count = buf.readInt();
            Map<BlockPos, UnderlayData> underlays = new HashMap<>();
            
            for (int i = 0; i < count; i++) {
                BlockPos pos = buf.readBlockPos();
                String modelId = buf.readUtf();
                String materialId = buf.readUtf();
                Direction facing = buf.readEnum(Direction.class);
                
                underlays.put(pos, new UnderlayData(modelId, materialId, facing));
            }
            
            return new SSyncAllUnderlays(underlays);
        }
    };
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Wraps the given map as is; the record stores the reference without copying it.
     */
    public static SSyncAllUnderlays createPacket(Map<BlockPos, UnderlayData> underlays) {
        return new SSyncAllUnderlays(underlays);
    }
    
    public static void handle(SSyncAllUnderlays payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The queued work runs on the main thread, and the side check keeps the client-only
            // handleClient from being called on a dedicated server.
            if (FMLEnvironment.dist.isClient()) {
                handleClient(payload);
            }
        });
    }
    
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SSyncAllUnderlays payload) {
        ClientPacketHandler.handleSyncAllUnderlays(payload.underlays);
    }
}
