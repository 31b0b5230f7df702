/*
 * Sends one underlay placed at a block position to the client, flattened into its model id,
 * material id and facing. createPacket splits an UnderlayData into these four fields, and the
 * composite codec writes and reads them in declaration order. After handle moves the work to the
 * main thread, the client handler gets them back as separate arguments.
 */
package com.zaldevan.decocraft.network.server;

import com.zaldevan.decocraft.client.network.ClientPacketHandler;
import com.zaldevan.decocraft.common.underlay.UnderlayData;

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

public record SSyncUnderlayAdd(BlockPos pos, String modelId, String materialId, Direction facing) implements CustomPacketPayload {
    public static final Type<SSyncUnderlayAdd> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("decocraft_nature","sync_underlay_add"));
    
    /**
     * Each codec is paired with the accessor it encodes, and the final constructor reference
     * receives the decoded values in the same order as the record components.
     */
    public static final StreamCodec<FriendlyByteBuf, SSyncUnderlayAdd> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, SSyncUnderlayAdd::pos,
        StreamCodec.of((buf, str) -> buf.writeUtf(str), buf -> buf.readUtf()), SSyncUnderlayAdd::modelId,
        StreamCodec.of((buf, str) -> buf.writeUtf(str), buf -> buf.readUtf()), SSyncUnderlayAdd::materialId,
        Direction.STREAM_CODEC, SSyncUnderlayAdd::facing,
        SSyncUnderlayAdd::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static SSyncUnderlayAdd createPacket(BlockPos pos, UnderlayData data) {
        return new SSyncUnderlayAdd(pos, data.getModelId(), data.getMaterialId(), data.getFacing());
    }
    
    public static void handle(SSyncUnderlayAdd payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs only on a client install, where the client-only handleClient exists.
            if (FMLEnvironment.dist.isClient()) {
                handleClient(payload);
            }
        });
    }
    
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(SSyncUnderlayAdd payload) {
        ClientPacketHandler.handleSyncUnderlayAdd(payload.pos, payload.modelId, payload.materialId, payload.facing);
    }
}
