package com.zaldevan.decocraft.utils.nbt;

import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Utility class to handle the NBT serialization of BBModel
 */
public class NBTModel {

    /**
     * The map is flattened into indexed keys. For example, two animations produce size=2 plus
     * keys[0], values[0], keys[1] and values[1].
     */
    private static final String NBT_ANIMATIONS_PER_NAME_SIZE = "animationsPerName.size";
    private static final String NBT_ANIMATIONS_PER_NAME_KEYS = "animationsPerName.keys[%d]";
    private static final String NBT_ANIMATIONS_PER_NAME_VALUES = "animationsPerName.values[%d]";
    private static final String NBT_NAME = "name";

    /**
     * To NBT {@link CompoundTag}.
     *
     * @return the NBT object
     */
    public static CompoundTag toNBT(BBModel model) {
        CompoundTag nbt = new CompoundTag();

        nbt.putString(NBT_NAME, model.name);

        // Serialize animationPerName HashMap (null when the model has no animations)
        Map<String, BBModelParts.Animation> animations = model.animationPerName != null ? model.animationPerName : Map.of();
        int size = animations.size();
        // The size is written first so fromNBT knows how many indices to read.
        nbt.putInt(NBT_ANIMATIONS_PER_NAME_SIZE,size);
        // Indices follow the map's iteration order. Only the pairing of keys[i] with values[i] has
        // to hold.
        int i = 0;
        for(Map.Entry<String, BBModelParts.Animation> entry : animations.entrySet()) {
            nbt.putString(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i), entry.getKey());
            nbt.put(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i), NBTAnimation.toNBT(entry.getValue()));
            i++;
        }
        return nbt;
    }

    /**
     * From NBT {@link CompoundTag}.
     *
     * @param nbt the NBT object
     * @return the BBModel
     */
    public static BBModel fromNBT(CompoundTag nbt) {
        BBModel model = new BBModel();

        model.name = nbt.getString(NBT_NAME);

        // Deserialize animationPerName HashMap
        int size = nbt.getInt(NBT_ANIMATIONS_PER_NAME_SIZE);
        model.animationPerName = new HashMap<>();
        for(int i = 0; i < size; i++) {
            // If two indices hold the same key, the later one replaces the earlier.
            model.animationPerName.put(nbt.getString(String.format(NBT_ANIMATIONS_PER_NAME_KEYS, i)),
                    NBTAnimation.fromNBT(nbt.getCompound(String.format(NBT_ANIMATIONS_PER_NAME_VALUES, i))));
        }
        return model;
    }
}
