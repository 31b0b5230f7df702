// Stand-in for Minecraft 1.21.1: the options a particle is spawned with.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
