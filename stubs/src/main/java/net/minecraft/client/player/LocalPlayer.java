// Stand-in for Minecraft 1.21.1: the client's player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer {
    // Host-only constructor (the real one takes the connection, stats and recipe book).
    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    // As the close packet: the paired server player's menu is closed too.
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer server = minecraft.player == this ? minecraft.serverPlayer : null;
        if (server != null && server.containerMenu != server.inventoryMenu && server.containerMenu.clientMenu == containerMenu) {
            server.doCloseContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
