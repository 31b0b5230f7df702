// Stand-in for Minecraft 1.21.1: the client singleton. The host sets level/player; renderFrame and tick drive it.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int NO_OVERLAY = 655360; // OverlayTexture.NO_OVERLAY

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine;
    // Host-only: the integrated server's player paired with player (container clicks go to its menu).
    public ServerPlayer serverPlayer;
    // Host-only: what the screen drew in the last renderFrame (null without a screen).
    public GuiGraphics gui;

    private final Window window = new Window(854, 480, 2); // the game's default window, GUI 427x240
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final ModelManager modelManager = new ModelManager();
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    private Minecraft() {
        particleEngine = new ParticleEngine(this);
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen newScreen) {
        if (screen == newScreen) {
            return;
        }
        Screen old = screen;
        screen = newScreen;
        if (old != null) {
            old.removed();
        }
        // Minecraft swaps a null screen for the title screen when there is no level and for the
        // death screen when the player is dead; here setScreen(null) just leaves screen null.
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // Host-only: one client tick (the open screen, then the particles).
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        particleEngine.tick();
    }

    // Host-only: one frame. Clears BufferUploader.DRAWN, draws the block entities of the client level with their
    // registered renderers, fires RenderLevelStageEvent (AFTER_BLOCK_ENTITIES, then AFTER_TRANSLUCENT_BLOCKS) on
    // NeoForge.EVENT_BUS, then renders the open screen into a fresh GuiGraphics kept in gui (the cursor in GUI pixels).
    public void renderFrame(float partialTick) {
        BufferUploader.DRAWN.clear();
        Camera camera = gameRenderer.getMainCamera();
        if (player != null) {
            camera.setup(level, player, false, false, partialTick);
        }
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        if (level != null) {
            PoseStack poseStack = new PoseStack();
            renderBlockEntities(poseStack, camera, buffers, partialTick);
            buffers.endBatch();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                    levelRenderer, poseStack, camera));
            buffers.endBatch();
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    levelRenderer, poseStack, camera));
            buffers.endBatch();
        }
        gui = null;
        if (screen != null) {
            gui = new GuiGraphics(this, buffers);
            int mouseX = (int) (mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            screen.render(gui, mouseX, mouseY, partialTick);
            buffers.endBatch();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntities(PoseStack poseStack, Camera camera, MultiBufferSource.BufferSource buffers,
                                     float partialTick) {
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(font));
        }
        Vec3 cam = camera.getPosition();
        for (BlockEntity blockEntity : level.blockEntities()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(blockEntity.getType());
            if (renderer == null || !renderer.shouldRender(blockEntity, cam)) {
                continue;
            }
            BlockPos pos = blockEntity.getBlockPos();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.render(blockEntity, partialTick, poseStack, buffers, LevelRenderer.getLightColor(level, pos),
                    NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
