// Stand-in for Minecraft 1.21.1: RenderStateShard, named render states (no GL behind them).
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    private static final Runnable NOTHING = () -> {
    };

    protected static final ShaderStateShard RENDERTYPE_CUTOUT_SHADER = new ShaderStateShard(() -> null);
    protected static final ShaderStateShard RENDERTYPE_TRANSLUCENT_SHADER = new ShaderStateShard(() -> null);
    protected static final TextureStateShard BLOCK_SHEET =
            new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, false);
    protected static final TextureStateShard BLOCK_SHEET_MIPPED =
            new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, true);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);
    protected static final OutputStateShard TRANSLUCENT_TARGET =
            new OutputStateShard("translucent_target", NOTHING, NOTHING);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // The shader supplier is dropped, so setup installs no shader, whereas Minecraft's
            // shard installs it.
            super("shader", NOTHING, NOTHING);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("texture", NOTHING, NOTHING);
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored and setup binds nothing, unlike Minecraft, which binds
            // this texture with those filter settings.
            this.texture = texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean enabled) {
            // The enabled flag is ignored and both runnables are no-ops, while Minecraft switches
            // the lightmap on or off.
            super("lightmap", NOTHING, NOTHING);
        }
    }
}
