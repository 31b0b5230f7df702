// Stand-in for Minecraft 1.21.1: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        // At the origin here; Minecraft uses the level's shared spawn.
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
    }
}
