/*
 * Client flame particle whose lifetime is chosen at random. On each tick it stores its previous
 * position, ages, gains a small upward push, moves, loses 4% of its speed on every axis, and fades
 * its alpha in a straight line towards zero at the end of its life. It is always drawn at full
 * brightness on the translucent particle sheet. ProviderNormal builds flames at size 1 with a
 * random sprite from its set, and ProviderSmall builds half-size ones through the protected
 * constructor.
 */
package com.zaldevan.decocraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jspecify.annotations.Nullable;

/**
 * A flame that rises slowly and fades out.
 */
public class ParticleFlame extends TextureSheetParticle {
    /**
     * Packed light with both the block and sky halves at level 15 (15 << 4 and 15 << 20), so the
     * flame ignores the light around it.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public ParticleFlame(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, float size) {
        super(level, x, y, z);

        // A size of 0.5 from ProviderSmall gives a quad of 0.05.
        quadSize = 0.1f * size;
        xd = xSpeed;
        yd = ySpeed;
        zd = zSpeed;

        // The divisor lies in [0.2, 1.0), so 8 divided by it falls in (8, 40], which gives
        // lifetimes of 12 to 44 ticks with short lives far more likely.
        lifetime = (int) (8 / (Math.random() * 0.8 + 0.2)) + 4;
    }

    @Override
    public void tick() {
        // The previous position lets rendering interpolate between ticks.
        xo = x;
        yo = y;
        zo = z;

        // particle ticking
        if(age++ >= lifetime){
            // age is compared before it is incremented, so the particle lives for lifetime + 1
            // ticks before removal.
            remove();
            return;
        }

        // rise slowly
        yd += 0.002;
        move(xd, yd, zd);

        // The damping compounds: after 20 ticks a velocity is about 0.44 of what it was (0.96^20).
        xd *= 0.96;
        yd *= 0.96;
        zd *= 0.96;

        // fade out over its life
        setAlpha(1.0f - (float) age / lifetime);
    }

    @Override
    protected int getLightColor(float partialTick) {
        // flames glow
        return FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is needed for the alpha fade in tick to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class ProviderNormal implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float size;

        public ProviderNormal(SpriteSet sprites) {
            this(sprites, 1.0f);
        }

        /**
         * Protected so that only subclasses such as ProviderSmall choose a size other than 1.
         */
        protected ProviderNormal(SpriteSet sprites, float size) {
            this.sprites = sprites;
            this.size = size;
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType option, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            ParticleFlame fx = new ParticleFlame(level, x, y, z, xSpeed, ySpeed, zSpeed, size);
            // pickSprite chooses a random sprite from the set, so flames vary in look.
            fx.pickSprite(sprites);
            return fx;
        }
    }

    // Half the size of the normal one
    public static class ProviderSmall extends ProviderNormal {
        public ProviderSmall(SpriteSet sprites) {
            super(sprites, 0.5f);
        }
    }
}
