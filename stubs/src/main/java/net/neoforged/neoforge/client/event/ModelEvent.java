// Stand-in for NeoForge 21.1: the model events of the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Fired by the host before the models are baked; the loaders go to GeometryLoaderManager. */
    public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
        public RegisterGeometryLoaders() {
        }

        public void register(ResourceLocation key, IGeometryLoader<?> loader) {
            GeometryLoaderManager.add(key, loader);
        }
    }

    /** Fired by the host after each bake pass: at the start and on every resource reload. */
    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
        public BakingCompleted() {
        }
    }

    /** Extra models to load (the host fires it nowhere: no listener of the mod is wired to it). */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }

    /** The baked models, open to changes (the host fires it nowhere: no listener of the mod is wired to it). */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final Map<ModelResourceLocation, BakedModel> models;
        private final ModelBakery modelBakery;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models, ModelBakery modelBakery) {
            this.models = models;
            this.modelBakery = modelBakery;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }

        public ModelBakery getModelBakery() {
            return modelBakery;
        }
    }
}
