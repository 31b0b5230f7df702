/*
 * Declares two items on the shared item register, one plain and one ToolModelSwitch.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.items.ToolModelSwitch;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public class ModuleItems {
    public static final DeferredItem<Item> RAW_MATERIAL = Decocraft.ITEMS.register("bio_material",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> DECOBRUSH = Decocraft.ITEMS.register("hedge_clippers",
            () -> new ToolModelSwitch(new Item.Properties()));
    
    /**
     * Only logs, but calling it loads the class so both static registrations run.
     */
    public static void initialize() {
        Decocraft.LOGGER.info("ModuleItems initialized");
    }
}
