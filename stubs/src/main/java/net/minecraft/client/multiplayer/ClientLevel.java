// Stand-in for Minecraft 1.21.1: the client's level; particles go to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Forwards each particle straight to the particle engine, with none of the game's camera-distance
 * or particle-setting culling. Players added through addEntity go into its own list.
 */
public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    // Host-only constructor (the game's takes the connection, level data, renderer...).
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void addEntity(Entity entity) {
        if (entity instanceof AbstractClientPlayer player && !players.contains(player)) {
            players.add(player);
        }
        super.addEntity(entity);
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        super.addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.particleEngine != null) {
            minecraft.particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
