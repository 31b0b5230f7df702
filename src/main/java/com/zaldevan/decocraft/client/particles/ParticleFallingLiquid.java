/*
 * A liquid drop particle that falls under its own gravity with drag. It ends when its lifetime
 * runs out, when it sinks below the surface of its own fluid, or when it lands, in which case it
 * leaves a splash particle. The nested provider makes blue-tinted water drops that splash with
 * SPLASH and start at the speed given at spawn.
 */
package com.zaldevan.decocraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

public class ParticleFallingLiquid extends TextureSheetParticle {
    /**
     * Only a fluid state of this type can absorb the drop.
     */
    private final Fluid fluidType;
    private final ParticleOptions splashParticle;

    public ParticleFallingLiquid(ClientLevel level, double x, double y, double z, Fluid type, ParticleOptions splash) {
        super(level, x, y, z);

        // A tiny box, so the drop collides almost as a point.
        setSize(0.01f, 0.01f);
        gravity = 0.06f;

        fluidType = type;
        splashParticle = splash;

        // Math.random() is in [0,1), so the divisor is in [0.2,1) and lifetime runs from 64 to 320
        // ticks; for example, 0.5 gives 64/0.6, which truncates to 106.
        lifetime = (int) (64 / (Math.random() * 0.8 + 0.2));
    }

    @Override
    public void tick() {
        // The old position is saved before moving so that rendering can interpolate between ticks.
        xo = x;
        yo = y;
        zo = z;

        // particle ticking
        if(lifetime-- <= 0){
            remove();
            return;
        }
        if(removed){
            return;
        }

        yd -= gravity;
        move(xd, yd, zd);
        if(removed){
            return;
        }

        // Drag takes 2% off every axis each tick.
        xd *= 0.98;
        yd *= 0.98;
        zd *= 0.98;

        BlockPos p = BlockPos.containing(x, y, z);
        // remove when in fluid
        FluidState f = level.getFluidState(p);
        // For example, with water 0.9 high in block y=63, the drop goes once y falls below 63.9.
        if(f.getType() == fluidType && y < p.getY() + f.getHeight(level, p)){
            remove();
        }

        // spawn splash if we hit the ground
        if(onGround){
            // The splash appears at the landing point with zero speed.
            remove();
            level.addParticle(splashParticle, x, y, z, 0, 0, 0);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Drawn from the particle sheet without blending.
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public static class FactoryWaterRandom implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public FactoryWaterRandom(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType option, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            ParticleFallingLiquid fx = new ParticleFallingLiquid(level, x, y, z, Fluids.WATER, ParticleTypes.SPLASH);
            fx.pickSprite(sprites);
            // The color multiplies the sprite's pixels, tinting it blue.
            fx.setColor(0.2f, 0.3f, 1.0f);
            fx.xd = xSpeed;
            fx.yd = ySpeed;
            fx.zd = zSpeed;
            return fx;
        }
    }
}
