// Stand-in for Minecraft 1.21.1: RenderType, a named format/mode pair; draw() records the mesh.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    /**
     * SOLID lacks the shader and mipped texture states, and CUTOUT_MIPPED lacks the shader state,
     * that Minecraft gives them.
     */
    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            4194304, true, false, CompositeState.builder().setLightmapState(LIGHTMAP).createCompositeState(true));
    private static final RenderType CUTOUT_MIPPED = create("cutout_mipped", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 4194304, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).setTextureState(BLOCK_SHEET_MIPPED)
                    .createCompositeState(true));
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            786432, true, false, CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_CUTOUT_SHADER)
                    .setTextureState(BLOCK_SHEET).createCompositeState(true));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 786432, true, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(TRANSLUCENT_TARGET).createCompositeState(true));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // bufferSize, affectsCrumbling and sortOnUpload are dropped, so translucent meshes are
        // never sorted before drawing as they are in Minecraft.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        // The mesh is tagged with the type that drew it only in this stub; Minecraft's draw writes
        // nothing into the mesh.
        mesh.renderType = this;
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The runnables are empty and the state is only stored, so drawing changes no render
            // state, whereas Minecraft sets up and clears each shard around the draw.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
            }, () -> {
            });
            this.state = state;
        }
    }

    public static final class CompositeState {
        final EmptyTextureStateShard textureState;
        final ShaderStateShard shaderState;
        final TransparencyStateShard transparencyState;
        final LightmapStateShard lightmapState;
        final OutputStateShard outputState;
        final boolean outline;

        CompositeState(CompositeStateBuilder b, boolean outline) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.lightmapState = b.lightmapState;
            this.outputState = b.outputState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState;
            private ShaderStateShard shaderState;
            private TransparencyStateShard transparencyState;
            private LightmapStateShard lightmapState;
            private OutputStateShard outputState;

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard textureState) {
                this.textureState = textureState;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shaderState) {
                this.shaderState = shaderState;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
                this.transparencyState = transparencyState;
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard lightmapState) {
                this.lightmapState = lightmapState;
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard outputState) {
                this.outputState = outputState;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
