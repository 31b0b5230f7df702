// Stand-in for Minecraft 1.21.1: the language table (en_us), read from assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public abstract class Language {
    private static volatile Language instance;

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    // Loaded lazily on the first call here; Minecraft builds its default language
                    // when the class initializes and lets the client replace it through inject.
                    instance = loadDefault();
                }
            }
        }
        return instance;
    }

    public abstract String getOrDefault(String key, String fallback);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Language loadDefault() {
        // Only these vanilla keys are built in, whereas Minecraft's default holds the whole
        // vanilla en_us table; any other vanilla key comes back as the key itself.
        Map<String, String> table = new HashMap<>();
        // The few vanilla strings the host shows for its own items and messages.
        table.put("block.minecraft.air", "Air");
        table.put("block.minecraft.stone", "Stone");
        table.put("item.minecraft.bone_meal", "Bone Meal");
        table.put("item.minecraft.coal", "Coal");
        table.put("item.minecraft.charcoal", "Charcoal");
        table.put("item.minecraft.wheat_seeds", "Wheat Seeds");
        table.put("item.minecraft.wheat", "Wheat");
        table.put("block.minecraft.oak_leaves", "Oak Leaves");
        table.put("block.minecraft.oak_sapling", "Oak Sapling");
        table.put("block.minecraft.sugar_cane", "Sugar Cane");
        table.put("block.minecraft.kelp", "Kelp");
        table.put("block.minecraft.fern", "Fern");
        table.put("block.minecraft.dandelion", "Dandelion");
        table.put("block.minecraft.poppy", "Poppy");
        String[] dyes = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
        for (String dye : dyes) {
            StringBuilder name = new StringBuilder();
            for (String part : (dye + "_dye").split("_")) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            table.put("item.minecraft." + dye + "_dye", name.toString());
        }
        table.put("block.minecraft.bed.no_sleep", "You can sleep only at night or during thunderstorms");
        table.put("block.minecraft.bed.obstructed", "This bed is obstructed");
        table.put("block.minecraft.bed.occupied", "This bed is occupied");
        table.put("block.minecraft.bed.too_far_away", "You may not rest now; the bed is too far away");
        table.put("container.inventory", "Inventory");
        table.put("itemGroup.search", "Search Items");
        try {
            loadFromClasspath(table);
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return of(table);
    }

    private static void loadFromClasspath(Map<String, String> table) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        // Every namespace's en_us.json is merged, and a file read later overwrites the same keys
        // from earlier ones and from the table above; Minecraft's default reads only its vanilla
        // file.
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                if (namespaces == null) {
                    continue;
                }
                for (File ns : namespaces) {
                    File lang = new File(ns, "lang/en_us.json");
                    if (lang.isFile()) {
                        try (Reader reader = Files.newBufferedReader(lang.toPath(), StandardCharsets.UTF_8)) {
                            read(reader, table);
                        }
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")
                                && name.split("/").length == 4) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(new InputStreamReader(in, StandardCharsets.UTF_8), table);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void read(Reader reader, Map<String, String> table) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Non-primitive values are skipped silently and %d or %f specifiers are kept as
            // written, whereas Minecraft treats a non-string value as an error and rewrites such
            // specifiers to %s.
            if (entry.getValue().isJsonPrimitive()) {
                table.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    private static Language of(Map<String, String> table) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }
        };
    }
}
