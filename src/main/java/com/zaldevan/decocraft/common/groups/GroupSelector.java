/*
 * Builds the mod's creative-mode tabs from a table of group keys, each mapped to a translation
 * label and an icon block key. registerCreativeTabs may first add a paintings group, then
 * registers one tab per SELECT entry under the decocraft_nature namespace. Each tab's icon and
 * contents are computed lazily from ModuleBlocks data. Each block exposes a meta entry, found by
 * reflection through its class hierarchy: its tabs value picks the tab, and its decoref or
 * material names the item shown. Blocks must be loaded before tab contents are built, although
 * registration only warns when they are not.
 */
package com.zaldevan.decocraft.common.groups;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.utils.MapUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

public class GroupSelector {

    /**
     * Maps a group key to its tab definition. The key becomes the tab's registry path and is
     * matched against each block's meta.tabs to fill that tab.
     */
    public static final Map<String, DecocraftGroup> SELECT = new HashMap<>();
    public static final Map<String, DeferredHolder<CreativeModeTab, CreativeModeTab>> TABS = new HashMap<>();

    static {
        // The branch is chosen by comparing the namespace literal with each mod id. With the
        // literals as written, the decocraft_nature groups fill SELECT.
        if (Objects.equals("decocraft_nature", "decocraft")) {
            SELECT.put("bathroom", new DecocraftGroup("decocraft.bathroom", "toilet_white"));
            SELECT.put("clutter", new DecocraftGroup("decocraft.clutter", "coin_pile_gold"));
            SELECT.put("comfort", new DecocraftGroup("decocraft.comfort", "rocking_chair_oak"));
            SELECT.put("crafting", new DecocraftGroup("decocraft.crafting", "decobench"));
            SELECT.put("flags", new DecocraftGroup("decocraft.flags", "mexico"));
            SELECT.put("food", new DecocraftGroup("decocraft.food", "bowl_of_cereal_minecraft"));
            SELECT.put("hobby", new DecocraftGroup("decocraft.hobby", "spinning_wheel"));
            SELECT.put("kitchen", new DecocraftGroup("decocraft.kitchen", "toaster_silver"));
            SELECT.put("laundry", new DecocraftGroup("decocraft.laundry", "washer"));
            SELECT.put("lighting", new DecocraftGroup("decocraft.lighting", "stained_glass_table_lamp_popsicle"));
            SELECT.put("medieval",
                    new DecocraftGroup("decocraft.medieval", "medieval_high_canopy_bed_queen_red"));
            SELECT.put("patreon", new DecocraftGroup("decocraft.patreon", "000_dpop_avery"));
            SELECT.put("pets", new DecocraftGroup("decocraft.pets", "cat_tree"));
            SELECT.put("seasonal", new DecocraftGroup("decocraft.seasonal", "papel_picado_white"));
            SELECT.put("shops", new DecocraftGroup("decocraft.shops", "clothes_rack_4"));
            SELECT.put("signs", new DecocraftGroup("decocraft.signs", "hanging_apothecary"));
            SELECT.put("storage", new DecocraftGroup("decocraft.storage", "barrel"));
            SELECT.put("surface", new DecocraftGroup("decocraft.surface", "wooden_table_oak"));
            SELECT.put("tech", new DecocraftGroup("decocraft.tech", "atm"));
            SELECT.put("toys", new DecocraftGroup("decocraft.toys", "stuffed_creeper"));
            SELECT.put("wall_decor", new DecocraftGroup("decocraft.wall_decor", "empire_strikes_back"));
        }

        else if (Objects.equals("decocraft_nature", "decocraft_nature")) {
            SELECT.put("crafting", new DecocraftGroup("decocraft_nature.crafting", "nature_bench"));
            SELECT.put("ground_cover",
                    new DecocraftGroup("decocraft_nature.ground_cover", "clovers_1"));
            SELECT.put("climbing_plants",
                    new DecocraftGroup("decocraft_nature.climbing_plants", "ivy_wall_full"));
            SELECT.put("other_plants",
                    new DecocraftGroup("decocraft_nature.other_plants", "venus_flytrap"));
            SELECT.put("flowers", new DecocraftGroup("decocraft_nature.flowers", "foxglove_group_pink"));
            SELECT.put("trees", new DecocraftGroup("decocraft_nature.trees", "log_broken_oak"));
            SELECT.put("potted_plants",
                    new DecocraftGroup("decocraft_nature.potted_plants", "potted_calathea"));
            SELECT.put("cacti_succulents",
                    new DecocraftGroup("decocraft_nature.cacti_succulents", "nopal_3"));
            SELECT.put("fungi", new DecocraftGroup("decocraft_nature.fungi", "fly_agaric_2"));
            SELECT.put("aquatic_plants",
                    new DecocraftGroup("decocraft_nature.aquatic_plants", "lotus_flower"));
            SELECT.put("garden_decor",
                    new DecocraftGroup("decocraft_nature.garden_decor", "bird_house_3"));
        }
    }

