/*
 * Carries an item stack from the client's decobench screen to the server. There, handle finds the
 * bench block entity behind the player's open menu and stores the stack as its pending craft.
 */
package com.zaldevan.decocraft.network.client;

import com.zaldevan.decocraft.common.containers.DecobenchScreenHandler;
import com.zaldevan.decocraft.common.tileentities.DecobenchTileEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CDecobenchClick(ItemStack itemStack) implements CustomPacketPayload {

    public static final Type<CDecobenchClick> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("decocraft_nature", "decobench_click")
    );

    /**
     * Uses RegistryFriendlyByteBuf rather than a plain ByteBuf because ItemStack.STREAM_CODEC
     * needs registry access to write items and their components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CDecobenchClick> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.STREAM_CODEC, CDecobenchClick::itemStack,
                    CDecobenchClick::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CDecobenchClick payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            AbstractContainerMenu screenHandler = player.containerMenu;
            // Payloads that arrive when the player has no decobench menu open, such as after the
            // screen closed, are dropped.
            if (!(screenHandler instanceof DecobenchScreenHandler decobench)) return;
            // The callback gets the bench's world and position from the menu. The block entity
            // check skips the update if that position no longer holds a decobench.
            decobench.getContext().execute((world, blockPos) -> {
                BlockEntity blockEntity = world.getBlockEntity(blockPos);
                if (blockEntity instanceof DecobenchTileEntity tileEntity) {
                    tileEntity.setPendingCrafting(payload.itemStack);
                }
            });
        });
    }
}
