// Stand-in for Minecraft 1.21.1: BlockEntityRendererProvider, a factory for block entity renderers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final Font font;

        public Context(Font font) {
            this.font = font;
        }
    }
}