    /**
     * Adds a paintings group when the namespace check passes and ModuleBlocks has a non-empty
     * paintings list. The icon is the first painting block's decoref, or its material when decoref
     * is null. If no id can be read, a message is logged and SELECT is left unchanged.
     */
    private static void registerPaintingsTabIfPresent() {
        if (Objects.equals("decocraft_nature", "decocraft") &&
                ModuleBlocks.BLOCKS_PER_GROUP.containsKey("paintings") &&
                !ModuleBlocks.BLOCKS_PER_GROUP.get("paintings").isEmpty()) {

            List<Block> paintingBlocks = ModuleBlocks.BLOCKS_PER_GROUP.get("paintings");
            Block firstBlock = paintingBlocks.get(0);

            String iconMaterialId = null;
            try {
                Field metaField = null;
                Class<?> currentClass = firstBlock.getClass();
                // Walks up from the block's runtime class until some class declares a field named
                // meta, because getDeclaredField ignores inherited fields. currentClass becomes
                // null after Object, which ends the loop.
                while (currentClass != null && metaField == null) {
                    try {
                        metaField = currentClass.getDeclaredField("meta");
                    } catch (NoSuchFieldException e) {
                        currentClass = currentClass.getSuperclass();
                    }
                }
                if (metaField != null) {
                    // The meta field may be non-public, so access checks are turned off before
                    // reading it.
                    metaField.setAccessible(true);
                    Object metaObj = metaField.get(firstBlock);
                    
                    if (metaObj instanceof JsonContainer.Entry meta) {
                        iconMaterialId = meta.decoref != null ? meta.decoref : meta.material;
                    }
                }
            } catch (Exception e) {
                // Any reflection failure leaves iconMaterialId null, which leads to the skip
                // below.
                System.err.println("[GroupSelector] Error getting icon for paintings tab: " + e.getMessage());
            }

            if (iconMaterialId != null) {
                SELECT.put("paintings", new DecocraftGroup("decocraft.paintings", iconMaterialId));
            } else {
                System.err.println("[GroupSelector] Could not determine icon for paintings tab - tab not registered");
            }
        }
    }

