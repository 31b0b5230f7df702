/*
 * Checks the client-side wiring after the mod boots into Host. Using the bench, sprouting table
 * and a storage log must open their screens. The COMMON config and its screen factory must be
 * registered. The seat entity and animated block entity must get their renderers, and sample
 * decorations must land in the expected chunk render layers.
 */
package com.zaldevan.decocraft;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.client.render.AnimatedRenderer;
import com.zaldevan.decocraft.client.screens.DecoStorageScreen;
import com.zaldevan.decocraft.client.screens.DecobenchScreen;
import com.zaldevan.decocraft.client.screens.DecomposerScreen;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleEntities;
import com.zaldevan.decocraft.common.ModuleTileEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientWiringTest extends BootedTest {
    @Test
    void usingTheBenchTableAndStorageOpensTheirScreens() {
        // The player stands two blocks south of the origin, within reach of the block placed at
        // BlockPos.ZERO.
        ServerPlayer sp = Host.joinPlayer("p", new Vec3(0.5, 1, 2.5));
        Map<String, Class<?>> screens = Map.of("nature_bench", DecobenchScreen.class,
                "sprouting_table", DecomposerScreen.class, "log_broken_oak", DecoStorageScreen.class);
        // Each id is placed at the same position, replacing the previous block; flag 3 updates
        // neighbours and clients.
        screens.forEach((id, screen) -> {
            Host.level().setBlock(BlockPos.ZERO, ModuleBlocks.DECOBLOCKS.get(id).defaultBlockState(), 3);
            Host.useItemOn(sp, InteractionHand.MAIN_HAND, BlockPos.ZERO, Direction.UP);
            assertInstanceOf(screen, Minecraft.getInstance().screen, id);
            // The menu is closed before the next id so every screen check starts from a fresh
            // open.
            sp.closeContainer();
        });
    }

    @Test
    void theCommonConfigAndTheConfigScreenAreRegistered() {
        ModContainer mod = Host.mod("decocraft_nature");
        // Only the first config of the mod is checked, and assertSame requires that very SPEC
        // object rather than an equal one.
        ModConfig config = mod.getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(Config.SPEC, config.getSpec());
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory gets a null parent screen; only the type of the screen it builds is checked.
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(mod, null));
    }

    @Test
    void renderersAndRenderLayers() {
        var font = Minecraft.getInstance().font;
        // The seat entity has no visuals of its own, so its provider must yield a NoopRenderer.
        assertInstanceOf(NoopRenderer.class, EntityRenderers.getProvider(ModuleEntities.SEAT.get())
                .create(new EntityRendererProvider.Context(font)));
        // createEntityRenderers builds the map from block entity type to renderer; only the
        // animated type's entry is inspected.
        assertInstanceOf(AnimatedRenderer.class, BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context(font)).get(ModuleTileEntities.ANIMATED_TE.get()));
        for (String id : List.of("bird_house_3", "log_broken_oak", "moss_bed")) {
            assertEquals(RenderType.cutout(), layer(id), id);
        }
        // The test_transparent entry is the only one expected on the translucent layer.
        assertEquals(RenderType.translucent(), layer("test_transparent"));
    }

    static RenderType layer(String id) {
        // The default state is what decides the chunk render layer here.
        return ItemBlockRenderTypes.getChunkRenderType(ModuleBlocks.DECOBLOCKS.get(id).defaultBlockState());
    }
}
