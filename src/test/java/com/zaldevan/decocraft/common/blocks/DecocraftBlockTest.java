/*
 * Tests the scripted behaviour that decorations get from their entries. Using a block runs on_use
 * and crouch-using runs shift_on_use; either can replace the block by a linked one, keeping the
 * facing and any storage contents, or play a sound. A link or sound that cannot be found is
 * reported on standard error, and the block is left unchanged. Blocks also act when placed, every
 * so many ticks and when removed, and spawn particles on the client at model locators. block looks
 * decorations up by id, and doorbells counts every doorbell sound the level has recorded so far.
 */
package com.zaldevan.decocraft.common.blocks;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecocraftBlockTest extends BootedTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    // J3: on_use of the pink foxglove links to the white one (facing kept) and rings the doorbell.
    @Test
    void usingRunsOnUseLinkAndSound() {
        ServerLevel level = Host.level();
        level.setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Host.joinPlayer("Gardener", new Vec3(0.5, 1, 3.5));
        // Yaw 90 is looking west, so the placed foxglove faces east.
        player.setYRot(90);
        player.setItemInHand(MAIN_HAND, new ItemStack(block("foxglove_group_pink").asItem()));
        Host.useItemOn(player, MAIN_HAND, BlockPos.ZERO, Direction.UP);
        // Right-clicking the placed foxglove at POS is what runs its on_use.
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        assertEquals(block("foxglove_group_white").defaultBlockState().setValue(HORIZONTAL_FACING, Direction.EAST),
                level.getBlockState(POS));
        assertEquals(1, doorbells(level));
    }

    @Test
    void crouchUseRunsShiftOnUse() {
        ServerLevel level = Host.level();
        ServerPlayer player = Host.joinPlayer("Gardener", new Vec3(0.5, 1, 3.5));
        player.setShiftKeyDown(true);
        level.setBlock(POS, block("foxglove_group_pink").defaultBlockState(), 3);
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        // Crouch-using the pink foxglove rings the bell but does not replace it with another
        // block.
        assertEquals(block("foxglove_group_pink"), level.getBlockState(POS).getBlock());
        assertEquals(1, doorbells(level));
        // a storage's shift_on_use links to its mossy form, items kept
        level.setBlock(POS, block("log_broken_oak").defaultBlockState().setValue(HORIZONTAL_FACING, Direction.WEST), 3);
        ((DecoStorageTileEntity) level.getBlockEntity(POS)).setItem(2, new ItemStack(Items.COAL, 7));
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        assertEquals(block("log_broken_oak_mossy").defaultBlockState().setValue(HORIZONTAL_FACING, Direction.WEST),
                level.getBlockState(POS));
        // The 7 coal in slot 2 survive the swap to the mossy form.
        assertEquals(7, ((DecoStorageTileEntity) level.getBlockEntity(POS)).getItem(2).getCount());
    }

    // A link to no block and an unknown sound ("rustle") are reported; the block stays.
    @Test
    void missingLinkOrSoundIsReportedAndChangesNothing() {
        ServerLevel level = Host.level();
        ServerPlayer player = Host.joinPlayer("Gardener", new Vec3(0.5, 1, 3.5));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Standard error is captured so the reports can be checked, and it is restored in finally
        // so later tests print normally.
        System.setErr(new PrintStream(err, true));
        try {
            level.setBlock(POS, block("test_broken_link").defaultBlockState(), 3);
            Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
            assertEquals(block("test_broken_link"), level.getBlockState(POS).getBlock());
            level.setBlock(POS, block("foxglove_group_white").defaultBlockState(), 3);
            player.setShiftKeyDown(true);
            // This second use, crouching, runs shift_on_use of the white foxglove; the block must
            // stay as it was.
            Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
            assertEquals(block("foxglove_group_white"), level.getBlockState(POS).getBlock());
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("no_such_decoration"));
        assertTrue(err.toString().contains("rustle"));
        // Neither failed action plays any sound at all.
        assertTrue(level.sounds.isEmpty());
    }

    // fly_agaric_2: added, trigger every 20 ticks and removed all ring the doorbell.
    @Test
    void addedTriggerAndRemovedRunOnPlaceTicksAndRemoval() {
        ServerLevel level = Host.level();
        ServerPlayer player = Host.joinPlayer("Gardener", new Vec3(0.5, 1, 3.5));
        level.setBlock(POS, block("fly_agaric_2").defaultBlockState(), 3);
        // Setting the block runs added, which rings once.
        assertEquals(1, doorbells(level));
        Host.tick(19);
        assertEquals(1, doorbells(level));
        Host.tick();
        // Nothing rings during the first 19 ticks; the 20th tick runs trigger for the second ring.
        assertEquals(2, doorbells(level));
        Host.tick(20);
        // Twenty more ticks give the next trigger, making 3 rings.
        assertEquals(3, doorbells(level));
        Host.breakBlock(player, POS);
        // Breaking the block runs removed, bringing the count to 4.
        assertEquals(4, doorbells(level));
    }

    // Locator "drip" at (2, 5, 0) px turned to face south: (-2, 5, 0); "spores" found as "particle_spores".
    @Test
    void particlesSpawnOnTheClientAtTheTurnedLocators() {
        Host.level().setBlock(POS, block("fly_agaric_2").defaultBlockState().setValue(HORIZONTAL_FACING, Direction.SOUTH), 3);
        Host.tick();
        // The server level spawns nothing; the particles are only spawned on the client.
        assertTrue(Host.level().particles.isEmpty());
        List<Level.SpawnedParticle> spawned = Host.clientLevel().particles;
        assertTrue(spawned.contains(new Level.SpawnedParticle(ModuleParticleTypes.FALLING_WATER.get(),
                0.5 - 2 / 16.0, 1 + 5 / 16.0, 0.5, 0, -0.05, 0)));
        // The spores particle is matched on type and position only: the block centre (0.5, 1.5,
        // 0.5).
        assertTrue(spawned.stream().anyMatch(p -> p.options() == ModuleParticleTypes.SMOKE_SMALL.get()
                && p.x() == 0.5 && p.y() == 1.5 && p.z() == 0.5));
    }

    private static Block block(String id) {
        return ModuleBlocks.DECOBLOCKS.get(id);
    }

    /**
     * Every sound the level has recorded since the test began is counted, so the totals add up
     * across steps.
     */
    private static long doorbells(Level level) {
        return level.sounds.stream().filter(s -> s.sound() == ModuleSounds.DOORBELL.get()).count();
    }
}
