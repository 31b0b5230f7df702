// Stand-in for Minecraft 1.21.1: a level's saved data by name. "Disk" is an in-memory map of tags
// (host-only: save() writes the dirty data there, dropLoaded() forgets what is loaded so the next get reads it back).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> disk = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            CompoundTag file = disk.get(name);
            data = file == null ? null : factory.deserializer().apply(file.getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data != null && data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), registries));
                disk.put(entry.getKey(), file);
                data.setDirty(false);
            }
        }
    }

    // Host-only: put a saved tag (as save() writes it: the data under "data"), as a world saved earlier holds it.
    public void putSavedTag(String name, CompoundTag tag) {
        disk.put(name, tag);
    }

    // Host-only: forget the loaded data, as a restart would; the next get/computeIfAbsent loads from the saved tags.
    public void dropLoaded() {
        cache.clear();
    }
}
