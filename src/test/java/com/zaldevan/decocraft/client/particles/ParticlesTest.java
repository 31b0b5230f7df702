/*
 * Checks the mod's particles on Host's client. A placed fly_agaric_2 and a particles-only
 * decoration must emit their particles at their locators. Each particle type's provider must
 * create the right class with a sprite, and the small variants must be smaller. Falling water must
 * drop and then splash on stone. The helpers place a decoration on stone at y 64 and look for
 * splashes at y 65, the stone's top face.
 */
package com.zaldevan.decocraft.client.particles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class ParticlesTest extends BootedTest {
    static final BlockPos STONE = new BlockPos(0, 64, 0);

    static TextureSheetParticle make(SimpleParticleType type, double y) {
        // The particle spawns at the block column's centre with zero speed and goes through the
        // engine's registered provider. The cast relies on every mod type producing a
        // TextureSheetParticle.
        return (TextureSheetParticle) Minecraft.getInstance().particleEngine.createParticle(type, 0.5, y, 0.5, 0, 0, 0);
    }

    // A player south of the stone places the decoration on it (facing north)
    static void place(String id) {
        Host.level().setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        // The player stands three blocks south of the stone, level with its top, holding one of
        // the decoration's items.
        ServerPlayer p = Host.joinPlayer("p", new Vec3(0.5, 65, 3.5));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get(id)));
        Host.useItemOn(p, InteractionHand.MAIN_HAND, STONE, Direction.UP);
    }

    static boolean splashedOnStone() {
        // Host records the options and position of each particle the client level adds. An exact y
        // of 65 means the particle sits on the stone's top face.
        return Host.clientLevel().particles.stream().anyMatch(s -> s.options() == ParticleTypes.SPLASH && s.y() == 65);
    }

    // J15: a placed fly_agaric_2 puffs small smoke and drips water at its locators; the drip splashes on the stone
    @Test
    void flyAgaricSmokesAndDrips() {
        place("fly_agaric_2");
        Host.tick(6);
        List<Particle> live = Minecraft.getInstance().particleEngine.getParticles();
        assertTrue(live.stream().anyMatch(x -> x instanceof ParticleSmoke));
        assertTrue(live.stream().anyMatch(x -> x instanceof ParticleFallingLiquid));
        assertTrue(splashedOnStone());
    }

    // J15: a decoration whose script has only particles is ticked and puffs at its locator (particle_spores, 8 px up)
    @Test
    void particlesOnlyDecorationSpawnsAtItsLocator() {
        place("test_particles_only");
        Host.tick(2);
        // The spores locator is 8 px, that is 0.5 block, above the block placed at y 65, which
        // gives 65.5.
        assertTrue(Host.clientLevel().particles.stream().anyMatch(s -> s.options() == ModuleParticleTypes.SMOKE_SMALL.get()
                && s.x() == 0.5 && s.y() == 65.5 && s.z() == 0.5));
    }

    // each type's provider makes its particle with its sprite; small flame and smoke are smaller than normal
    @Test
    void eachTypeMakesItsParticleAndSmallIsSmaller() {
        // Normal and small alternate in the first four pairs, so indices 0 and 1 are smoke and 2
        // and 3 are flame. Falling water at index 4 is left out of the size check.
        Object[][] cases = {{ModuleParticleTypes.SMOKE_NORMAL, ParticleSmoke.class},
                {ModuleParticleTypes.SMOKE_SMALL, ParticleSmoke.class}, {ModuleParticleTypes.FLAME_NORMAL, ParticleFlame.class},
                {ModuleParticleTypes.FLAME_SMALL, ParticleFlame.class}, {ModuleParticleTypes.FALLING_WATER, ParticleFallingLiquid.class}};
        float[] size = new float[4];
        for (int i = 0; i < cases.length; i++) {
            // The cell holds the registered supplier as an Object, hence the cast. Spawning at y
            // 70 keeps the particle clear of any block.
            TextureSheetParticle made = make(((java.util.function.Supplier<SimpleParticleType>) cases[i][0]).get(), 70);
            assertEquals(cases[i][1], made.getClass());
            assertNotNull(made.getSprite());
            if (i < 4) {
                // Partial tick 0 reads the size without interpolation.
                size[i] = made.getQuadSize(0);
            }
        }
        assertTrue(size[1] < size[0] && size[3] < size[2]);
    }

    @Test
    void fallingWaterFallsAndSplashesOnGround() {
        Host.level().setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        // The drop starts two blocks above the stone's top face at y 65.
        Particle drop = make(ModuleParticleTypes.FALLING_WATER.get(), 67);
        Host.tick(2);
        assertTrue(drop.getPos().y < 67);
        // After 2 ticks it has fallen but not yet reached the stone.
        assertFalse(splashedOnStone());
        Host.tick(30);
        // By 32 ticks in all it has landed, died and left a splash on the stone.
        assertFalse(drop.isAlive());
        assertTrue(splashedOnStone());
    }
}
