// Stand-in for Minecraft 1.21.1: the integrated server: its levels, tick count and registry access.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;

    // Host-only: the server starts without levels; the host adds them.
    public MinecraftServer() {
    }

    // Host-only: adds a level under its dimension key.
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.EMPTY;
    }

    // Host-only: one server tick of every level (the players tick with their level).
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }
}
