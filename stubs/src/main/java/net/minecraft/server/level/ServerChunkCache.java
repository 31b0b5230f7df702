// Stand-in for Minecraft 1.21.1: the server's chunk source; blockChanged sends the block (and its block entity) to the client.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void blockChanged(BlockPos pos) {
        level.mirrorToClient(pos);
    }
}
