package com.zaldevan.decocraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.client.render.AnimatedModelRenderer;
import com.zaldevan.decocraft.client.render.DecoPlacementRendererTest;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelLoader;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Channel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecoAnimatedBlockTest extends BootedTest {
    static final BlockPos POS = new BlockPos(0, 65, 0);
    static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    // A player looking along yRot places venus_flytrap on stone at POS, then empties the hand
    static ServerPlayer place(float yRot) {
        Host.level().setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = Host.joinPlayer("p", new Vec3(0.5, 65, 3.5));
        p.setYRot(yRot);
        p.setItemInHand(HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get("venus_flytrap")));
        Host.useItemOn(p, HAND, POS.below(), Direction.UP);
        p.setItemInHand(HAND, ItemStack.EMPTY);
        return p;
    }

    static AnimatedTileEntity te(Level level) {
        return (AnimatedTileEntity) level.getBlockEntity(POS);
    }

    // J7: placed at idle; use goes idle -> snap on both sides; snap's end returns both sides to idle, so the next
    // use snaps again
    @Test
    void useSnapsAndTheEndReturnsToIdle() throws InterruptedException {
        ServerPlayer p = place(0);
        assertEquals("idle", te(Host.level()).getAnimationName());
        Host.useItemOn(p, HAND, POS, Direction.UP);
        assertEquals("snap", te(Host.level()).getAnimationName());
        assertEquals("snap", te(Host.clientLevel()).getAnimationName());
        Host.tick();
        Thread.sleep(600); // snap lasts 0.5 s of wall-clock time
        Host.tick();
        assertEquals("idle", te(Host.level()).getAnimationName());
        assertEquals("idle", te(Host.clientLevel()).getAnimationName());
        Host.useItemOn(p, HAND, POS, Direction.UP);
        assertEquals("snap", te(Host.level()).getAnimationName());
        assertEquals("snap", te(Host.clientLevel()).getAnimationName());
        // from an animation no entry starts at, the first entry's
        te(Host.level()).setAnimationName("gone");
        Host.useItemOn(p, HAND, POS, Direction.UP);
        assertEquals("snap", te(Host.level()).getAnimationName());
    }

    // After `seconds` more, the first animator's rotation x, position x and scale x
    static void at(AnimatedTileEntity te, float seconds, float rotation, float position, float scale) {
        te.addTimer(seconds);
        Map<Channel, float[]> k = te.getKeyframes().values().iterator().next();
        assertArrayEquals(new float[] {rotation, position, scale},
                new float[] {k.get(Channel.ROTATION)[0], k.get(Channel.POSITION)[0], k.get(Channel.SCALE)[0]}, 1e-4f);
    }

    // rotation keyframes at 0.5 s (10) and 1.5 s (30), a single scale keyframe (2) at 1 s, no position keyframe
    @Test
    void keyframesInterpolateHoldAndDefault() {
        String kf = "{\"channel\":\"%s\",\"time\":%s,\"data_points\":[{\"x\":%s,\"y\":0,\"z\":0}]}";
        DecoAnimatedBlock block = new DecoAnimatedBlock(new JsonContainer.Entry(), new BBModelLoader().loadModel(
                new StringReader("{\"elements\":[],\"outliner\":[],\"textures\":[],\"animations\":[{\"name\":\"idle\","
                        + "\"length\":2,\"animators\":{\"00000000-0000-4000-8000-000000000001\":{\"keyframes\":["
                        + String.format(kf, "rotation", 0.5, 10) + "," + String.format(kf, "rotation", 1.5, 30) + ","
                        + String.format(kf, "scale", 1, 2) + "]}}}]}")));
        AnimatedTileEntity te = new AnimatedTileEntity(POS, block.defaultBlockState());
        at(te, 0.25f, 10, 0, 2); // before the first keyframe (and the only one) it holds; no keyframe: the default
        at(te, 0.75f, 20, 0, 2); // at 1 s, halfway between 10 and 30
        at(te, 0.75f, 30, 0, 2); // after the last it holds
    }

    // The world box of what a frame draws `time` s into snap of a flytrap placed by a player looking along yRot
    static double[] drawn(float yRot, float time) {
        Host.newWorld();
        Host.useItemOn(place(yRot), HAND, POS, Direction.UP);
        te(Host.clientLevel()).addTimer(time);
        return DecoPlacementRendererTest.frame();
    }

    // AnimatedRenderer: the jaw moves between 0 s and 0.4 s into snap; facing east draws facing north's turned
    @Test
    void rendererDrawsTheKeyframesTurnedWithTheFacing() {
        double[] rest = drawn(0, 0);
        double[] north = drawn(0, 0.4f);
        double[] east = drawn(90, 0.4f);
        assertFalse(Arrays.equals(rest, north));
        // a quarter turn clockwise seen from above, in the block at 0..1: (x, z) -> (1 - z, x)
        assertArrayEquals(new double[] {1 - north[5], north[0], 1 - north[2], north[3]},
                new double[] {east[0], east[2], east[3], east[5]}, 1e-4);
    }

    // A part drawn without a sprite (the four-argument render) maps a face with the model texture's own UVs
    @Test
    void aPartDrawnWithoutASpriteUsesTheTextureUvs() {
        BBModel model = ((DecoAnimatedBlock) ModuleBlocks.DECOBLOCKS.get("venus_flytrap")).model;
        BBModelParts.Element base = (BBModelParts.Element) model.elements.get(0);
        AnimatedModelRenderer part = new AnimatedModelRenderer(16, 16, base, base.name);
        part.addCuboid(0, 0, 0, 0, 0, 0);
        BufferBuilder buffer = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
        part.render(new PoseStack(), buffer, 0, 0);
        BBModelParts.UVCoordinate uv = base.faces.get(Direction.DOWN).uv; // the first face drawn
        List<BufferBuilder.Vertex> v = buffer.buildOrThrow().vertices();
        assertArrayEquals(new float[] {uv.u0 / 16, uv.v0 / 16, uv.u1 / 16, uv.v1 / 16},
                new float[] {v.get(0).u, v.get(0).v, v.get(2).u, v.get(2).v});
    }
}
