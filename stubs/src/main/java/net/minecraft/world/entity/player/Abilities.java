// Stand-in for Minecraft 1.21.1: a player's abilities (instant building in creative).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
