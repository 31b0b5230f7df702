package com.zaldevan.decocraft.utils.nbt;

import com.zaldevan.decocraft.common.JsonContainer;

import net.minecraft.nbt.CompoundTag;

public class NBTMeta {
    /**
     * Gets a new instance of Entry from a NBT {@link CompoundTag}.
     *
     * @param nbt the NBT object
     * @return the entry
     */
    public static JsonContainer.Entry fromNBT(CompoundTag nbt) {
        JsonContainer.Entry entry = new JsonContainer.Entry();

        entry.name = nbt.getString("name");
        entry.decoref = nbt.getString("decoref");
        entry.model = nbt.getString("model");
        entry.material = nbt.getString("material");
        entry.shape = nbt.getString("shape");
        entry.type = nbt.getString("type");
        entry.scale = nbt.getFloat("scale");
        entry.hidden = nbt.getBoolean("hidden");
        entry.tabs = nbt.getString("tabs");
        entry.transparency = nbt.getBoolean("transparency");
        entry.passable = nbt.getBoolean("passable");
        entry.culling = nbt.getBoolean("culling");
        entry.default_animation = nbt.getString("default_animation");

        return entry;
    }

    /**
     * To NBT {@link CompoundTag}.
     *
     * @return the NBT object
     */
    public static CompoundTag toNBT(JsonContainer.Entry meta) {
        CompoundTag nbt = new CompoundTag();

        nbt.putString("name", meta.name);
        nbt.putString("decoref", meta.decoref);
        nbt.putString("model", meta.model);
        nbt.putString("material", meta.material);
        nbt.putString("shape", meta.shape);
        nbt.putString("type", meta.type);
        nbt.putFloat("scale", meta.scale);
        nbt.putBoolean("hidden", meta.hidden);
        nbt.putString("tabs", meta.tabs);
        nbt.putBoolean("transparency", meta.transparency);
        nbt.putBoolean("passable", meta.passable);
        nbt.putBoolean("culling", meta.culling);
        nbt.putString("default_animation", meta.default_animation);

        return nbt;
    }

}
