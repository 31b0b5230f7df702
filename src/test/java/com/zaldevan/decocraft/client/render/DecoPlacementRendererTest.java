/*
 * Checks the placement preview drawn while the player aims with a decoration item. The box around
 * every vertex drawn in one frame must match the baked model of what placing the item actually
 * puts above the stone, facing the same way. Nothing may be drawn for another item, for a missed
 * or null hit result, or for a model that has no cubes.
 */
package com.zaldevan.decocraft.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.models.bbmodel.BBModelLoader;
import com.zaldevan.decocraft.models.bbmodel.BlockbenchModelTest;
import java.io.StringReader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import standin.Host;

public class DecoPlacementRendererTest extends BootedTest {
    static final BlockPos STONE = new BlockPos(0, 64, 0);
    static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    // One frame; the world box of what it drew (MIN..MAX when nothing)
    public static double[] frame() {
        Host.renderFrame(0);
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Minimums start at MAX and maximums at -MAX so any vertex replaces them. A frame that
        // draws nothing leaves b[0] at MAX, which the tests check for.
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        BufferUploader.DRAWN.forEach(mesh -> mesh.vertices().forEach(v -> {
            // Adding the camera position turns the stored vertex coordinates into world
            // coordinates.
            double[] c = {v.x + cam.x, v.y + cam.y, v.z + cam.z};
            // Indices 0 to 2 hold the minimum x, y and z, and 3 to 5 hold the maximums.
            for (int a = 0; a < 3; a++) {
                b[a] = Math.min(b[a], c[a]);
                b[a + 3] = Math.max(b[a + 3], c[a]);
            }
        }));
        return b;
    }

    // J14: aiming at the stone's top with a decoration (ivy: one-sided; foxglove: root_node, rotations), the
    // wireframe drawn outlines the baked model of what placing it puts at the spot above, facing the same way
    @Test
    void previewOutlinesWhatPlacingPuts() {
        for (String id : new String[] {"ivy_wall_full", "foxglove_group_pink"}) {
            // A fresh world for each id keeps the first placement from affecting the second.
            Host.newWorld();
            Host.level().setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
            // The player stands three blocks east of the stone, and yaw 90 makes them face west
            // toward it.
            ServerPlayer p = Host.joinPlayer("p", new Vec3(3.5, 65, 0.5));
            p.setYRot(90);
            // Two items are given so that one is still held after placing, and the frame has an
            // item to preview.
            p.setItemInHand(HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get(id), 2));
            Host.useItemOn(p, HAND, STONE, Direction.UP);
            // The facing is read from the placed state so the expected box uses the same rotation
            // as the preview.
            Direction facing = Host.level().getBlockState(STONE.above()).getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The model quads are block-local, so moving them to the block above the stone gives
            // world coordinates.
            AABB placed = BlockbenchModelTest.bounds(BlockbenchModelTest.quads(id, facing)).move(STONE.above());
            assertArrayEquals(new double[] {placed.minX, placed.minY, placed.minZ, placed.maxX, placed.maxY, placed.maxZ},
                    frame(), 0.003, id); // edges are quads 0.005 wide
        }
    }

    @Test
    void nothingDrawnForOtherItemsOrAimingAtNothing() {
        Host.joinPlayer("p", new Vec3(3.5, 65, 0.5));
        var mc = Minecraft.getInstance();
        // The hit result is set directly to the stone's top face, as if the player were aiming
        // there.
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(STONE), Direction.UP, STONE, false);
        mc.player.setItemInHand(HAND, new ItemStack(Items.STONE));
        // A plain stone item gets no preview.
        assertTrue(frame()[0] == Double.MAX_VALUE);
        mc.player.setItemInHand(HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get("ivy_wall_full")));
        // A minimum x below 1 shows that something was drawn near the stone's column at x 0.
        assertTrue(frame()[0] < 1); // the decoration is drawn ...
        // A miss keeps the same position but must suppress the preview.
        mc.hitResult = BlockHitResult.miss(Vec3.ZERO, Direction.UP, STONE);
        assertTrue(frame()[0] == Double.MAX_VALUE); // ... but not when aiming at nothing
        mc.hitResult = null;
        assertTrue(frame()[0] == Double.MAX_VALUE);
    }

    // A decoration whose model holds only its root_node locator gives the wireframe no edge: nothing is drawn
    @Test
    void aModelWithoutCubesDrawsNoWireframe() {
        // The block is built directly, unregistered, from an empty entry and a model whose only
        // element is the root_node locator.
        DecocraftBlock block = new DecocraftBlock(new JsonContainer.Entry(), new BBModelLoader().loadModel(new StringReader(
                "{\"elements\":[{\"type\":\"locator\",\"name\":\"root_node\",\"position\":[0,0,0]}],\"outliner\":[],\"textures\":[]}")));
        Host.joinPlayer("p", new Vec3(3.5, 65, 0.5));
        var mc = Minecraft.getInstance();
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(STONE), Direction.UP, STONE, false);
        // Wrapping it in a DecoBlockItem makes it count as a held decoration for the preview.
        mc.player.setItemInHand(HAND, new ItemStack(new DecoBlockItem(block, new Item.Properties())));
        assertTrue(frame()[0] == Double.MAX_VALUE);
    }
}
