package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.network.server.SSyncUnderlayRemove;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class UnderlayEvents {
    public static void register() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            return handleUnderlayBreak(player, world, hand, pos, direction);
        });
    }

    // Removes an underlay at the attacked block or the adjacent one on the attacked face.
    private static class_1269 handleUnderlayBreak(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        UnderlayManager manager = UnderlayManager.get(world);

        class_2338[] positionsToCheck = {pos, pos.method_10093(direction)};

        for (class_2338 checkPos : positionsToCheck) {
            if (manager.hasUnderlay(checkPos)) {
                UnderlayData data = manager.getUnderlay(checkPos);
                manager.removeUnderlay(checkPos);

                if (!world.field_9236) {
                    world.method_8396(null, checkPos, class_3417.field_14983, class_3419.field_15245, 1.0f, 1.0f);
                    if (player != null && !player.method_7337()) {
                        String materialId = data.getMaterialId();
                        if (materialId != null && !materialId.isEmpty()) {
                            class_2248 block = ModuleBlocks.DECOBLOCKS.get(materialId);
                            if (block != null) {
                                class_1799 dropStack = new class_1799(block.method_8389());
                                class_1542 itemEntity = new class_1542(world, checkPos.method_10263() + 0.5, checkPos.method_10264() + 0.5, checkPos.method_10260() + 0.5, dropStack);
                                world.method_8649(itemEntity);
                            }
                        }
                    }

                    if (world instanceof class_3218 serverWorld) {
                        SSyncUnderlayRemove packet = SSyncUnderlayRemove.createPacket(checkPos);

                        for (class_3222 serverPlayer : serverWorld.method_18456()) {
                            ServerPlayNetworking.send(serverPlayer, packet);
                        }
                    }
                }

                return class_1269.field_5812;
            }
        }

        return class_1269.field_5811;
    }
}
