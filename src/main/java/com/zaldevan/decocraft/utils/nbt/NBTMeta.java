package com.zaldevan.decocraft.utils.nbt;

import com.zaldevan.decocraft.common.JsonContainer;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public class NBTMeta {
    /**
     * Gets a new instance of Entry from a NBT {@link CompoundTag}.
     *
     * @param nbt the NBT object
     * @return the entry
     */
    public static JsonContainer.Entry fromNBT(CompoundTag nbt) {
        // Every string field comes back non-null. An absent key reads as "", which matches what
        // toNBT writes for a null field.
        JsonContainer.Entry entry = new JsonContainer.Entry();

        entry.name = nbt.getString("name");
        entry.decoref = nbt.getString("decoref");
        entry.model = nbt.getString("model");
        entry.material = nbt.getString("material");
        entry.shape = nbt.getString("shape");
        entry.type = nbt.getString("type");
        // A missing "scale" key reads as 0.0f, not 1.0f.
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

        // a string the entry leaves out is written as "", as fromNBT reads a missing one
        nbt.putString("name", Objects.toString(meta.name, ""));
        nbt.putString("decoref", Objects.toString(meta.decoref, ""));
        nbt.putString("model", Objects.toString(meta.model, ""));
        nbt.putString("material", Objects.toString(meta.material, ""));
        nbt.putString("shape", Objects.toString(meta.shape, ""));
        nbt.putString("type", Objects.toString(meta.type, ""));
        // Numbers and booleans are written unchanged. Their keys must stay in step with fromNBT.
        nbt.putFloat("scale", meta.scale);
        nbt.putBoolean("hidden", meta.hidden);
        nbt.putString("tabs", Objects.toString(meta.tabs, ""));
        nbt.putBoolean("transparency", meta.transparency);
        nbt.putBoolean("passable", meta.passable);
        nbt.putBoolean("culling", meta.culling);
        nbt.putString("default_animation", Objects.toString(meta.default_animation, ""));

        return nbt;
    }

}
