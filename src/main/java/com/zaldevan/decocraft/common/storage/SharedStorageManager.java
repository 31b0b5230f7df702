/*
 * Keeps named item grids in world saved data, so a storage id maps to one inventory across every
 * dimension. getInstance loads or creates the single manager held in the overworld. Callers then
 * get, create, replace or remove StorageData by id, and each change marks the data dirty so that
 * save writes it back. The loader in TYPE and save share one layout: a storages compound keyed by
 * id, where each entry holds width, height and one item compound per slot.
 */
package com.zaldevan.decocraft.common.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class SharedStorageManager extends SavedData {

    /**
     * The list and size-only constructors build width*height slots, while the array constructor
     * keeps whatever length it is given.
     */
    public static class StorageData {
        public ItemStack[] inventory;
        public int width;
        public int height;

        // Boş envanter ile konstruktör
        public StorageData(int width, int height) {
            this.width = width;
            this.height = height;
            this.inventory = new ItemStack[width * height];
            for (int i = 0; i < this.inventory.length; i++) {
                this.inventory[i] = ItemStack.EMPTY;
            }
        }

        // Konstruktör - inventory dizisi için
        public StorageData(ItemStack[] inventory, int width, int height) {
            this.inventory = inventory; // Referansı koruyoruz
            this.width = width;
            this.height = height;
        }

        // Listeden konstruktör; eksik yuvalar boş kalır
        public StorageData(List<ItemStack> items, int width, int height) {
            this.width = width;
            this.height = height;
            this.inventory = new ItemStack[width * height];

            // Extra items are ignored and missing ones become EMPTY. Example: three items in a 2x2
            // grid fill slots 0 to 2 and leave slot 3 empty.
            for (int i = 0; i < this.inventory.length; i++) {
                if (i < items.size()) {
                    this.inventory[i] = items.get(i);
                } else {
                    this.inventory[i] = ItemStack.EMPTY;
                }
            }
        }

        // Liste döndürme metodu
        public List<ItemStack> getItemsAsList() {
            // Returns copies, so editing the list or its stacks does not change the stored
            // inventory.
            List<ItemStack> list = new ArrayList<>(this.inventory.length);
            for (int i = 0; i < this.inventory.length; ++i) {
                // Null ise boş hava kopyası ekle, çökmeyi önle
                ItemStack s = this.inventory[i];
                list.add(s != null && !s.isEmpty() ? s.copy() : ItemStack.EMPTY);
            }
            return list;
        }
    }

    private final Map<String, StorageData> storageMap = new ConcurrentHashMap<>();
    /**
     * True only while save runs, so that the mutators skip setDirty during a save.
     */
    private transient boolean isSaving = false;

    public static final SavedData.Factory<SharedStorageManager> TYPE = new SavedData.Factory<>(
            SharedStorageManager::new,
            (nbt, registryLookup) -> {
                SharedStorageManager manager = new SharedStorageManager();

                if (nbt.contains("storages")) {
                    CompoundTag storagesTag = nbt.getCompound("storages");

                    for (String key : storagesTag.getAllKeys()) {
                        CompoundTag storageTag = storagesTag.getCompound(key);

                        // A tag without width or height reads 0 and yields an empty grid.
                        int width = storageTag.getInt("width");
                        int height = storageTag.getInt("height");
                        ListTag itemsList = storageTag.getList("items", Tag.TAG_COMPOUND);

                        StorageData data = new StorageData(width, height);
                        // Stops at the shorter of the saved list and the grid, so saved items past
                        // the grid size are dropped. Empty compounds mark empty slots and are left
                        // as EMPTY.
                        for (int i = 0; i < itemsList.size() && i < data.inventory.length; i++) {
                            CompoundTag itemTag = itemsList.getCompound(i);
                            if (!itemTag.isEmpty()) {
                                data.inventory[i] = ItemStack.parseOptional(registryLookup, itemTag);
                            }
                        }
                        manager.storageMap.put(key, data);
                    }
                }

                return manager;
            },
            null
    );

    public static SharedStorageManager getInstance(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            ServerLevel overworld = serverLevel.getServer().overworld();
            // Always stored in the overworld, so every server level gets the same manager. Client
            // levels get null.
            return overworld.getDataStorage().computeIfAbsent(TYPE, "decocraft_nature_shared_storage");
        }
        return null;
    }

    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        // isSaving is reset in finally, so an exception while writing cannot leave setDirty
        // suppressed.
        isSaving = true;
        try {
            CompoundTag storagesTag = new CompoundTag();

            // Iterates over a copy, so entries added or removed meanwhile do not affect this pass.
            new ConcurrentHashMap<>(this.storageMap).forEach((id, data) -> {
                CompoundTag storageTag = new CompoundTag();
                storageTag.putInt("width", data.width);
                storageTag.putInt("height", data.height);

                ListTag itemsList = new ListTag();
                for (int i = 0; i < data.inventory.length; i++) {
                    ItemStack s = data.inventory[i];
                    // An empty compound is written for each empty or null slot, which keeps list
                    // indices equal to slot indices for the loader.
                    CompoundTag itemTag = new CompoundTag();
                    if (s != null && !s.isEmpty()) {
                        // registryLookup kullanarak kaydet
                        itemTag = (CompoundTag) s.save(registryLookup, itemTag);
                    }
                    itemsList.add(itemTag);
                }
                storageTag.put("items", itemsList);
                storagesTag.put(id, storageTag);
            });

            nbt.put("storages", storagesTag);
            return nbt;
        } finally {
            isSaving = false;
        }
    }

    public StorageData getOrCreateStorage(String storageId, int width, int height) {
        StorageData existing = this.storageMap.get(storageId);
        // An existing storage is returned unchanged, and the requested size applies only when a
        // new one is created.
        if (existing != null) return existing;

        // Yeni veri oluşturulurken zaten boş oluşturuluyor.
        StorageData newData = new StorageData(width, height);
        this.storageMap.put(storageId, newData);
        if (!isSaving) this.setDirty();
        return newData;
    }

    public StorageData getStorage(String storageId) {
        return this.storageMap.get(storageId);
    }


    public void updateStorage(String storageId, StorageData data) {
        this.storageMap.put(storageId, data);
        if (!isSaving) this.setDirty();
    }

    public void removeStorage(String storageId) {
        // The data is marked dirty only when an entry was actually removed.
        if (this.storageMap.remove(storageId) != null && !isSaving) {
            this.setDirty();
        }
    }

    public int getStorageCount() {
        return this.storageMap.size();
    }
}
