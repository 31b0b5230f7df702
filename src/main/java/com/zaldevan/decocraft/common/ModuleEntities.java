/*
 * Registers the seat entity type on the shared entity-type register. initialize only logs, and
 * calling it loads the class so the static registration runs.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.entities.DecoSeatEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ModuleEntities {
    /**
     * The hitbox is a tiny 0.01 by 0.01 box, tracked by clients within 8 chunks and updated every
     * tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DecoSeatEntity>> SEAT =
        Decocraft.ENTITY_TYPES.register("seat",
            () -> EntityType.Builder.<DecoSeatEntity>of(
                (type, level) -> new DecoSeatEntity(type, level),
                MobCategory.MISC)
                .sized(0.01f, 0.01f)
                .clientTrackingRange(8)
                .updateInterval(1)
                .build("seat"));
    
    public static void initialize() {
        Decocraft.LOGGER.info("ModuleEntities initialized");
    }
}
