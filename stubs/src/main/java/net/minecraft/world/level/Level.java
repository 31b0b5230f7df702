// Stand-in for Minecraft 1.21.1: a world holding blocks, block entities and entities, with recorded
// sounds, particles, explosions, block updates and drops (host-only lists a run can read).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;

    // Host-only records of what happened in this level.
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SpawnedParticle> particles = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public final List<BlockUpdate> blockUpdates = new ArrayList<>();
    public final List<ItemEntity> drops = new ArrayList<>();

    private final ResourceKey<Level> dimension;
    private DimensionType dimensionType = DimensionType.OVERWORLD;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final LevelChunk chunk = new LevelChunk();
    private long gameTime;
    private long dayTime;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    // Host-only: e.g. a dimension where beds don't work.
    public void setDimensionType(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public abstract List<? extends Player> players();

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    // ---- time ----

    public long getGameTime() {
        return gameTime;
    }

    // Host-only on Level (the game has it on ServerLevel and ClientLevel).
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    // Night is the part of the day when beds can be used (12542..23459).
    public boolean isDay() {
        // Minecraft derives this from sky darkening, which weather also raises, and reports false
        // in fixed-time dimensions. Here only dayTime modulo 24000 counts; for example, dayTime
        // 36000 gives 12000, which is day.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 12542L || t >= 23460L;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // There is no build-height limit. Minecraft returns void air outside the height range,
        // while here any unset position reads as plain air.
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunk;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // Unlike Minecraft, no build-height check is made and no neighbour shape updates run, so
        // blocks whose shape depends on their neighbours are not reshaped here.
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) {
            old.onRemove(this, pos, state, moving);
        } else if ((!old.is(state.getBlock()) || !state.hasBlockEntity()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) {
            return false;
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, moving);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) {
                    setBlockEntity(be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        blockUpdates.add(new BlockUpdate(pos, old, state, flags));
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    // Client sync on the server; recorded here.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once in Direction.values() order. Minecraft queues updates in the
        // order west, east, down, up, north, south, so order-sensitive blocks may act differently.
        for (Direction dir : Direction.values()) {
            neighborChanged(pos.relative(dir), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (!isClientSide) {
            getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
        }
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    public void blockEntityChanged(BlockPos pos) {
        chunk.setUnsaved(true);
    }

    // Host-only: every block entity of the level, in placement order.
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // This always succeeds and appends even an entity that is already present. Minecraft's
        // server level refuses an entity that is removed or whose UUID is already loaded.
        entities.add(entity);
        if (entity instanceof ItemEntity item) {
            drops.add(item);
        }
        return true;
    }

    // Host-only: puts a player into the level's entities (ServerLevel/ClientLevel keep their player lists).
    protected void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    // ---- effects ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        sounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        particles.add(new SpawnedParticle(options, x, y, z, xSpeed, ySpeed, zSpeed));
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire,
            Level.ExplosionInteraction interaction) {
        // BLOCK, MOB and TNT all map to DESTROY here. Minecraft picks DESTROY or
        // DESTROY_WITH_DECAY from the matching game rule and gives KEEP for MOB when mobGriefing
        // is off.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        explosions.add(explosion);
        return explosion;
    }

    // ---- tick ----

    // Host-only: one game tick: time, entities (riders through their vehicle), then block entity tickers.
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
                    tickPassenger(entity, passenger);
                }
            }
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            tickBlockEntity(be);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.tick();
        vehicle.positionRider(passenger);
        for (Entity rider : new ArrayList<>(passenger.getPassengers())) {
            tickPassenger(passenger, rider);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) {
            return;
        }
        BlockState state = getBlockState(be.getBlockPos());
        @SuppressWarnings("unchecked")
        net.minecraft.world.level.block.entity.BlockEntityType<T> type =
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType();
        BlockEntityTicker<T> ticker = state.getTicker(this, type);
        if (ticker != null && type.isValid(state)) {
            ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    // Host-only records.
    public record PlayedSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public record SpawnedParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
    }

    public record BlockUpdate(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
