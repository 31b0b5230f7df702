// Stand-in for Minecraft 1.21.1: the server's level: its server, players, data storage, and the client mirror
// (host-only: block changes and block entity updates are copied to the attached ClientLevel as packets would).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    // Host-only: the client level that mirrors this one (set by the host), or null.
    public ClientLevel clientMirror;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    // Host-only constructor (the game's takes the storage, level data, generator...).
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        addEntity(player);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed && (flags & Block.UPDATE_CLIENTS) == 0) {
            mirrorToClient(pos);
        }
        return changed;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        super.sendBlockUpdated(pos, oldState, newState, flags);
        mirrorToClient(pos);
    }

    // Host-only: as the block update and block entity data packets: the client gets the state and the update tag.
    void mirrorToClient(BlockPos pos) {
        if (clientMirror == null) {
            return;
        }
        clientMirror.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL);
        BlockEntity serverBe = getBlockEntity(pos);
        BlockEntity clientBe = clientMirror.getBlockEntity(pos);
        if (serverBe == null || clientBe == null) {
            return;
        }
        Packet<ClientGamePacketListener> packet = serverBe.getUpdatePacket();
        if (packet instanceof ClientboundBlockEntityDataPacket data && !data.getTag().isEmpty()) {
            clientBe.loadWithComponents(data.getTag(), clientMirror.registryAccess());
        }
    }
}
