/*
 * Checks registration after boot. Each sampled decoration entry becomes a block of the expected
 * class with a DecoBlockItem, and a hidden entry gets no item. An entry without its model file is
 * skipped while the rest still load. Each block's entity type is the only one whose valid-block
 * check accepts it. Creative tabs follow GroupSelector in key order, and the nine network payloads
 * are registered, with sending refused in the wrong direction.
 */
package com.zaldevan.decocraft.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.blocks.*;
import com.zaldevan.decocraft.common.groups.GroupSelector;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.common.items.ToolModelSwitch;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.client.*;
import com.zaldevan.decocraft.network.server.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

class ModuleBlocksTest extends BootedTest {
    static ResourceLocation rl(String path) {
        // All ids checked here live in the decocraft_nature namespace.
        return ResourceLocation.fromNamespaceAndPath("decocraft_nature", path);
    }

    @Test
    void eachEntryIsRegisteredAsABlockOfItsKindWithItsItem() {
        // There is one sample per block class, plus a second DecocraftBlock.
        Map<String, Class<?>> kinds = Map.of("bird_house_3", DecocraftBlock.class, "ivy_wall_full", DecocraftBlock.class,
                "log_broken_oak_hollow", DecoStorageBlock.class, "garden_bench", DecoSeatBlock.class,
                "moss_bed", DecoBedBlock.class, "venus_flytrap", DecoAnimatedBlock.class,
                "lotus_flower", DecoWaterBlock.class, "clovers_1", DecoFakeBlock.class,
                "nature_bench", DecobenchBlock.class, "sprouting_table", DecomposerBlock.class);
        kinds.forEach((id, kind) -> {
            // Comparing getClass exactly means a subclass of the expected kind would fail.
            assertEquals(kind, BuiltInRegistries.BLOCK.get(rl(id)).getClass(), id);
            assertInstanceOf(DecoBlockItem.class, BuiltInRegistries.ITEM.get(rl(id)), id);
        });
        assertTrue(BuiltInRegistries.BLOCK.containsKey(rl("log_broken_oak_mossy")));
        // The hidden entry is still registered as a block; only its item is absent.
        assertFalse(BuiltInRegistries.ITEM.containsKey(rl("log_broken_oak_mossy"))); // hidden
        assertNotNull(BuiltInRegistries.ITEM.get(rl("bio_material")));
        assertInstanceOf(ToolModelSwitch.class, BuiltInRegistries.ITEM.get(rl("hedge_clippers")));
    }

    @Test
    void anEntryWithoutItsModelFileIsSkippedAndTheRestLoad() {
        assertFalse(BuiltInRegistries.BLOCK.containsKey(rl("test_missing_model")));
        // test_broken_link is listed after the missing-model entry, so its presence shows that
        // loading went on past the failure.
        assertTrue(BuiltInRegistries.BLOCK.containsKey(rl("test_broken_link"))); // listed after it
        // MAT_TO_BB_MODEL is keyed by a name such as nopal_box and is filled from the
        // bounding_boxes models.
        assertNotNull(ModuleBlocks.MAT_TO_BB_MODEL.get("nopal_box")); // from bounding_boxes/bbmodel
    }

    // Each placed decoration makes a block entity whose type lists it, and no other type lists it.
    @Test
    void eachBlockEntityTypeListsTheBlocksOfItsKind() {
        List<BlockEntityType<?>> types = List.of(ModuleTileEntities.DECOCRAFT.get(), ModuleTileEntities.ANIMATED_TE.get(),
                ModuleTileEntities.DECO_STORAGE.get(), ModuleTileEntities.DECOBENCH.get(), ModuleTileEntities.DECOMPOSER.get());
        // Every block is set at the same position, replacing the previous one; flag 3 updates
        // neighbours and clients.
        BlockPos pos = new BlockPos(0, 1, 0);
        ModuleBlocks.DECOBLOCKS.forEach((id, block) -> {
            Host.level().setBlock(pos, block.defaultBlockState(), 3);
            BlockEntity made = Host.level().getBlockEntity(pos);
            // These are the types whose validity check accepts the block's default state.
            List<BlockEntityType<?>> listing = types.stream().filter(t -> t.isValid(block.defaultBlockState())).toList();
            // A block without an entity must be listed by no type; otherwise exactly its entity's
            // own type must list it, which catches a block listed under two types.
            assertEquals(made == null ? List.of() : List.of(made.getType()), listing, id);
        });
    }

    @Test
    void oneCreativeTabPerGroupInKeyOrder() {
        // Registry key order is kept, filtered to this mod's namespace.
        List<String> tabs = BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .filter(k -> k.getNamespace().equals("decocraft_nature")).map(ResourceLocation::getPath).toList();
        // The TreeSet sorts the group keys, so the tabs must appear in sorted key order.
        assertEquals(List.copyOf(new TreeSet<>(GroupSelector.SELECT.keySet())), tabs);
        // Each tab's icon must be the item named by its group's icon id.
        GroupSelector.SELECT.forEach((group, g) -> assertEquals(BuiltInRegistries.ITEM.get(rl(g.icon())),
                tab(group).getIconItem().getItem(), group));
        assertEquals(List.of("log_broken_oak", "log_broken_oak_hollow"), contents("trees")); // not the hidden one
        assertEquals(List.of("nature_bench", "sprouting_table", "bio_material", "hedge_clippers"), contents("crafting"));
    }

    static CreativeModeTab tab(String group) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(rl(group));
    }

    static List<String> contents(String group) {
        // The display items are mapped to their item paths with their order kept, so the
        // assertions check order too.
        return tab(group).getDisplayItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    @Test
    void theNinePayloadsAreRegisteredForTheirSide() {
        ServerPlayer sp = Host.joinPlayer("p", Vec3.ZERO);
        // These six payloads go from client to server; their arguments only need to construct.
        List<CustomPacketPayload> toServer = List.of(new CDecobenchClick(ItemStack.EMPTY), new CDecobenchCraft(1),
                new CDecobenchScroll(0), new CDecobenchSearch(""), new CDecobenchSelectTab("all", 0), new CDecomposerCraft(1));
        // These three go from server to client, making nine in all.
        List<CustomPacketPayload> toClient = List.of(new SSyncAllUnderlays(Map.of()), new SSyncUnderlayRemove(BlockPos.ZERO),
                new SSyncUnderlayAdd(BlockPos.ZERO, "patch", "clovers_1", Direction.NORTH));
        Set<ResourceLocation> ids = NetworkRegistry.getPayloadIds().stream()
                .filter(id -> id.getNamespace().equals("decocraft_nature")).collect(Collectors.toSet());
        // Exactly nine ids in the namespace means no payload is registered beyond those listed.
        assertEquals(9, ids.size());
        toServer.forEach(p -> {
            assertTrue(ids.contains(p.type().id()));
            // Sending a server-bound payload to a player must throw UnsupportedOperationException;
            // the loop below checks the reverse direction the same way.
            assertThrows(UnsupportedOperationException.class, () -> DecocraftPacketHandler.sendToPlayer(p, sp));
        });
        toClient.forEach(p -> {
            assertTrue(ids.contains(p.type().id()));
            assertThrows(UnsupportedOperationException.class, () -> DecocraftPacketHandler.sendToServer(p));
        });
    }
}
