/*
 * Creates a menu-type register under decocraft_nature and declares three menus on it, one storage,
 * one bench and one decomposer.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.containers.DecoStorageScreenHandler;
import com.zaldevan.decocraft.common.containers.DecobenchScreenHandler;
import com.zaldevan.decocraft.common.containers.DecomposerScreenHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModuleScreenHandlers {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "decocraft_nature");

    // Storage dimensions in columns and rows
    public record StorageData(int cols, int rows) {}

    /**
     * On the client, the factory reads two ints from the opening buffer, width then height. The
     * server must write them in that same order.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DecoStorageScreenHandler>> DECO_STORAGE =
            MENU_TYPES.register("deco_storage",
                    () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                        int width = data.readInt();
                        int height = data.readInt();
                        return new DecoStorageScreenHandler(windowId, inv, width, height);
                    }));

    /**
     * Built as a plain MenuType with null for the feature-flag set, so opening these menus carries
     * no extra buffer data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DecobenchScreenHandler>> DECOBENCH =
            MENU_TYPES.register("decobench", () -> new MenuType<>(DecobenchScreenHandler::new, null));
    
    public static final DeferredHolder<MenuType<?>, MenuType<DecomposerScreenHandler>> DECOMPOSER =
            MENU_TYPES.register("decomposer", () -> new MenuType<>(DecomposerScreenHandler::new, null));

    /**
     * Only logs, but calling it forces the static registrations to run.
     */
    public static void initialize() {
        Decocraft.LOGGER.info("ModuleScreenHandlers initialized");
    }
}
