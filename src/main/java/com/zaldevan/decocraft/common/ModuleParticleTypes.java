/*
 * Creates a particle-type register under the decocraft_nature namespace and declares five simple
 * particle types on it. The types reach the game only once PARTICLE_TYPES is registered on the mod
 * event bus.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleParticleTypes {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "decocraft_nature");

    /**
     * The false argument means these particles do not override the client particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_NORMAL =
            PARTICLE_TYPES.register("smoke_normal", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_SMALL =
            PARTICLE_TYPES.register("smoke_small", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_NORMAL =
            PARTICLE_TYPES.register("flame_normal", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLAME_SMALL =
            PARTICLE_TYPES.register("flame_small", () -> new SimpleParticleType(false));
    /**
     * The registry name falling_water_random differs from the field name, and the registry name is
     * the one other code must use.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FALLING_WATER =
            PARTICLE_TYPES.register("falling_water_random", () -> new SimpleParticleType(false));

    /**
     * Calling this loads the class, which runs the static registrations above.
     */
    public static void initialize() {
        // Particle types are already registered as static final fields above
        Decocraft.LOGGER.info("ModuleParticleTypes initialized (particle types already registered as static final fields)");
    }
}
