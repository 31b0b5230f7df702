// Stand-in for Minecraft 1.21.1: the vanilla particle types the mod names, registered when the class loads.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", false);
    public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType BUBBLE = register("bubble", false);

    private static SimpleParticleType register(String id, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id),
                new SimpleParticleType(overrideLimiter));
    }
}
