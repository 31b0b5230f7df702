/*
 * Mod entry point that runs the module, packet and event registrations, then adds two server
 * hooks: after a death respawn it moves the player beside a remembered DecoBedBlock, and on join
 * it sends that player every underlay in their level. Bed positions sit in a static per-player map
 * filled by setDecoBedSpawnPoint and read by the respawn hook. Client setup runs last, and only in
 * a client environment.
 */
package com.zaldevan.decocraft;

import com.zaldevan.decocraft.client.ClientHandler;
import com.zaldevan.decocraft.common.DecoBedSleepHandler;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleEntities;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.common.ModuleScreenHandlers;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.UnderlayEvents;
import com.zaldevan.decocraft.common.blocks.DecoBedBlock;
import com.zaldevan.decocraft.common.groups.GroupSelector;
import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.server.SSyncAllUnderlays;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decofabric implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("decocraft_nature");

    /**
     * One bed per player UUID; an entry survives its use and is only dropped when a respawn finds
     * no DecoBedBlock at that position.
     */
    private static final Map<UUID, class_2338> DECOCRAFT_SPAWN_POINTS = new HashMap<>();

    @Override
    public void onInitialize() {
        ModuleBlocks.initialize();
        ModuleItems.initialize();
        GroupSelector.onCreativeModeTabRegister();
        ModuleEntities.initialize();
        ModuleTileEntities.initialize();
        ModuleSounds.initialize();
        ModuleParticleTypes.initialize();
        ModuleScreenHandlers.initialize();

        DecocraftPacketHandler.registerServerReceivers();
        DecoBedSleepHandler.register();
        UnderlayEvents.register();

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Respawns where alive is true are left alone; only a respawn after death consults the
            // stored bed.
            if (!alive) {
                handleDecoBedRespawn(newPlayer);
            }
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            class_3218 world = player.method_51469();
            UnderlayManager manager = UnderlayManager.get(world);
            // An empty map sends nothing, so a player joining a level with no underlays gets no
            // packet.
            Map<class_2338, UnderlayData> underlays = manager.getAllUnderlays();
            if (!underlays.isEmpty()) {
                SSyncAllUnderlays packet = SSyncAllUnderlays.createPacket(underlays);
                ServerPlayNetworking.send(player, packet);
            }
        });

        // This check keeps initializeClient, and with it ClientHandler, from running on a
        // dedicated server.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            initializeClient();
        }
    }

    @Environment(EnvType.CLIENT)
    private void initializeClient() {
        ClientHandler.setup();
    }

    private static void handleDecoBedRespawn(class_3222 player) {
        UUID playerId = player.method_5667();
        // No entry means the vanilla respawn stands.
        class_2338 decoBedPos = DECOCRAFT_SPAWN_POINTS.get(playerId);

        if (decoBedPos != null) {
            class_1937 world = player.method_51469();
            class_2248 block = world.method_8320(decoBedPos).method_26204();

            // The bed is checked at respawn time, so a bed broken or replaced since it was set
            // clears the stored point instead of moving the player.
            if (block instanceof DecoBedBlock) {
                class_243 respawnPos = findSafeRespawnPosition(world, decoBedPos);
                if (respawnPos != null) {
                    // world came from method_51469, whose result the join hook holds as
                    // class_3218, so this cast only undoes the widening to class_1937.
                    player.method_14251((class_3218) world,
                            respawnPos.field_1352,
                            respawnPos.field_1351,
                            respawnPos.field_1350,
                            player.method_36454(),
                            player.method_36455());
                    player.method_18799(class_243.field_1353);
                    player.field_6017 = 0;
                }
            } else {
                DECOCRAFT_SPAWN_POINTS.remove(playerId);
            }
        }
    }

    public static void setDecoBedSpawnPoint(UUID playerId, class_2338 bedPos) {
        DECOCRAFT_SPAWN_POINTS.put(playerId, bedPos);
    }

    // Tries the spots above and around the bed; falls back to directly above it.
    private static class_243 findSafeRespawnPosition(class_1937 world, class_2338 bedPos) {
        // Order decides the winner: the spot above the bed, then the four neighbour columns from
        // method_10095, method_10072, method_10078 and method_10067, then two blocks up.
        class_243[] positions = {
                class_243.method_24955(bedPos.method_10084()),
                class_243.method_24955(bedPos.method_10095().method_10084()),
                class_243.method_24955(bedPos.method_10072().method_10084()),
                class_243.method_24955(bedPos.method_10078().method_10084()),
                class_243.method_24955(bedPos.method_10067().method_10084()),
                class_243.method_24955(bedPos.method_10086(2))
        };

        for (class_243 pos : positions) {
            class_2338 checkPos = class_2338.method_49638(pos);
            // A candidate passes when its block and the one at method_10084 both report
            // method_26215 true and the one at method_10074 reports false; the first of the six to
            // pass is returned.
            if (world.method_8320(checkPos).method_26215()
                    && world.method_8320(checkPos.method_10084()).method_26215()
                    && !world.method_8320(checkPos.method_10074()).method_26215()) {
                return pos;
            }
        }

        // The fallback equals the first candidate, so that spot is returned even though it failed
        // the check.
        return class_243.method_24955(bedPos.method_10084());
    }

    /**
     * Builds an identifier under the decocraft_nature namespace, the same string the logger is
     * named with.
     */
    public static class_2960 getResource(String name) {
        return class_2960.method_60655("decocraft_nature", name);
    }
}
