/*
 * Tests seating on decorations whose models carry seat nodes. place builds a stone floor and has a
 * player east of SEAT, looking west, put the decoration down; use right-clicks SEAT's top; seats
 * counts seat entities near the origin. The bed test reuses these helpers as well. Each node seats
 * one player at the node turned with the block's facing. Crouching off moves the player to a free
 * spot next to the seat, and breaking the block removes every seat.
 */
package com.zaldevan.decocraft.common.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.entities.DecoSeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecoSeatBlockTest extends BootedTest {
    static final BlockPos SEAT = new BlockPos(0, 1, 0);
    /**
     * This counter is never reset, so each placer across all tests gets a distinct name: placer0,
     * placer1 and so on.
     */
    static int players;

    // Stone floor; a player looking west places the decoration at SEAT (facing east).
    static ServerPlayer place(String id) {
        // A 6 by 6 stone floor at y 0 from -2 to 3 on x and z lies under SEAT and the spots around
        // it.
        for (int x = -2; x <= 3; x++) {
            for (int z = -2; z <= 3; z++) {
                Host.level().setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        ServerPlayer sp = Host.joinPlayer("placer" + players++, new Vec3(2.5, 1, 1.5));
        sp.setYRot(90);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get(id)));
        Host.useItemOn(sp, InteractionHand.MAIN_HAND, SEAT.below(), Direction.UP);
        sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return sp;
    }

    static void use(ServerPlayer sp) {
        Host.useItemOn(sp, InteractionHand.MAIN_HAND, SEAT, Direction.UP);
    }

    static int seats() {
        // The 10-block box around the origin takes in SEAT and any seat entity on it.
        return Host.level().getEntitiesOfClass(DecoSeatEntity.class, new AABB(-5, -5, -5, 5, 5, 5)).size();
    }

    @Test
    void playerSitsOnTheNearestNodeTurnedWithTheFacing() {
        ServerPlayer sp = place("garden_bench");
        // Both nodes sit at x 0.5. The player at z 1.5 is nearer the one at z 0.75 than the one at
        // z 0.25.
        use(sp);
        // node "2" of garden_bench.bbmodel is (4, 7, 0) px; facing east turns it to (0, 7, 4)
        assertInstanceOf(DecoSeatEntity.class, sp.getVehicle());
        // A node's pixels are offsets from the block centre on x and z and from the block bottom
        // on y: (0, 7, 4) gives 0.5 + 0, 1 + 7/16, 0.5 + 4/16 = 0.75.
        assertEquals(new Vec3(0.5, 1 + 7 / 16.0, 0.75), sp.getVehicle().position());
    }

    @Test
    void nodesFillUpAndTheSeatGoesWhenLeftOrBroken() {
        ServerPlayer first = place("garden_bench");
        ServerPlayer second = Host.joinPlayer("second", first.position());
        ServerPlayer third = Host.joinPlayer("third", first.position());
        use(first);
        use(second);
        use(third);
        // The second player gets the other node, (-4 px on z after turning), at z 0.25.
        assertEquals(new Vec3(0.5, 1 + 7 / 16.0, 0.25), second.getVehicle().position());
        // With both nodes taken, the third player gets no vehicle, and only the two occupied nodes
        // have seat entities.
        assertNull(third.getVehicle());
        assertEquals(2, seats());

        // the first crouches off; east of the seat is taken, so the next spot is west of it
        Host.level().setBlock(new BlockPos(1, 2, 0), Blocks.STONE.defaultBlockState(), 3);
        first.setShiftKeyDown(true);
        Host.tick(2);
        assertFalse(first.isPassenger());
        // The stone at (1, 2, 0) fills the east spot at the height the player leaves at, so they
        // end one block west at the same y 2.
        assertEquals(new Vec3(-0.5, 2, 0.5), first.position());
        // Once the first player is off, their seat entity is removed and the second player's
        // remains.
        assertEquals(1, seats());

        Host.breakBlock(first, SEAT);
        Host.tick();
        assertFalse(second.isPassenger());
        // Breaking the block also dismounts the remaining rider and removes the last seat.
        assertEquals(0, seats());
    }

    // an entry without scale reads it as 1, as the rest of the mod does: two players get two nodes
    @Test
    void aSeatWithoutScaleSeatsTwoPlayersApart() {
        ServerPlayer first = place("test_unscaled_seat");
        ServerPlayer second = Host.joinPlayer("second", first.position());
        use(first);
        use(second);
        assertTrue(first.isPassenger() && second.isPassenger());
        // Two distinct positions show that the unscaled model still yields two separate nodes.
        assertNotEquals(first.getVehicle().position(), second.getVehicle().position());
    }

    @Test
    void aModelWithoutNodesSeatsNobody() {
        ServerPlayer sp = place("test_nodeless_seat");
        assertInstanceOf(DecoSeatBlock.class, Host.level().getBlockState(SEAT).getBlock());
        use(sp);
        assertNull(sp.getVehicle());
        // Use on a block with no nodes creates no seat entity and leaves the player unmounted.
        assertEquals(0, seats());
    }
}
