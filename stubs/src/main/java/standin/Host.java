// Stand-in host: loads the mod once per JVM (server and client in one process) and plays the host's actions.
package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;

public final class Host {
    private static final Logger LOGGER = LogUtils.getLogger();
    // The package the loader scans for @Mod and @EventBusSubscriber classes.
    private static final String MOD_PACKAGE = "com.zaldevan";
    // The registries in the order their RegisterEvents fire.
    private static final List<Registry<?>> REGISTER_ORDER = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU,
            BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB);

    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static boolean booted;
    private static boolean booting;
    private static RuntimeException bootFailure;
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ClientLevel clientLevel;

    private Host() {
    }

    // ---------------------------------------------------------------- the start

    // Loads the mod (server and client) and makes the world; once per JVM. A failed boot fails every later call.
    public static synchronized void boot() {
        if (bootFailure != null) {
            throw bootFailure;
        }
        if (booted || booting) {
            return;
        }
        booting = true;
        try {
            loadMods();
            createWorld();
            booted = true;
        } catch (RuntimeException | Error e) {
            bootFailure = e instanceof RuntimeException re ? re : new IllegalStateException("Boot failed", e);
            throw e;
        } finally {
            booting = false;
        }
    }

    private static void loadMods() {
        // Vanilla entries register themselves when their classes initialise.
        for (Class<?> vanilla : List.of(Blocks.class, Items.class, SoundEvents.class, ParticleTypes.class)) {
            try {
                Class.forName(vanilla.getName(), true, vanilla.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        LOGGER.info("Vanilla entries: {} blocks, {} items", BuiltInRegistries.BLOCK.keySet().size(),
                BuiltInRegistries.ITEM.keySet().size());

        List<Class<?>> classes = scanModClasses();
        constructMods(classes);
        subscribeEventBusSubscribers(classes);

        // Only these registries get a RegisterEvent here. NeoForge fires one for every registry,
        // so a DeferredRegister for any other registry never registers its entries.
        for (Registry<?> registry : REGISTER_ORDER) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        postToMods(new RegisterPayloadHandlersEvent());
        postSetup(new FMLCommonSetupEvent());

        if (FMLEnvironment.dist.isClient()) {
            Minecraft minecraft = Minecraft.getInstance();
            postToMods(new ModelEvent.RegisterGeometryLoaders());
            postToMods(new RegisterParticleProvidersEvent(minecraft.particleEngine));
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            postToMods(new RegisterMenuScreensEvent());
            postSetup(new FMLClientSetupEvent());
            minecraft.getModelManager().bakeBlockModels();
            postToMods(new ModelEvent.BakingCompleted());
        }
    }

    private static void postToMods(Event event) {
        for (ModContainer mod : MODS.values()) {
            mod.getEventBus().post(event);
        }
    }

    // A setup event: every mod sees it, then the enqueued work runs.
    private static void postSetup(ParallelDispatchEvent event) {
        postToMods(event);
        event.runEnqueuedWork();
    }

    // The classes under MOD_PACKAGE on the classpath (directories and jars), loaded without initialising them.
    private static List<Class<?>> scanModClasses() {
        ClassLoader loader = Host.class.getClassLoader();
        String root = MOD_PACKAGE.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File dir = new File(url.toURI());
                    collectClassNames(dir, MOD_PACKAGE, names);
                } else if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (name.startsWith(root + "/") && name.endsWith(".class")) {
                                names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the classpath for " + MOD_PACKAGE, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("package-info") || name.endsWith("module-info")) {
                continue;
            }
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Could not load " + name, e);
            }
        }
        return classes;
    }

    private static void collectClassNames(File dir, String pkg, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectClassNames(file, pkg + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(pkg + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    private static boolean forThisDist(Dist[] dists) {
        return Arrays.asList(dists).contains(FMLEnvironment.dist);
    }

    // Each @Mod class of this dist, common entry classes before dist-only ones; one container and mod bus per mod id.
    private static void constructMods(List<Class<?>> classes) {
        List<Class<?>> entries = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && forThisDist(mod.dist())) {
                entries.add(type);
            }
        }
        entries.sort(Comparator.comparingInt((Class<?> c) -> c.getAnnotation(Mod.class).dist().length).reversed()
                .thenComparing(Class::getName));
        if (entries.isEmpty()) {
            throw new IllegalStateException("No @Mod class found under " + MOD_PACKAGE);
        }
        for (Class<?> type : entries) {
            String modId = type.getAnnotation(Mod.class).value();
            ModContainer container = MODS.computeIfAbsent(modId,
                    id -> new ModContainer(id, new EventBus("mod bus of " + id, true)));
            construct(type, container);
        }
    }

    private static void construct(Class<?> type, ModContainer container) {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException("Mod class " + type.getName() + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] params = constructor.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (params[i] == ModContainer.class) {
                args[i] = container;
            } else if (params[i] == Dist.class) {
                args[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalStateException("Mod constructor of " + type.getName() + " takes an unknown " + params[i]);
            }
        }
        try {
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Could not construct " + type.getName(), cause);
        }
        LOGGER.info("Constructed {} of mod {}", type.getName(), container.getModId());
    }

    // Each public static @SubscribeEvent method of an @EventBusSubscriber class of this dist goes to the mod bus
    // when its event is a mod-bus event, else to NeoForge.EVENT_BUS.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribeEventBusSubscribers(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !forThisDist(subscriber.value())) {
                continue;
            }
            String modId = subscriber.modid().isEmpty() ? MODS.keySet().iterator().next() : subscriber.modid();
            ModContainer container = MODS.get(modId);
            if (container == null) {
                throw new IllegalStateException(type.getName() + " subscribes for unknown mod " + modId);
            }
            for (Method method : type.getMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
                }
                Class eventType = params[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? container.getEventBus() : NeoForge.EVENT_BUS;
                bus.addListener(eventType, event -> EventBus.invoke(method, null, (Event) event));
            }
        }
    }

    // The integrated server with its overworld, and the client level mirroring it; no players yet.
    private static void createWorld() {
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        clientLevel = new ClientLevel(Level.OVERWORLD);
        level.clientMirror = clientLevel;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.hitResult = null;
        minecraft.player = null;
        minecraft.serverPlayer = null;
        minecraft.level = clientLevel;
        minecraft.particleEngine.setLevel(clientLevel);
    }

    // The client leaves the world (LoggingOut fires) and a new, empty one is created (the mod stays loaded, as in the game).
    public static void newWorld() {
        boot();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        createWorld();
    }

    // ---------------------------------------------------------------- what the host holds

    public static ServerLevel level() {
        boot();
        return level;
    }

    public static ClientLevel clientLevel() {
        boot();
        return clientLevel;
    }

    public static ModContainer mod(String modId) {
        boot();
        return MODS.get(modId);
    }

    // The server players of every level.
    public static List<ServerPlayer> serverPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        if (server != null) {
            for (ServerLevel world : server.getAllLevels()) {
                players.addAll(world.players());
            }
        }
        return players;
    }

    // The server player the client plays (the first to join), or null.
    public static ServerPlayer serverPlayerOfClient() {
        return Minecraft.getInstance().serverPlayer;
    }

    // The client player paired with this server player, or null when no client plays it.
    public static LocalPlayer clientPlayerOf(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        return player != null && minecraft.serverPlayer == player ? minecraft.player : null;
    }

    public static List<NetworkRegistry.Sent> sentPayloads() {
        return NetworkRegistry.getSent();
    }

    // ---------------------------------------------------------------- host actions

    // A player joins at the given position: added to the server level (the first one also gets the client player,
    // added to the client level), then PlayerLoggedInEvent fires.
    public static ServerPlayer joinPlayer(String name, Vec3 position) {
        boot();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.serverPlayer == null) {
            LocalPlayer client = new LocalPlayer(clientLevel, profile);
            client.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
            minecraft.player = client;
            minecraft.serverPlayer = player;
            clientLevel.addEntity(client);
        }
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    // The player dies and respawns at the world spawn (the stand-in has no vanilla beds or anchors to respawn at),
    // then PlayerRespawnEvent fires (not returning from the End).
    public static void respawnPlayer(ServerPlayer player) {
        boot();
        // The game replaces a respawning ServerPlayer with a new object; this moves the same one,
        // so the event's player is the object passed in.
        player.stopRiding();
        if (player.isSleeping()) {
            player.stopSleepInBed(true, false);
        }
        player.closeContainer();
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        syncClient(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    // The player starts attacking a block: LeftClickBlock (START) on the client, then on the server. A cancelled
    // server event stops there; otherwise a creative player breaks the block. Returns the server event.
    public static PlayerInteractEvent.LeftClickBlock attackBlock(ServerPlayer player, BlockPos pos, Direction face) {
        boot();
        LocalPlayer client = syncClient(player);
        if (client != null) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(client, pos, face,
                    PlayerInteractEvent.LeftClickBlock.Action.START));
        }
        PlayerInteractEvent.LeftClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player,
                pos, face, PlayerInteractEvent.LeftClickBlock.Action.START));
        if (!event.isCanceled() && player.isCreative()) {
            breakBlock(player, pos);
        }
        return event;
    }

    // The player breaks a block (as when mining finishes): playerWillDestroy, the block is replaced by its fluid's
    // block, destroy; a player not in creative gets the drops. Returns whether a block was removed.
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        boot();
        ServerLevel world = player.serverLevel();
        BlockState state = world.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        Block block = state.getBlock();
        BlockEntity blockEntity = world.getBlockEntity(pos);
        // Unlike ServerPlayerGameMode.destroyBlock, no BlockEvent.BreakEvent fires, the held tool
        // takes no wear, and drops come whether or not the tool is right for the block.
        BlockState removedState = block.playerWillDestroy(world, pos, state, player);
        boolean removed = world.setBlock(pos, world.getFluidState(pos).createLegacyBlock(), 3);
        if (removed) {
            block.destroy(world, pos, removedState);
            if (!player.isCreative()) {
                Block.dropResources(removedState, world, pos, blockEntity, player, player.getMainHandItem());
            }
        }
        return removed;
    }

    // The player uses the item in the hand on a block: first on the client (client player and level), then on the
    // server, each as the host does (the block's useItemOn, then useWithoutItem for the main hand, then
    // Item.useOn). Returns the server's result.
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        boot();
        LocalPlayer client = syncClient(player);
        if (client != null) {
            Minecraft.getInstance().hitResult = hit;
            performUseItemOn(client, client.level(), hand, hit);
        }
        InteractionResult result = performUseItemOn(player, player.level(), hand, hit);
        syncClient(player);
        return result;
    }

    // useItemOn aimed at the centre of the given face of the block.
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        Vec3 center = Vec3.atCenterOf(pos);
        Vec3 location = center.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return useItemOn(player, hand, new BlockHitResult(location, face, pos, false));
    }

    /**
     * Unlike the game, no PlayerInteractEvent.RightClickBlock fires and item cooldowns are not
     * checked. A spectator gets PASS even at a block that has a menu.
     */
    private static InteractionResult performUseItemOn(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = world.getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        boolean holdsSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypassBlock = player.isSecondaryUseActive() && holdsSomething;
        if (!bypassBlock) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), world, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(world, player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (player.isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    // The player uses the item in the hand in the air: Item.use on the client, then on the server. Returns the
    // server's result.
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        boot();
        LocalPlayer client = syncClient(player);
        if (client != null) {
            performUseItem(client, client.level(), hand);
        }
        InteractionResult result = performUseItem(player, player.level(), hand);
        syncClient(player);
        return result;
    }

    /**
     * Unlike the game, no PlayerInteractEvent.RightClickItem fires and item cooldowns are not
     * checked.
     */
    private static InteractionResult performUseItem(Player player, Level world, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator() || stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(world, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) {
            player.setItemInHand(hand, result);
        }
        if (player.isCreative() && !result.isEmpty()) {
            result.setCount(count);
        }
        if (result.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return holder.getResult();
    }

    // One game tick: the server (its levels, block entity tickers and entities), the sleeping checks of the
    // server players (CanContinueSleepingEvent as LivingEntity and Player tick do), then the client.
    public static void tick() {
        boot();
        server.tickServer();
        for (ServerPlayer player : serverPlayers()) {
            checkSleeping(player);
        }
        clientLevel.tick();
        Minecraft.getInstance().tick();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    // The stand-in has no vanilla bed blocks, so a sleeping spot reports NOT_POSSIBLE_HERE unless a listener
    // lets the player stay; then by day NOT_POSSIBLE_NOW.
    private static void checkSleeping(ServerPlayer player) {
        if (!player.isSleeping()) {
            return;
        }
        CanContinueSleepingEvent bedCheck = NeoForge.EVENT_BUS.post(
                new CanContinueSleepingEvent(player, Player.BedSleepingProblem.NOT_POSSIBLE_HERE));
        if (!bedCheck.mayContinueSleeping()) {
            player.stopSleeping();
            return;
        }
        Player.BedSleepingProblem problem = player.level().isDay() ? Player.BedSleepingProblem.NOT_POSSIBLE_NOW : null;
        CanContinueSleepingEvent timeCheck = NeoForge.EVENT_BUS.post(new CanContinueSleepingEvent(player, problem));
        if (!timeCheck.mayContinueSleeping()) {
            player.stopSleepInBed(false, true);
        }
    }

    // A resource reload with these resource packs (folders holding assets/; none: the game's own resources alone):
    // the block atlas is stitched again and the block models baked again.
    public static void reloadResources(Path... packs) {
        boot();
        Minecraft minecraft = Minecraft.getInstance();
        ((ReloadableResourceManager) minecraft.getResourceManager()).setPacks(List.of(packs));
        minecraft.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS).stitch(minecraft.getResourceManager());
        minecraft.getModelManager().bakeBlockModels();
        postToMods(new ModelEvent.BakingCompleted());
    }

    // One client frame (Minecraft.renderFrame: block entity renderers, RenderLevelStageEvent, the open screen).
    public static void renderFrame(float partialTick) {
        boot();
        Minecraft.getInstance().renderFrame(partialTick);
    }

    // As the server's entity and inventory updates: the paired client player takes the server player's position,
    // rotation, crouching and held items (copies). Returns the client player, or null.
    private static LocalPlayer syncClient(ServerPlayer player) {
        LocalPlayer client = clientPlayerOf(player);
        if (client == null) {
            return null;
        }
        client.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        client.setShiftKeyDown(player.isShiftKeyDown());
        client.getInventory().selected = player.getInventory().selected;
        client.setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem().copy());
        client.setItemInHand(InteractionHand.OFF_HAND, player.getOffhandItem().copy());
        return client;
    }
}