    public static void registerCreativeTabs(RegisterEvent event) {
        // This only warns and registration still proceeds. Icons are resolved later, so an icon
        // key that is still missing from DECOBLOCKS at that point falls back to stone.
        if (ModuleBlocks.DECOBLOCKS.isEmpty()) {
            System.err.println("WARNING: Attempting to register creative tabs before blocks are loaded!");
        }

        // Must run before the loop so that a paintings entry is already in SELECT and gets its own
        // tab.
        registerPaintingsTabIfPresent();

        // Tabs are registered in the iteration order of the map returned by MapUtil.sortByKey.
        // Each key becomes decocraft_nature:<key>; for example, fungi registers
        // decocraft_nature:fungi.
        for (Map.Entry<String, DecocraftGroup> entry : MapUtil.sortByKey(SELECT).entrySet()) {
            String key = entry.getKey();
            DecocraftGroup group = entry.getValue();

            event.register(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("decocraft_nature", key),
                    () -> CreativeModeTab.builder()
                            .icon(() -> {
                                // The icon supplier runs only when the tab icon is needed, so
                                // these lookups use whatever DECOBLOCKS holds at that time. It
                                // first tries the item named by meta.decoref or meta.material in
                                // decocraft_nature, then the icon block's own item. It falls back
                                // to stone when the icon key is not in DECOBLOCKS.
                                Block iconBlock = ModuleBlocks.DECOBLOCKS.get(group.icon());
                                if (iconBlock != null) {
                                    try {
                                        Field metaField = null;
                                        Class<?> currentClass = iconBlock.getClass();
                                        while (currentClass != null && metaField == null) {
                                            try {
                                                metaField = currentClass.getDeclaredField("meta");
                                            } catch (NoSuchFieldException e) {
                                                currentClass = currentClass.getSuperclass();
                                            }
                                        }
                                        if (metaField != null) {
                                            metaField.setAccessible(true);
                                            Object metaObj = metaField.get(iconBlock);

                                            if (metaObj instanceof JsonContainer.Entry meta) {
                                                String itemId = meta.decoref != null ? meta.decoref
                                                        : meta.material;
                                                if (itemId != null) {
                                                    ResourceLocation identifier = ResourceLocation
                                                            .fromNamespaceAndPath("decocraft_nature", itemId);
                                                    // The id must be a registered, non-air item. For
                                                    // example, decoref null and material m resolves to
                                                    // decocraft_nature:m, while an unregistered id falls
                                                    // through to the block's own item.
                                                    if (BuiltInRegistries.ITEM.containsKey(identifier)) {
                                                        Item item = BuiltInRegistries.ITEM.get(identifier);
                                                        if (item != null && !item.equals(Items.AIR)) {
                                                            return new ItemStack(item);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Reached when reflection fails or finds no usable item id.
                                    return new ItemStack(iconBlock);
                                }
                                return new ItemStack(Items.STONE);
                            })
                            .title(Component.translatable("itemGroup." + group.label()))
                            .displayItems((parameters, output) -> {
                                // Contents are built from DECOBLOCKS_TABS in two passes: a filter
                                // picks the blocks for this tab, then each kept block adds the
                                // item its meta names.
                                ModuleBlocks.DECOBLOCKS_TABS.stream()
                                        .filter(f -> {
                                            try {
                                                Field metaField = null;
                                                Class<?> currentClass = f.getClass();
                                                while (currentClass != null && metaField == null) {
                                                    try {
                                                        metaField = currentClass.getDeclaredField("meta");
                                                    } catch (NoSuchFieldException e) {
                                                        currentClass = currentClass.getSuperclass();
                                                    }
                                                }
                                                // A block without a meta field is shown only in a
                                                // tab keyed all.
                                                if (metaField == null)
                                                    return "all".equals(key);
                                                metaField.setAccessible(true);
                                                Object metaObj = metaField.get(f);

                                                if (metaObj instanceof JsonContainer.Entry meta) {
                                                    // Hidden entries are left out. Otherwise tabs must
                                                    // equal the key exactly, so a block with tabs fungi
                                                    // appears only in the fungi tab, and a null tabs
                                                    // value matches no key.
                                                    return !meta.hidden && Objects.equals(meta.tabs, key);
                                                }
                                            } catch (Exception e) {
                                            }
                                            // Reached when meta is not a JsonContainer.Entry or
                                            // when reflection throws; such blocks go only to a tab
                                            // keyed all.
                                            return "all".equals(key);
                                        })
                                        .forEach(f -> {
                                            try {
                                                Field metaField = null;
                                                Class<?> currentClass = f.getClass();
                                                while (currentClass != null && metaField == null) {
                                                    try {
                                                        metaField = currentClass.getDeclaredField("meta");
                                                    } catch (NoSuchFieldException e) {
                                                        currentClass = currentClass.getSuperclass();
                                                    }
                                                }
                                                // Blocks without a meta field add nothing.
                                                if (metaField == null)
                                                    return;
                                                metaField.setAccessible(true);
                                                Object metaObj = metaField.get(f);

                                                if (metaObj instanceof JsonContainer.Entry meta) {
                                                    String itemId = meta.decoref != null ? meta.decoref
                                                            : meta.material;
                                                    if (itemId != null) {
                                                        ResourceLocation identifier = ResourceLocation
                                                                .fromNamespaceAndPath("decocraft_nature", itemId);
                                                        // Unregistered or air ids are skipped, so a kept
                                                        // block can still add nothing. An exception for one
                                                        // block is caught there and does not affect the
                                                        // others.
                                                        if (BuiltInRegistries.ITEM.containsKey(identifier)) {
                                                            Item item = BuiltInRegistries.ITEM.get(identifier);
                                                            if (item != null && !item.equals(Items.AIR)) {
                                                                output.accept(new ItemStack(item));
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        });

                                // After the matched blocks, the crafting tab also lists the raw
                                // material item and, when its holder is non-null, the decobrush.
                                if (key.equals("crafting")) {
                                    output.accept(new ItemStack(ModuleItems.RAW_MATERIAL.get()));
                                    if (ModuleItems.DECOBRUSH != null) {
                                        output.accept(new ItemStack(ModuleItems.DECOBRUSH.get()));
                                    }
                                }
                            })
                            .build());
        }
    }
}
