/*
 * Keeps a map from block position to underlay data for one world. On the server the map lives in
 * the level's saved-data storage under DATA_NAME, so get creates or loads it, and each change that
 * alters the map calls setDirty so the map is written out. On the client, one static in-memory
 * instance serves every level until clearClient drops it. save writes each entry as x, y, z plus
 * the data tag, and load rebuilds the map, skipping entries that fail isValid.
 */
package com.zaldevan.decocraft.common.underlay;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Manages underlay data for the world.
 * Stores underlays in a world-level SavedData structure.
 */
public class UnderlayManager extends SavedData {
    private static final String DATA_NAME = "decocraft_nature_underlays";

    /**
     * A concurrent map lets separate threads read and write single entries without external
     * locking.
     */
    private final Map<BlockPos, UnderlayData> underlays = new ConcurrentHashMap<>();

    // Client-side instance (no persistence), dropped when the client leaves a world
    private static UnderlayManager clientInstance = null;

    public static void clearClient() {
        clientInstance = null;
    }

    /**
     * The non-client branch casts to ServerLevel, so any other non-client Level would throw.
     * computeIfAbsent calls load when saved data exists and the no-arg constructor otherwise.
     */
    public static UnderlayManager get(Level level) {
        if (level.isClientSide) {
            // Client-side: create temporary instance
            if (clientInstance == null) {
                clientInstance = new UnderlayManager();
            }
            return clientInstance;
        } else {
            // Server-side: use world DataStorage
            ServerLevel serverLevel = (ServerLevel) level;
            return serverLevel.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(UnderlayManager::new, UnderlayManager::load, null),
                DATA_NAME
            );
        }
    }

    /**
     * Invalid data such as NONE is ignored rather than stored, so clearing a position needs
     * removeUnderlay. The key is made immutable so that a mutable position the caller changes
     * later can't alter the stored key.
     */
    public void setUnderlay(BlockPos pos, UnderlayData data) {
        if (data.isValid()) {
            underlays.put(pos.immutable(), data);
            setDirty();
        }
    }

    /**
     * Unknown positions give NONE rather than null.
     */
    public UnderlayData getUnderlay(BlockPos pos) {
        return underlays.getOrDefault(pos, UnderlayData.NONE);
    }

    public void removeUnderlay(BlockPos pos) {
        if (underlays.remove(pos) != null) {
            setDirty();
        }
    }

    public boolean hasUnderlay(BlockPos pos) {
        return underlays.containsKey(pos) && underlays.get(pos).isValid();
    }

    /**
     * Returns a copy, so callers can iterate or change it without touching the live map.
     */
    public Map<BlockPos, UnderlayData> getAllUnderlays() {
        return new HashMap<>(underlays);
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();

        for (Map.Entry<BlockPos, UnderlayData> entry : underlays.entrySet()) {
            CompoundTag entryNbt = new CompoundTag();
            BlockPos pos = entry.getKey();
            entryNbt.putInt("x", pos.getX());
            entryNbt.putInt("y", pos.getY());
            entryNbt.putInt("z", pos.getZ());
            entryNbt.put("data", entry.getValue().toNbt());
            list.add(entryNbt);
        }

        nbt.put("underlays", list);
        return nbt;
    }

    /**
     * Missing coordinate tags read as 0, and entries whose data fails isValid are dropped.
     */
    public static UnderlayManager load(CompoundTag nbt, HolderLookup.Provider registries) {
        UnderlayManager manager = new UnderlayManager();

        if (nbt.contains("underlays")) {
            ListTag list = nbt.getList("underlays", Tag.TAG_COMPOUND);

            for (int i = 0; i < list.size(); i++) {
                CompoundTag entryNbt = list.getCompound(i);
                BlockPos pos = new BlockPos(
                    entryNbt.getInt("x"),
                    entryNbt.getInt("y"),
                    entryNbt.getInt("z")
                );
                UnderlayData data = UnderlayData.fromNbt(entryNbt.getCompound("data"));

                if (data.isValid()) {
                    manager.underlays.put(pos, data);
                }
            }
        }

        return manager;
    }
}
