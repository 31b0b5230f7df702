// Stand-in for Minecraft 1.21.1: MenuScreens, the screen constructor registered for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.Logger;

public class MenuScreens {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    // Filled by RegisterMenuScreensEvent.register.
    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    // Host-only: opens on the client the screen registered for the menu's type (as the open-screen packet would).
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void open(MenuType<M> type, M menu, Inventory inventory,
                                                              Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (factory == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = factory.create(menu, inventory, title);
        // Without a player this step is only skipped here; Minecraft's fromPacket uses the
        // player's inventory and containerMenu unchecked.
        if (minecraft.player != null) {
            minecraft.player.containerMenu = menu;
        }
        minecraft.setScreen(screen);
    }

    // Host-only: whether a screen is registered for the type.
    public static boolean isRegistered(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    // The host bounds U by Screen & MenuAccess<T>; javac cannot infer that intersection for the mod's lambdas
    // ((menu, inventory, title) -> new ...), so U is bounded by Screen here.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
