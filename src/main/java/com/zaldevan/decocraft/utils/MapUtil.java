package com.zaldevan.decocraft.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtil {
    /**
     * Returns the same entries in the order of their keys.
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map) {
        Map<K, V> sorted = new LinkedHashMap<>();
        map.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
        return sorted;
    }
}
