/*
 * Tests placing decoration block items in a server level driven through Host: the placed block
 * faces the player and its outline turns with it, a shape entry scales a bounding-box model, the
 * item carries colour and material costs, and the lotus finds the water surface, water or ground
 * but not air. Each test builds its own small world with setBlock flag 3, joins a player at a
 * fixed position and yaw, uses the item, then reads the resulting block state back. assertBounds
 * compares only a shape's outer box to six numbers.
 */
package com.zaldevan.decocraft.common.items;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecoBlockItemTest extends BootedTest {
    /**
     * The ivy lands on top of this stone, at FLOOR.above(), which is (0, 1, 0).
     */
    private static final BlockPos FLOOR = BlockPos.ZERO;

    // J2: the ivy faces the player; its outline (a 1/16 thick wall at its back) turns with it.
    @Test
    void placedDecorationFacesThePlayerWithItsShapeTurned() {
        ServerLevel level = Host.level();
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
        // Standing at z 3.5 puts the player a few blocks south of the target; only the yaw changes
        // between rounds.
        ServerPlayer player = Host.joinPlayer("Placer", new Vec3(0.5, 1, 3.5));
        Block ivy = ModuleBlocks.DECOBLOCKS.get("ivy_wall_full");
        // Each entry is minX, minY, minZ, maxX, maxY, maxZ of a 1/16 slab at the block's back. For
        // example, facing NORTH puts the back at the south side, z 0.9375..1.
        Map<Direction, double[]> outline = Map.of(
                Direction.NORTH, new double[] {0, 0, 0.9375, 1, 1, 1},
                Direction.EAST, new double[] {0, 0, 0, 0.0625, 1, 1},
                Direction.SOUTH, new double[] {0, 0, 0, 1, 1, 0.0625},
                Direction.WEST, new double[] {0.9375, 0, 0, 1, 1, 1});
        // Yaws 0, 90, 180 and 270 give the four horizontal directions once each; yaw 0 looks
        // south, so the first ivy should face north.
        for (int quarter = 0; quarter < 4; quarter++) {
            // Without clearing, the spot above the floor would still hold the previous round's ivy
            // and the placement would have nowhere to go.
            level.removeBlock(FLOOR.above(), false);
            player.setYRot(quarter * 90);
            // The hand is refilled each round so an item is there whatever the previous placement
            // took.
            player.setItemInHand(MAIN_HAND, new ItemStack(ivy.asItem()));
            // consumesAction is true for both SUCCESS and CONSUME, so either side's answer passes.
            assertTrue(Host.useItemOn(player, MAIN_HAND, FLOOR, Direction.UP).consumesAction());
            BlockState placed = level.getBlockState(FLOOR.above());
            Direction facing = placed.getValue(HORIZONTAL_FACING);
            // Facing the player means the opposite of the direction the player looks.
            assertEquals(player.getDirection().getOpposite(), facing);
            assertBounds(outline.get(facing), placed.getShape(level, FLOOR.above()));
        }
    }

    // nopal_3: shape "nopal_box" (16x16x8 px) at scale 2, not its own thin model.
    @Test
    void shapeEntryUsesItsBoundingBoxModelAndScale() {
        DecocraftBlock nopal = (DecocraftBlock) ModuleBlocks.DECOBLOCKS.get("nopal_3");
        // A 16x16x8 px box at scale 2 is 2x2x1 blocks; centred on x it spans -0.5..1.5, while y
        // and z start at 0.
        assertBounds(new double[] {-0.5, 0, 0, 1.5, 2, 1}, nopal.getShape()[0]);
    }

    @Test
    void craftingCostComesFromColourPercentAndShapeVolume() {
        DecoBlockItem foxglove = (DecoBlockItem) ModuleBlocks.DECOBLOCKS.get("foxglove_group_pink").asItem();
        DecoBlockItem nopal = (DecoBlockItem) ModuleBlocks.DECOBLOCKS.get("nopal_3").asItem();
        DecoBlockItem uncoloured = (DecoBlockItem) ModuleBlocks.DECOBLOCKS.get("fly_agaric_2").asItem();
        // [80, 20, 50] and [20, 60, 10] percent of 32
        assertArrayEquals(new int[] {26, 6, 16}, new int[] {foxglove.getRed(), foxglove.getGreen(), foxglove.getBlue()});
        // Likewise 20% -> 6.4 -> 6, 60% -> 19.2 -> 19, 10% -> 3.2 -> 3.
        assertArrayEquals(new int[] {6, 19, 3}, new int[] {nopal.getRed(), nopal.getGreen(), nopal.getBlue()});
        // A red cost of -1 marks a decoration with no colour entry.
        assertEquals(-1, uncoloured.getRed());
        // volumes 2*2*1 and 0.375*0.5*0.375 blocks
        assertEquals(4, nopal.getMaterial());
        // 0.375*0.5*0.375 is about 0.07 block, yet it still costs 1.
        assertEquals(1, uncoloured.getMaterial());
    }

    // J11: used while looking down at a pool, the lotus goes on top of the water.
    @Test
    void waterDecorationGoesOnTheWaterSurface() {
        ServerLevel level = Host.level();
        // The water fills y 0..1, so the surface lies at y 2.
        pool(level);
        ServerPlayer player = Host.joinPlayer("Swimmer", new Vec3(0.5, 3, 3.5));
        // Yaw 180 looks north, toward z 1, and a pitch of 60 looks steeply down into the pool.
        player.setYRot(180);
        player.setXRot(60);
        player.setItemInHand(MAIN_HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get("lotus_flower").asItem()));
        // useItem rather than useItemOn: no block is clicked, so the item itself must find the
        // water along the look.
        assertEquals(InteractionResult.SUCCESS, Host.useItem(player, MAIN_HAND));
        BlockState lotus = level.getBlockState(new BlockPos(0, 2, 1));
        assertTrue(lotus.is(ModuleBlocks.DECOBLOCKS.get("lotus_flower")));
        // The player looks north, so the lotus faces back south toward them.
        assertEquals(Direction.SOUTH, lotus.getValue(HORIZONTAL_FACING));
        // It sits in the air above the water, not in it.
        assertFalse(lotus.getValue(WATERLOGGED));
    }

    @Test
    void waterDecorationGoesIntoWaterOrOnGroundButNotOverAir() {
        ServerLevel level = Host.level();
        pool(level);
        // Stone outside the pool serves as dry ground; the second stone floats at y 3 with air
        // under it.
        level.setBlock(new BlockPos(5, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(5, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Host.joinPlayer("Swimmer", new Vec3(0.5, 3, 3.5));
        Block lotus = ModuleBlocks.DECOBLOCKS.get("lotus_flower");
        // Three lotuses, one for each of the three tries.
        player.setItemInHand(MAIN_HAND, new ItemStack(lotus.asItem(), 3));
        // Clicking the upper water block's top replaces that water with the lotus, so it ends up
        // waterlogged in place.
        Host.useItemOn(player, MAIN_HAND, new BlockPos(0, 1, 0), Direction.UP);
        assertTrue(level.getBlockState(new BlockPos(0, 1, 0)).getValue(WATERLOGGED));
        Host.useItemOn(player, MAIN_HAND, new BlockPos(5, 0, 0), Direction.UP);
        assertFalse(level.getBlockState(new BlockPos(5, 1, 0)).getValue(WATERLOGGED));
        // the side of a floating block: air below
        assertEquals(InteractionResult.FAIL, Host.useItemOn(player, MAIN_HAND, new BlockPos(5, 3, 0), Direction.SOUTH));
        assertTrue(level.getBlockState(new BlockPos(5, 3, 1)).isAir());
    }

    // Water two deep (y 0..1) over stone, x -2..2, z -2..5.
    private static void pool(ServerLevel level) {
        // The pool reaches past the player's column and the spot where the look lands.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 5; z++) {
                level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 0, z), Blocks.WATER.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 1, z), Blocks.WATER.defaultBlockState(), 3);
            }
        }
    }

    private static void assertBounds(double[] expected, VoxelShape shape) {
        AABB b = shape.bounds();
        // The tolerance absorbs rounding in values such as 0.9375.
        assertArrayEquals(expected, new double[] {b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ}, 1e-6);
    }
}
