package com.zaldevan.decocraft.client.network;

import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Handles server-to-client packet processing on the client.
 * Updates the client's UnderlayManager when the server syncs data.
 */
public class ClientPacketHandler {

  /**
   * Syncs a single underlay update from the server.
   */
  public static void handleSyncUnderlayAdd(BlockPos pos, String modelId, String materialId, net.minecraft.core.Direction facing) {
    Minecraft client = Minecraft.getInstance();
    // Packets that arrive while there is no client level are dropped, not queued for later.
    if (client.level == null) {
      return;
    }

    UnderlayData underlay = new UnderlayData(modelId, materialId, facing);
    UnderlayManager manager = UnderlayManager.get(client.level);
    manager.setUnderlay(pos, underlay);
  }

  /**
   * Removes a single underlay as synced by the server.
   */
  public static void handleSyncUnderlayRemove(BlockPos pos) {
    Minecraft client = Minecraft.getInstance();
    if (client.level == null) {
      return;
    }

    UnderlayManager manager = UnderlayManager.get(client.level);
    manager.removeUnderlay(pos);
  }

  /**
   * Syncs all underlays from the server.
   */
  public static void handleSyncAllUnderlays(Map<BlockPos, UnderlayData> underlays) {
    Minecraft client = Minecraft.getInstance();
    if (client.level == null) {
      return;
    }

    UnderlayManager manager = UnderlayManager.get(client.level);
    // Entries are only added or overwritten. Positions missing from the map keep whatever underlay
    // the manager already holds.
    for (Map.Entry<BlockPos, UnderlayData> entry : underlays.entrySet()) {
      manager.setUnderlay(entry.getKey(), entry.getValue());
    }
  }
}
