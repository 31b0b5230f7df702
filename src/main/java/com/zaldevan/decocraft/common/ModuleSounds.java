/*
 * Registers one sound event on a local register and copies it into a name-keyed map during
 * initialize.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "decocraft_nature");

    /**
     * Plain HashMap from short name to sound event. It is filled only by initialize.
     */
    public static Map<String, SoundEvent> SOUNDS = new HashMap<>();

    public static final DeferredHolder<SoundEvent, SoundEvent> DOORBELL =
            SOUND_EVENTS.register("doorbell", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("decocraft_nature", "doorbell")));

    public static void initialize() {
        // DeferredHolder.get throws if the holder is not bound yet, so initialize must run after
        // sound registration has completed.
        SOUNDS.put("doorbell", DOORBELL.get());
        Decocraft.LOGGER.info("ModuleSounds initialized");
    }
}
