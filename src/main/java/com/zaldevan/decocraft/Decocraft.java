/*
 * Sets up the mod on both sides. The constructor attaches the deferred registers, one
 * RegisterEvent listener, the common-setup listener, the config and this instance's game-bus
 * handlers; common setup then initializes the module classes on the main thread. At runtime a
 * static map from player UUID to bed position is filled through setDecoBedSpawnPoint, and on an
 * ordinary respawn handleDecoBedRespawn reads it and moves the player to a free spot beside the
 * bed chosen by findSafeRespawnPosition. On login every underlay held by the manager for the
 * player's level is sent in one packet.
 */
package com.zaldevan.decocraft;

import com.mojang.logging.LogUtils;
import com.zaldevan.decocraft.common.DecoBedSleepHandler;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleEntities;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.common.ModuleScreenHandlers;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.UnderlayEvents;
import com.zaldevan.decocraft.common.blocks.DecoBedBlock;
import com.zaldevan.decocraft.common.entities.DecoSeatEntity;
import com.zaldevan.decocraft.common.groups.GroupSelector;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.server.SSyncAllUnderlays;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

@Mod("decocraft_nature")
public class Decocraft {
    public static final Logger LOGGER = LogUtils.getLogger();

    // Native deferred registers
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("decocraft_nature");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("decocraft_nature");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "decocraft_nature");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "decocraft_nature");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "decocraft_nature");

    /**
     * The deferred registers have to be attached to modEventBus here, before the registry events
     * fire, or their entries are never added to the game registries.
     */
    public Decocraft(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Initializing Decocraft mod");

        // Register common setup events
        modEventBus.addListener(this::commonSetup);

        // Register packet handlers
        modEventBus.addListener(DecocraftPacketHandler::register);

        // Register our deferred registers using native implementation
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        ModuleSounds.SOUND_EVENTS.register(modEventBus);
        ModuleScreenHandlers.MENU_TYPES.register(modEventBus);
        ModuleParticleTypes.PARTICLE_TYPES.register(modEventBus);

        // Register module initialization using RegisterEvent
        modEventBus.addListener((RegisterEvent event) -> {
            // One listener serves every registry; it is called once per registry key, so the key
            // check routes blocks, their items and creative tabs to the matching module, and
            // events for any other registry fall through untouched.
            if (event.getRegistryKey().equals(Registries.BLOCK)) {
                LOGGER.info("RegisterEvent<Block> fired - registering dynamic blocks");
                ModuleBlocks.initialize(event);
            } else if (event.getRegistryKey().equals(Registries.ITEM)) {
                LOGGER.info("RegisterEvent<Item> fired - registering block items");
                // Runs in the Item pass, which the loader fires after the Block pass, so blocks
                // added by ModuleBlocks.initialize are already registered when their items are
                // built.
                ModuleBlocks.registerBlockItems(event);
            } else if (event.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)) {
                LOGGER.info("RegisterEvent<CreativeModeTab> fired - registering creative tabs");
                GroupSelector.registerCreativeTabs(event);
            }
        });

        // Access the holder fields so their module classes load and create their registrations
        DeferredHolder<EntityType<?>, EntityType<DecoSeatEntity>> unused1 = ModuleEntities.SEAT;
        DeferredHolder<BlockEntityType<?>, BlockEntityType<AnimatedTileEntity>> unused2 = ModuleTileEntities.ANIMATED_TE;
        DeferredItem<Item> unused3 = ModuleItems.RAW_MATERIAL;
        DeferredHolder<ParticleType<?>, SimpleParticleType> unused4 = ModuleParticleTypes.SMOKE_NORMAL;

        // Register this instance's player event handlers
        NeoForge.EVENT_BUS.register(this);

        // Register mod configuration
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("Decocraft mod constructor complete");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Decocraft common setup started");
        // Common setup is dispatched in parallel across mods, so enqueueWork defers the module
        // initializers and the event-bus registrations to the main thread.
        event.enqueueWork(() -> {
            // Initialize all modules in order
            LOGGER.info("Initializing ModuleItems...");
            ModuleItems.initialize();

            LOGGER.info("Initializing ModuleEntities...");
            ModuleEntities.initialize();

            LOGGER.info("Initializing ModuleTileEntities...");
            ModuleTileEntities.initialize();

            LOGGER.info("Initializing ModuleSounds...");
            ModuleSounds.initialize();

            LOGGER.info("Initializing ModuleScreenHandlers...");
            ModuleScreenHandlers.initialize();

            LOGGER.info("Initializing ModuleParticleTypes...");
            ModuleParticleTypes.initialize();

            // Register events for DecoBed sleep handling
            LOGGER.info("Registering bed sleep handler events...");
            // Registering the class rather than an instance means the bus picks up only its static
            // @SubscribeEvent methods.
            NeoForge.EVENT_BUS.register(DecoBedSleepHandler.class);
            // Register events for underlay removal
            UnderlayEvents.register();

            LOGGER.info("Decocraft common setup enqueued work complete");
        });
    }

    // Track player spawn points set by the DecoBed
    private static final Map<UUID, BlockPos> DECOCRAFT_SPAWN_POINTS = new HashMap<>();

    // Event handler for player respawn
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // isEndConquered is true when the player comes back through the End exit portal; only
        // other respawns are redirected to the recorded bed.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && !event.isEndConquered()) {
            // This is a regular respawn (not returning from The End)
            handleDecoBedRespawn(serverPlayer);
        }
    }

    // Event handler for player join - sync all underlays to new players
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            ServerLevel world = serverPlayer.serverLevel();
            // The manager is taken from the level the player logs in to, so the packet carries
            // only that manager's underlays.
            UnderlayManager manager = UnderlayManager.get(world);

            // If there are any underlays, sync all of them to the joining player
            Map<BlockPos, UnderlayData> allUnderlays = manager.getAllUnderlays();
            // An empty map sends nothing, so a player joining a level with no underlays gets no
            // packet at all.
            if (!allUnderlays.isEmpty()) {
                SSyncAllUnderlays packet = SSyncAllUnderlays.createPacket(allUnderlays);
                DecocraftPacketHandler.sendToPlayer(packet, serverPlayer);
            }
        }
    }

    /**
     * Does nothing when the player has no recorded bed. If a bed is recorded but the block there
     * is no longer a DecoBedBlock, the entry is dropped, so later respawns leave the player
     * wherever the game placed them. Only a position is stored, so it is read in whatever level
     * the player respawned into.
     */
    private static void handleDecoBedRespawn(ServerPlayer player) {
        UUID playerId = player.getUUID();
        BlockPos decoBedPos = DECOCRAFT_SPAWN_POINTS.get(playerId);

        if (decoBedPos != null) {
            Level world = player.serverLevel();

            // Check the block at the recorded position
            Block block = world.getBlockState(decoBedPos).getBlock();
            if (block instanceof DecoBedBlock) {
                // Find a safe position near the bed
                Vec3 respawnPos = findSafeRespawnPosition(world, decoBedPos);
                if (respawnPos != null) {
                    // Teleport player to the safe position
                    player.teleportTo(player.serverLevel(), respawnPos.x, respawnPos.y, respawnPos.z, player.getYRot(), player.getXRot());
                    // Clearing velocity and fall distance keeps motion or a pending fall from the
                    // spot the game chose from carrying over and hurting the player after the
                    // teleport.
                    player.setDeltaMovement(Vec3.ZERO);
                    player.fallDistance = 0;
                }
            } else {
                // No block found, remove the spawn point
                DECOCRAFT_SPAWN_POINTS.remove(playerId);
            }
        }
    }

    /**
     * Overwrites any earlier bed for the same player. Entries live only in this static HashMap, so
     * they are shared by every level and lost when the server process stops.
     */
    public static void setDecoBedSpawnPoint(UUID playerId, BlockPos bedPos) {
        DECOCRAFT_SPAWN_POINTS.put(playerId, bedPos);
    }

    /**
     * Tries six spots in order: on the bed, on each of its four horizontal neighbours, then two
     * blocks above the bed. A spot qualifies when its block and the one above are air and the
     * block below is not, giving a standing player two blocks of room on something solid. Example:
     * bed at (10, 64, 10) gives first candidate (10.5, 65, 10.5), which containing floors to (10,
     * 65, 10); if that and (10, 66, 10) are air while the bed fills (10, 64, 10), it is returned.
     * With no match the bed's top centre is returned, so the result is never null.
     */
    private static Vec3 findSafeRespawnPosition(Level world, BlockPos bedPos) {
        // Try positions around the bed
        Vec3[] positions = {
            // Above the bed
            Vec3.atBottomCenterOf(bedPos.above()),
            // Adjacent blocks
            Vec3.atBottomCenterOf(bedPos.north().above()),
            Vec3.atBottomCenterOf(bedPos.south().above()),
            Vec3.atBottomCenterOf(bedPos.east().above()),
            Vec3.atBottomCenterOf(bedPos.west().above()),
            // One more block up as fallback
            Vec3.atBottomCenterOf(bedPos.above(2))
        };

        for (Vec3 pos : positions) {
            BlockPos checkPos = BlockPos.containing(pos);
            // Check if position is safe (air blocks and solid ground below)
            if (world.getBlockState(checkPos).isAir()
                && world.getBlockState(checkPos.above()).isAir()
                && !world.getBlockState(checkPos.below()).isAir()) {
                return pos;
            }
        }

        // Fallback: just above the bed
        return Vec3.atBottomCenterOf(bedPos.above());
    }

    /**
     * Puts name under the mod's namespace; for example "chair" becomes decocraft_nature:chair.
     */
    public static ResourceLocation getResource(String name) {
        return ResourceLocation.fromNamespaceAndPath("decocraft_nature", name);
    }
}
