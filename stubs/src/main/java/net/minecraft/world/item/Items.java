// Stand-in for Minecraft 1.21.1: the vanilla items the mod and a run use; they register themselves in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = registerBlock("air", Blocks.AIR);
    public static final Item STONE = registerBlock("stone", Blocks.STONE);
    public static final Item COAL = registerItem("coal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = registerItem("charcoal", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = registerItem("bone_meal", new Item(new Item.Properties()));
    public static final Item WHITE_DYE = registerDye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = registerDye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = registerDye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = registerDye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = registerDye(DyeColor.YELLOW);
    public static final Item LIME_DYE = registerDye(DyeColor.LIME);
    public static final Item PINK_DYE = registerDye(DyeColor.PINK);
    public static final Item GRAY_DYE = registerDye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = registerDye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = registerDye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = registerDye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = registerDye(DyeColor.BLUE);
    public static final Item BROWN_DYE = registerDye(DyeColor.BROWN);
    public static final Item GREEN_DYE = registerDye(DyeColor.GREEN);
    public static final Item RED_DYE = registerDye(DyeColor.RED);
    public static final Item BLACK_DYE = registerDye(DyeColor.BLACK);
    // Plant ingredients (plain items here: their blocks are not part of the stand-in's world).
    public static final Item WHEAT_SEEDS = registerItem("wheat_seeds", new Item(new Item.Properties()));
    public static final Item WHEAT = registerItem("wheat", new Item(new Item.Properties()));
    public static final Item OAK_LEAVES = registerItem("oak_leaves", new Item(new Item.Properties()));
    public static final Item OAK_SAPLING = registerItem("oak_sapling", new Item(new Item.Properties()));
    public static final Item SUGAR_CANE = registerItem("sugar_cane", new Item(new Item.Properties()));
    public static final Item KELP = registerItem("kelp", new Item(new Item.Properties()));
    public static final Item FERN = registerItem("fern", new Item(new Item.Properties()));
    public static final Item DANDELION = registerItem("dandelion", new Item(new Item.Properties()));
    public static final Item POPPY = registerItem("poppy", new Item(new Item.Properties()));

    // Host-only: the item tags (data/minecraft/tags/item/*.json in the real game), by tag id.
    private static final Map<ResourceLocation, List<Item>> TAGS = new HashMap<>();

    static {
        // Each tag holds only the few stub items listed. In Minecraft these tags span many more
        // items, so membership checks succeed for fewer items than in the game.
        TAGS.put(ResourceLocation.withDefaultNamespace("leaves"), List.of(OAK_LEAVES));
        TAGS.put(ResourceLocation.withDefaultNamespace("saplings"), List.of(OAK_SAPLING));
        TAGS.put(ResourceLocation.withDefaultNamespace("small_flowers"), List.of(DANDELION, POPPY));
        TAGS.put(ResourceLocation.withDefaultNamespace("flowers"), List.of(DANDELION, POPPY));
    }

    // Host-only: whether the item is in the item tag.
    public static boolean isInTag(Item item, TagKey<Item> tag) {
        List<Item> members = TAGS.get(tag.location());
        return members != null && members.contains(item);
    }

    private static Item registerDye(DyeColor color) {
        return registerItem(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item registerBlock(String name, Block block) {
        return registerItem(name, new BlockItem(block, new Item.Properties()));
    }

    public static Item registerItem(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
