/*
 * Converts a BBModelParts.Animation to and from a CompoundTag, with one tag key per field. fromNBT
 * reads the same keys that toNBT writes, so a tag produced by toNBT rebuilds an animation with the
 * same values.
 */
package com.zaldevan.decocraft.utils.nbt;

import com.zaldevan.decocraft.models.bbmodel.BBModelParts;

import net.minecraft.nbt.CompoundTag;

public class NBTAnimation {
    /**
     * Gets a new instance of Animation from a NBT {@link CompoundTag}.
     *
     * @param nbt the NBT object
     * @return the entry
     */
    public static BBModelParts.Animation fromNBT(CompoundTag nbt) {
        // A key absent from the tag gives the CompoundTag default: an empty string, false, or
        // zero.
        BBModelParts.Animation animation = new BBModelParts.Animation();

        // Key names must stay identical to those in toNBT; a renamed key silently reads back as
        // its default.
        animation.uuid = nbt.getString("uuid");
        animation.name = nbt.getString("name");
        animation.loop = nbt.getString("loop");
        animation.override = nbt.getBoolean("override");
        animation.length = nbt.getFloat("length");
        animation.snapping = nbt.getInt("snapping");
        animation.selected = nbt.getBoolean("selected");
        animation.saved = nbt.getBoolean("saved");
        animation.path = nbt.getString("path");
        animation.anim_time_update = nbt.getString("anim_time_update");
        animation.blend_weight = nbt.getString("blend_weight");
        animation.start_delay = nbt.getString("start_delay");
        animation.loop_delay = nbt.getString("loop_delay");

        return animation;
    }

    /**
     * To NBT {@link CompoundTag}.
     *
     * @return the NBT object
     */
    public static CompoundTag toNBT(BBModelParts.Animation animation) {
        // Each put uses the tag type that the matching getter in fromNBT expects; reading a key
        // stored with a different type gives the default instead.
        CompoundTag nbt = new CompoundTag();

        nbt.putString("uuid", animation.uuid);
        nbt.putString("name", animation.name);
        nbt.putString("loop", animation.loop);
        nbt.putBoolean("override", animation.override);
        nbt.putFloat("length", animation.length);
        nbt.putInt("snapping", animation.snapping);
        nbt.putBoolean("selected", animation.selected);
        nbt.putBoolean("saved", animation.saved);
        nbt.putString("path", animation.path);
        nbt.putString("anim_time_update", animation.anim_time_update);
        nbt.putString("blend_weight", animation.blend_weight);
        nbt.putString("start_delay", animation.start_delay);
        nbt.putString("loop_delay", animation.loop_delay);

        return nbt;
    }

}
