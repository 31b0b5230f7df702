// Stand-in for Minecraft 1.21.1: MultiBufferSource; BufferSource keeps a recording builder per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Each render type keeps its own builder until endBatch, so switching types draws
            // nothing here, unlike Minecraft, which flushes the previous shared-buffer batch.
            return builders.computeIfAbsent(renderType, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(builders.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = builders.remove(renderType);
            if (builder != null) {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    renderType.draw(mesh);
                }
            }
        }
    }
}
