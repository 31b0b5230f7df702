/*
 * Client-only entry point loaded alongside the common mod class. Its constructor adds a config
 * screen, registers the bbmodel geometry loader and binds each particle type to its sprite-set
 * provider through mod-bus listeners; the static onClientSetup, found through @EventBusSubscriber,
 * then runs ClientHandler.setup on the main thread.
 */
package com.zaldevan.decocraft;

import com.zaldevan.decocraft.client.ClientHandler;
import com.zaldevan.decocraft.client.particles.ParticleFallingLiquid;
import com.zaldevan.decocraft.client.particles.ParticleFlame;
import com.zaldevan.decocraft.client.particles.ParticleSmoke;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.models.bbmodel.BBModelGeometryLoader;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * dist = Dist.CLIENT stops this class from being constructed on a dedicated server, where the
 * client classes it refers to are absent.
 */
@Mod(value = "decocraft_nature", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "decocraft_nature", value = Dist.CLIENT)
public class DecocraftClient {

    public DecocraftClient(ModContainer container) {
        Decocraft.LOGGER.info("Decocraft client mod constructor started");

        // Register config screen factory
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Register BBModel geometry loader on the mod event bus
        container.getEventBus().addListener((ModelEvent.RegisterGeometryLoaders event) -> {
            Decocraft.LOGGER.info("Registering BBModel geometry loader...");
            // Models opt into this loader by naming decocraft_nature:bbmodel as their loader id.
            event.register(ResourceLocation.fromNamespaceAndPath("decocraft_nature", "bbmodel"), BBModelGeometryLoader.INSTANCE);
            Decocraft.LOGGER.info("BBModel geometry loader registered successfully");
        });

        // Register particle providers with RegisterParticleProvidersEvent on the mod event bus
        container.getEventBus().addListener((RegisterParticleProvidersEvent event) -> {
            Decocraft.LOGGER.info("Registering particle providers...");
            // get() is called inside the listener because the particle registry is filled by the
            // time providers are registered; resolving the holders in the constructor would come
            // too early. Each provider constructor receives the sprite set loaded for its type.
            event.registerSpriteSet(ModuleParticleTypes.FALLING_WATER.get(), ParticleFallingLiquid.FactoryWaterRandom::new);
            event.registerSpriteSet(ModuleParticleTypes.SMOKE_NORMAL.get(), ParticleSmoke.ProviderNormal::new);
            event.registerSpriteSet(ModuleParticleTypes.SMOKE_SMALL.get(), ParticleSmoke.ProviderSmall::new);
            event.registerSpriteSet(ModuleParticleTypes.FLAME_NORMAL.get(), ParticleFlame.ProviderNormal::new);
            event.registerSpriteSet(ModuleParticleTypes.FLAME_SMALL.get(), ParticleFlame.ProviderSmall::new);
            Decocraft.LOGGER.info("Particle providers registered successfully");
        });

        Decocraft.LOGGER.info("Decocraft client mod constructor complete");
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        Decocraft.LOGGER.info("Decocraft client setup started");
        // Client setup is also dispatched in parallel, so ClientHandler.setup is queued to run on
        // the main thread.
        event.enqueueWork(() -> {
            // Run client handler setup
            ClientHandler.setup();
            Decocraft.LOGGER.info("Decocraft client setup complete");
        });
    }
}
