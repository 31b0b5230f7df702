// Stand-in for Minecraft 1.21.1: ParticleRenderType, the particle sheets (names only; nothing is drawn).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = Named.of("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = Named.of("PARTICLE_SHEET_TRANSLUCENT");

    // Stand-in helper: a render type that is only its name.
    final class Named implements ParticleRenderType {
        private final String name;

        private Named(String name) {
            this.name = name;
        }

        static ParticleRenderType of(String name) {
            return new Named(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
