// Stand-in for Minecraft 1.21.1: EntityRendererProvider, a factory for entity renderers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final Font font;

        public Context(Font font) {
            this.font = font;
        }
    }
}
