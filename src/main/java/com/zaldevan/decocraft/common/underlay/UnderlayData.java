/*
 * Immutable value tying a block position's underlay to a model id, a material id and a facing,
 * with null inputs replaced by empty strings and UP. It round-trips through NBT as three string
 * tags, and isValid decides what the manager keeps, so an entry missing either id is treated as
 * absent.
 */
package com.zaldevan.decocraft.common.underlay;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Represents underlay data for a block position.
 */
public class UnderlayData {
    /**
     * Shared empty value for missing data; both ids are empty, so isValid is false for it.
     */
    public static final UnderlayData NONE = new UnderlayData("", "", Direction.UP);

    private final String modelId;
    private final String materialId;
    private final Direction facing;

    public UnderlayData(String modelId, String materialId, Direction facing) {
        this.modelId = modelId != null ? modelId : "";
        this.materialId = materialId != null ? materialId : "";
        this.facing = facing != null ? facing : Direction.UP;
    }

    public String getModelId() {
        return modelId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public Direction getFacing() {
        return facing;
    }

    public boolean isValid() {
        return !modelId.isEmpty() && !materialId.isEmpty();
    }

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("modelId", modelId);
        nbt.putString("materialId", materialId);
        nbt.putString("facing", facing.getName());
        return nbt;
    }

    /**
     * A null tag, or a tag without the id keys (read back as empty strings), yields invalid data.
     * An unrecognised facing name falls back to UP instead of failing the whole entry.
     */
    public static UnderlayData fromNbt(CompoundTag nbt) {
        if (nbt == null) {
            return NONE;
        }

        // Parse facing from string
        String facingName = nbt.getString("facing");
        Direction facing = Direction.UP; // Default fallback

        try {
            facing = Direction.byName(facingName);
            if (facing == null) {
                facing = Direction.UP;
            }
        } catch (Exception e) {
            facing = Direction.UP;
        }

        return new UnderlayData(
            nbt.getString("modelId"),
            nbt.getString("materialId"),
            facing
        );
    }
}
