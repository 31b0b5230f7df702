package com.zaldevan.mods;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Mods {
    /**
     * Ingredients the sprouting table breaks down into bio material.
     * Key: an item id, or '#' and an item tag id. Value: how many of it make one bio material.
     */
    public static final Map<String, Integer> DECOMPOSER_INGREDIENTS;

    static {
        Map<String, Integer> ingredients = new LinkedHashMap<>();
        ingredients.put("#minecraft:leaves", 4);
        ingredients.put("#minecraft:saplings", 2);
        ingredients.put("minecraft:wheat_seeds", 8);
        ingredients.put("minecraft:kelp", 4);
        DECOMPOSER_INGREDIENTS = Collections.unmodifiableMap(ingredients);
    }
}
