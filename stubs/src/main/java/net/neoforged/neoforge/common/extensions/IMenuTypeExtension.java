// Stand-in for NeoForge 21.1: menu types whose client menu is made with extra data.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        // An empty feature-flag set here; NeoForge's create passes FeatureFlags.DEFAULT_FLAGS
        // instead.
        return new MenuType<>(factory, FeatureFlagSet.of());
    }

    T create(int windowId, Inventory playerInventory, RegistryFriendlyByteBuf extraData);
}
