/*
 * Tests the moss bed through the seat test's helpers, which build a stone floor and have a fresh
 * player place the bed at SEAT. Using the bed by day stores a spawn point, and respawning puts the
 * player at ABOVE_BED, the centre of SEAT one block up. By night, use puts a close player to sleep
 * until day and turns away one who is too far. In the nether the bed explodes. Respawn falls back
 * beside the bed when the spot above it is blocked, and the stored point is dropped once the bed
 * is broken.
 */
package com.zaldevan.decocraft.common.blocks;

import static com.zaldevan.decocraft.common.blocks.DecoSeatBlockTest.SEAT;
import static com.zaldevan.decocraft.common.blocks.DecoSeatBlockTest.use;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecoBedBlockTest extends BootedTest {
    static final Vec3 ABOVE_BED = new Vec3(0.5, 2, 0.5);

    // A moss bed at SEAT, placed by a new player (the mod keeps the points by player id).
    static ServerPlayer bed() {
        ServerPlayer sp = DecoSeatBlockTest.place("moss_bed");
        // Failing here shows that placement went wrong, before any later assertion can fail for
        // that reason.
        assertInstanceOf(DecoBedBlock.class, Host.level().getBlockState(SEAT).getBlock());
        return sp;
    }

    @Test
    void usingTheBedByDaySetsTheSpawnPoint() {
        ServerPlayer sp = bed();
        use(sp);
        assertTrue(sp.systemMessages.contains(Component.translatable("message.decocraft.bed.spawn_set")));
        Host.respawnPlayer(sp);
        assertEquals(ABOVE_BED, sp.position());
    }

    @Test
    void byNightThePlayerSleepsUntilDayOrIsToldWhyNot() {
        ServerPlayer sp = bed();
        // This player stands six blocks east of the bed's centre.
        ServerPlayer far = Host.joinPlayer("far", new Vec3(6.5, 1, 0.5));
        // Day time 13000 is past dusk, so the far player is refused for distance rather than for
        // the time of day.
        Host.level().setDayTime(13000);
        use(far);
        assertFalse(far.isSleeping());
        // The refusal is the only overlay message the far player has.
        assertEquals(List.of(Component.translatable("block.minecraft.bed.too_far_away")), far.overlayMessages);

        use(sp);
        assertEquals(Optional.of(SEAT), sp.getSleepingPos());
        Host.tick(5); // DecoBedSleepHandler keeps a DecoBed sleeper
        assertTrue(sp.isSleeping());
        // Setting day time 0 and running one tick is enough to wake the sleeper.
        Host.level().setDayTime(0);
        Host.tick();
        assertFalse(sp.isSleeping());
        Host.respawnPlayer(sp);
        assertEquals(ABOVE_BED, sp.position());
    }

    @Test
    void whereBedsDontWorkTheBedExplodes() {
        ServerPlayer sp = bed();
        Host.level().setDimensionType(DimensionType.NETHER);
        use(sp);
        assertTrue(Host.level().getBlockState(SEAT).isAir());
        // The explosion is centred in the SEAT block at (0.5, 1.5, 0.5).
        assertEquals(new Vec3(0.5, 1.5, 0.5), Host.level().explosions.get(0).center());
    }

    @Test
    void respawnFindsASafeSpotByTheStandingBedOnly() {
        ServerPlayer sp = bed();
        use(sp);
        Vec3 before = sp.position();
        // Posting the respawn event directly, with its flag true, must leave the player where they
        // stood.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sp, true));
        assertEquals(before, sp.position());

        // above the bed is blocked: beside it, on the north, over ground
        Host.level().setBlock(SEAT.above(), Blocks.STONE.defaultBlockState(), 3);
        Host.level().setBlock(SEAT.north(), Blocks.STONE.defaultBlockState(), 3);
        Host.respawnPlayer(sp);
        // The stone at SEAT.north() gives ground, so the expected spot stands on top of it: x
        // centred, z one block north at -0.5, y 2.
        assertEquals(new Vec3(0.5, 2, -0.5), sp.position());

        // the bed is gone: the point is dropped, even when a bed stands there again
        Host.breakBlock(sp, SEAT);
        Host.respawnPlayer(sp);
        Host.level().setBlock(SEAT, ModuleBlocks.DECOBLOCKS.get("moss_bed").defaultBlockState(), 3);
        Host.respawnPlayer(sp);
        // (0.5, 0, 0.5) is not ABOVE_BED, so the rebuilt bed did not bring the dropped point back.
        assertEquals(new Vec3(0.5, 0, 0.5), sp.position());
    }
}
