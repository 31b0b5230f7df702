/*
 * Tests underlays, decorations stored per block position in an UnderlayManager that exists on both
 * the server level and the client level. seedWorld writes saved data before the server manager is
 * first read, so loading starts from disk. Joining, the add, all and remove packets, and
 * left-click attack events keep the client manager in step. The client renderer draws near
 * underlays with the decoration's baked model, and after a resource reload it uses the new atlas's
 * sprites.
 */
package com.zaldevan.decocraft.common.underlay;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.server.SSyncAllUnderlays;
import com.zaldevan.decocraft.network.server.SSyncUnderlayAdd;
import com.zaldevan.decocraft.network.server.SSyncUnderlayRemove;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class UnderlayTest extends BootedTest {
    static final BlockPos P = new BlockPos(2, 64, 2);
    /**
     * Three blocks east of P, at (5, 64, 2).
     */
    static final BlockPos Q = P.relative(Direction.EAST, 3);

    static UnderlayManager server() {
        return UnderlayManager.get(Host.level());
    }

    static UnderlayManager client() {
        return UnderlayManager.get(Host.clientLevel());
    }

    static String at(UnderlayManager m, BlockPos pos) {
        UnderlayData d = m.getUnderlay(pos);
        // Formats as the material id, a space and the facing's lowercase name, for example
        // "clovers_1 east".
        return d.getMaterialId() + " " + d.getFacing();
    }

    // The world as saved earlier: an underlay of clovers_1 facing east at P and of moss_bed facing north at Q.
    static void seedWorld() {
        // The layout the manager loads: a "data" root holding an "underlays" list whose entries
        // have x, y, z and a "data" compound of model, material and facing.
        ListTag list = new ListTag();
        for (BlockPos pos : List.of(P, Q)) {
            CompoundTag data = new CompoundTag();
            data.putString("modelId", "patch");
            // Comparing with == works because the loop goes over the same P and Q constants.
            data.putString("materialId", pos == P ? "clovers_1" : "moss_bed");
            data.putString("facing", pos == P ? "east" : "north");
            CompoundTag e = new CompoundTag();
            e.putInt("x", pos.getX());
            e.putInt("y", pos.getY());
            e.putInt("z", pos.getZ());
            e.put("data", data);
            list.add(e);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("underlays", list);
        CompoundTag file = new CompoundTag();
        file.put("data", tag);
        // Putting the tag before any call to server() makes the manager's first load read it.
        Host.level().getDataStorage().putSavedTag("decocraft_nature_underlays", file);
    }

    // The players of this world sent a removal of pos
    static List<ServerPlayer> removalsSentOf(BlockPos pos) {
        // Keeps only sends to players of this level that remove this exact position, in the order
        // they were sent.
        return Host.sentPayloads().stream().filter(s -> Host.level().players().contains(s.serverPlayer())
                && s.payload() instanceof SSyncUnderlayRemove r && r.pos().equals(pos))
                .map(NetworkRegistry.Sent::serverPlayer).toList();
    }

    @Test
    void savedUnderlaysReachTheJoiningClientAndAnAttackRemovesOne() {
        seedWorld();
        ServerPlayer steve = Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        // The joining client already holds both saved underlays.
        assertEquals("clovers_1 east", at(client(), P));
        assertEquals("moss_bed north", at(client(), Q));

        // Attacking the top face of the block under P removes the underlay that sits beside that
        // face.
        Host.attackBlock(steve, P.below(), Direction.UP);
        assertFalse(server().hasUnderlay(P));
        assertFalse(client().hasUnderlay(P));
        assertTrue(client().hasUnderlay(Q));
        assertEquals(ModuleBlocks.DECOBLOCKS.get("clovers_1").asItem(), Host.level().drops.get(0).getItem().getItem());
    }

    @Test
    void aWorldJoinedAfterLeavingAnotherShowsNoneOfItsUnderlays() {
        seedWorld();
        Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        assertTrue(client().hasUnderlay(P));
        Host.newWorld();
        Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        // Nothing from the previous world's underlays is left on the client.
        assertEquals(Map.of(), client().getAllUnderlays());
    }

    @Test
    void underlaysAreSavedAndLoadedWithTheWorld() {
        seedWorld();
        UnderlayManager loaded = server();
        assertEquals("clovers_1 east", at(loaded, P));
        // These changes are made to the loaded instance before saving, so the reload has to show
        // them.
        loaded.removeUnderlay(P);
        loaded.setUnderlay(Q, new UnderlayData("patch", "clovers_1", Direction.WEST));

        DimensionDataStorage storage = Host.level().getDataStorage();
        storage.save();
        // dropLoaded forces the next server() call to read the saved data again, as assertNotSame
        // confirms.
        storage.dropLoaded();
        assertNotSame(loaded, server());
        assertEquals("clovers_1 west", at(server(), Q));
        assertFalse(server().hasUnderlay(P));
    }

    @Test
    void addAllAndRemovePacketsUpdateTheClient() {
        ServerPlayer steve = Host.joinPlayer("Steve", Vec3.ZERO);
        UnderlayData clovers = new UnderlayData("patch", "clovers_1", Direction.WEST);
        DecocraftPacketHandler.sendToPlayer(SSyncUnderlayAdd.createPacket(P, clovers), steve);
        assertEquals("clovers_1 west", at(client(), P));
        // The all-underlays packet here carries only Q.
        DecocraftPacketHandler.sendToPlayer(SSyncAllUnderlays.createPacket(
                Map.of(Q, new UnderlayData("patch", "moss_bed", Direction.SOUTH))), steve);
        assertEquals("moss_bed south", at(client(), Q));
        DecocraftPacketHandler.sendToPlayer(SSyncUnderlayRemove.createPacket(P), steve);
        assertFalse(client().hasUnderlay(P));
        assertTrue(client().hasUnderlay(Q));
    }

    @Test
    void attackRemovesTheUnderlayThereOrBesideTheFaceEverywhere() {
        seedWorld();
        ServerPlayer steve = Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        ServerPlayer alex = Host.joinPlayer("Alex", Vec3.atCenterOf(Q.above()));

        // Letting go of a half-mined block (ABORT, face DOWN) with an underlay: nothing is removed
        PlayerInteractEvent.LeftClickBlock abort = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(steve, P,
                Direction.DOWN, PlayerInteractEvent.LeftClickBlock.Action.ABORT));
        assertFalse(abort.isCanceled());
        assertTrue(server().hasUnderlay(P));

        // None there nor beside the face: the attack goes on
        assertFalse(Host.attackBlock(steve, P.below(), Direction.DOWN).isCanceled());
        assertTrue(server().hasUnderlay(P) && client().hasUnderlay(P));
        assertTrue(Host.level().sounds.isEmpty());

        // Beside the attacked face, survival: the sound, the decoration dropped, every player told
        assertTrue(Host.attackBlock(steve, P.below(), Direction.UP).isCanceled());
        assertFalse(server().hasUnderlay(P) || client().hasUnderlay(P));
        assertEquals(SoundEvents.GRASS_BREAK, Host.level().sounds.get(0).sound());
        // The decoration drops at the centre of the underlay's own block.
        assertEquals(Vec3.atCenterOf(P), Host.level().drops.get(0).position());
        assertEquals(ModuleBlocks.DECOBLOCKS.get("clovers_1").asItem(), Host.level().drops.get(0).getItem().getItem());
        // Both players of the level were told, in the order they joined.
        assertEquals(List.of(steve, alex), removalsSentOf(P));

        // On the attacked block, creative: no drop
        alex.setGameMode(GameType.CREATIVE);
        // Here the attacked block Q carries the underlay itself.
        assertTrue(Host.attackBlock(alex, Q, Direction.NORTH).isCanceled());
        assertFalse(server().hasUnderlay(Q) || client().hasUnderlay(Q));
        assertEquals(2, Host.level().sounds.size());
        // Creative mode plays a second sound but adds no drop.
        assertEquals(1, Host.level().drops.size());
        assertEquals(List.of(steve, alex), removalsSentOf(Q));
    }

    @Test
    void clientDrawsNearUnderlaysWithTheDecorationModelTurnedAndNoneFar() {
        Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        // This one is 70 blocks east and must not be drawn; the count check below would catch its
        // vertices.
        client().setUnderlay(P.relative(Direction.EAST, 70), new UnderlayData("x", "garden_bench", Direction.NORTH));
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            client().setUnderlay(P, new UnderlayData("x", "garden_bench", facing));
            Host.renderFrame(0);
            Minecraft mc = Minecraft.getInstance();
            // Vertices are drawn relative to the camera, so the expected offset is P minus the
            // camera position.
            Vec3 at = new Vec3(P.getX(), P.getY(), P.getZ()).subtract(mc.gameRenderer.getMainCamera().getPosition());
            BakedModel model = mc.getModelManager().getModel(new ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath("decocraft_nature", "garden_bench"), "facing=" + facing.getName()));
            List<BufferBuilder.Vertex> drawn = BufferUploader.DRAWN.get(0).vertices();
            int i = 0;
            for (int side = -1; side < 6; side++) {
                // Unsided quads come first, then each Direction in values() order, which is the
                // order the renderer draws them.
                for (BakedQuad quad : model.getQuads(null, side < 0 ? null : Direction.values()[side], null)) {
                    int[] v = quad.getVertices();
                    // Each vertex takes 8 ints in the block format, and the first three are its
                    // float position.
                    for (int o = 0; o < v.length; o += 8, i++) {
                        assertEquals(at.x + Float.intBitsToFloat(v[o]), drawn.get(i).x, 1e-4);
                        assertEquals(at.y + Float.intBitsToFloat(v[o + 1]), drawn.get(i).y, 1e-4);
                        assertEquals(at.z + Float.intBitsToFloat(v[o + 2]), drawn.get(i).z, 1e-4);
                    }
                }
            }
            // An equal count shows the buffer holds this model and nothing else, the far underlay
            // included.
            assertEquals(i, drawn.size(), facing.getName());
        }
    }

    // The UVs of a baked model in drawing order (unsided quads, then each side)
    static List<Float> uvs(BakedModel model) {
        List<Float> uvs = new ArrayList<>();
        for (int side = -1; side < 6; side++) {
            for (BakedQuad quad : model.getQuads(null, side < 0 ? null : Direction.values()[side], null)) {
                for (int o = 0; o < quad.getVertices().length; o += 8) {
                    // Offsets 4 and 5 hold the texture u and v.
                    uvs.add(Float.intBitsToFloat(quad.getVertices()[o + 4]));
                    uvs.add(Float.intBitsToFloat(quad.getVertices()[o + 5]));
                }
            }
        }
        return uvs;
    }

    // A resource pack adding a texture moves the block atlas's sprites: once reloaded, an underlay drawn before
    // is drawn with the sprites of the new atlas, as the block's model baked again
    @Test
    void afterAResourcePackChangeUnderlaysAreDrawnWithTheNewAtlas(@TempDir Path pack) throws IOException {
        Host.joinPlayer("Steve", Vec3.atCenterOf(P.above()));
        client().setUnderlay(P, new UnderlayData("x", "garden_bench", Direction.NORTH));
        Host.renderFrame(0);
        Path png = pack.resolve("assets/decocraft_nature/textures/block/aaa.png");
        Files.createDirectories(png.getParent());
        // Adding a 64x64 texture changes the block atlas, so sprite UVs move.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        Host.reloadResources(pack);
        try {
            Host.renderFrame(0);
            BakedModel model = Minecraft.getInstance().getModelManager().getModel(new ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath("decocraft_nature", "garden_bench"), "facing=north"));
            List<Float> drawn = new ArrayList<>();
            BufferUploader.DRAWN.get(0).vertices().forEach(v -> {
                drawn.add(v.u);
                drawn.add(v.v);
            });
            // Matching the freshly baked model's UVs shows the underlay uses the new atlas and not
            // UVs kept from before the reload.
            assertEquals(uvs(model), drawn);
        } finally {
            // Reloading without the pack restores the default resources for later tests.
            Host.reloadResources();
        }
    }
}
