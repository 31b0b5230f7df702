/*
 * Checks how Blockbench models in the decocraft_nature namespace come out of the client model
 * manager. Baked quads are compared with the block's own shape and with the atlas sprite's UV
 * range, and their heights with expected sizes. Further tests cover a material given as a texture
 * path, a loader call with no material, and keyframe expressions in parsed animations. The static
 * quads helper fetches one facing variant's quads, and bounds reduces them to a box, so the tests
 * combine the two.
 */
package com.zaldevan.decocraft.models.bbmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import com.google.gson.JsonParser;
import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;
import standin.Host;

public class BlockbenchModelTest extends BootedTest {
    /**
     * Looks the baked model up under decocraft_nature:<id> with variant facing=<name>, e.g.
     * facing=north, since Direction prints its lowercase name; the three nulls pass no block
     * state, side or random source, so the quad list not tied to a side comes back.
     */
    public static List<BakedQuad> quads(String id, Direction facing) {
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("decocraft_nature", id);
        return Minecraft.getInstance().getModelManager().getModel(new ModelResourceLocation(rl, "facing=" + facing))
                .getQuads(null, null, null);
    }

    public static AABB bounds(List<BakedQuad> quads) {
        // Mins start at 9 and maxes at -9 blocks, so the first vertex takes over both ends on each
        // axis; an empty list keeps them, and AABB's constructor sorts each pair, giving a box
        // from -9 to 9.
        float[] b = {9, 9, 9, -9, -9, -9};
        for (BakedQuad q : quads) {
            for (int i = 0; i < 4; i++) {
                for (int a = 0; a < 3; a++) {
                    // Each vertex fills 8 ints with x, y, z first, stored as float bits; vertex
                    // 2's y, for example, is int 2 * 8 + 1 = 17.
                    float v = Float.intBitsToFloat(q.getVertices()[i * 8 + a]);
                    b[a] = Math.min(b[a], v);
                    b[a + 3] = Math.max(b[a + 3], v);
                }
            }
        }
        return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    // J13: the bake pass turns ivy_wall_full's model into quads in its sprite, turned with each variant like its shape
    @Test
    void bakedQuadsFollowFacesSpriteAndShape() {
        Block block = ModuleBlocks.DECOBLOCKS.get("ivy_wall_full");
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/ivy_wall_full"));
        // HORIZONTAL_FACING takes only these four values, so each variant of the block is checked.
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            List<BakedQuad> quads = quads("ivy_wall_full", facing);
            // Turning a variant must neither add nor drop quads: each facing bakes the same six.
            assertEquals(6, quads.size());
            for (BakedQuad q : quads) {
                for (int i = 0; i < 4; i++) {
                    float u = Float.intBitsToFloat(q.getVertices()[i * 8 + 4]);
                    float v = Float.intBitsToFloat(q.getVertices()[i * 8 + 5]);
                    // Each vertex's u and v (ints 4 and 5) must lie inside the sprite's region of
                    // the block atlas, so the face UVs have been mapped into the atlas rather than
                    // kept in texture pixels or in 0..1.
                    assertTrue(u >= sprite.getU0() && u <= sprite.getU1() && v >= sprite.getV0() && v <= sprite.getV1());
                }
            }
            // The expected footprint is the box around all of the block's shape for the same
            // facing, taken at the origin.
            AABB shape = block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                    .getShape(Host.level(), BlockPos.ZERO, CollisionContext.empty()).bounds();
            AABB baked = bounds(quads);
            // Only X and Z are compared, the axes a horizontal turn exchanges; the 1e-4 block
            // tolerance absorbs float rounding in the baked vertex bits.
            assertEquals(shape.minX, baked.minX, 1e-4);
            assertEquals(shape.maxX, baked.maxX, 1e-4);
            assertEquals(shape.minZ, baked.minZ, 1e-4);
            assertEquals(shape.maxZ, baked.maxZ, 1e-4);
        }
    }

    // foxglove's root_node (4 px up) lowers it to 20 - 4 px; nopal's scale 2 doubles its 12 px
    @Test
    void rootNodeMovesAndScaleSizes() {
        // Heights are in blocks, so 16 px is 1.0 and nopal's 24 px is 1.5; only the north variant
        // is measured.
        assertEquals(16 / 16.0, bounds(quads("foxglove_group_pink", Direction.NORTH)).maxY, 1e-4);
        assertEquals(24 / 16.0, bounds(quads("nopal_3", Direction.NORTH)).maxY, 1e-4);
    }

    // a material naming the texture's full location ("decocraft_nature:block/ivy_wall_full") finds that sprite
    @Test
    void materialWithTexturePathFindsItsSprite() {
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.fromNamespaceAndPath("decocraft_nature", "block/ivy_wall_full"));
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("decocraft_nature", "test_texture_path");
        // The particle icon must be the very sprite object the atlas returns for that location,
        // not an equal copy.
        assertSame(sprite, Minecraft.getInstance().getModelManager().getModel(new ModelResourceLocation(rl, "facing=north"))
                .getParticleIcon());
        // The first quads' raw vertex ints must match exactly, so position, colour, UV and normal
        // bake the same as for ivy_wall_full.
        assertArrayEquals(quads("ivy_wall_full", Direction.NORTH).get(0).getVertices(),
                quads("test_texture_path", Direction.NORTH).get(0).getVertices());
    }

    // BlockbenchLoader reads a model JSON without "material": the model loads, drawn with the missing sprite
    @Test
    void blockbenchLoaderReadsModelWithoutMaterial() {
        // The JSON object holds only the model file's location; the first argument is passed as
        // null.
        BlockbenchModel model = BlockbenchLoader.INSTANCE.read(null,
                JsonParser.parseString("{\"model\":\"decocraft_nature:models/bbmodel/ivy_wall.bbmodel\"}").getAsJsonObject());
        // Six quads, as ivy_wall_full bakes, so the geometry still loads with no material given.
        assertEquals(6, model.getQuads(null, null, null).size());
        assertSame(Minecraft.getInstance().getModelManager().getMissingModel().getParticleIcon(), model.getParticleIcon());
    }

    // a keyframe value may be an expression ("-45*2/3" in venus_flytrap's snap); one that can't be evaluated reads 0
    @Test
    void expressionKeyframesAreEvaluated() {
        BBModelParts.Animation snap = ModuleBlocks.MAT_TO_BB_MODEL.get("venus_flytrap").animationPerName.get("snap");
        // The snap animation's first animator, second keyframe, first data point: x = -45*2/3 =
        // -90/3 = -30.
        assertEquals(-30, snap.animators.values().iterator().next().keyframes.get(1).data_points.get(0).x, 1e-4);
        // A minimal model parsed straight from a string: x is 2*(3+1) = 2*4 = 8, y's q.life_time
        // gives 0, and z is the plain number 1.
        BBModel model = new BBModelLoader().loadModel(new StringReader("{\"elements\":[],\"outliner\":[],\"textures\":[],"
                + "\"animations\":[{\"name\":\"a\",\"animators\":{\"00000000-0000-4000-8000-000000000001\":{\"keyframes\":"
                + "[{\"channel\":\"rotation\",\"data_points\":[{\"x\":\"2*(3+1)\",\"y\":\"q.life_time\",\"z\":\"1\"}]}]}}}]}"));
        BBModelParts.DataPoint p = model.animationPerName.get("a").animators.values().iterator().next().keyframes.get(0).data_points.get(0);
        assertEquals(8, p.x, 1e-4);
        assertEquals(0, p.y, 1e-4);
        assertEquals(1, p.z, 1e-4);
    }
}
