/*
 * Reads a central JSON list of content files and collects block entries and bounding-box entries
 * from them. It then loads each distinct model once, in parallel batches of 50 on the common
 * fork-join pool. After that it creates and registers one block per entry through the
 * RegisterEvent handed to initialize. Shared static maps link unique ids to models, entries and
 * blocks. Per-kind lists gather the blocks that need block entities and are copied into the public
 * arrays at the end. registerBlockItems reads DECOBLOCKS, so it only finds blocks if initialize
 * has already run.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.Decocraft;
import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.common.blocks.DecoBedBlock;
import com.zaldevan.decocraft.common.blocks.DecoFakeBlock;
import com.zaldevan.decocraft.common.blocks.DecoSeatBlock;
import com.zaldevan.decocraft.common.blocks.DecoStorageBlock;
import com.zaldevan.decocraft.common.blocks.DecoWaterBlock;
import com.zaldevan.decocraft.common.blocks.DecobenchBlock;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.common.blocks.DecomposerBlock;
import com.zaldevan.decocraft.common.items.DecoBlockItem;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelLoader;
import com.zaldevan.decocraft.utils.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Central block registration for Decocraft.
 * Models are loaded asynchronously in batches before the blocks are registered.
 */
public class ModuleBlocks {
    /**
     * Maps each unique id (decoref, else material) to its registered block. It is filled during
     * registration and walked by registerBlockItems to create items.
     */
    public static Map<String, Block> DECOBLOCKS = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds every registered block in registration order, including hidden and fake_block entries.
     * It is appended only from the sequential registration loop.
     */
    public static final List<Block> DECOBLOCKS_TABS = new ArrayList<>();
    /**
     * Maps a tab name (entry.tabs) to the blocks shown in it, leaving out hidden entries and
     * fake_block types. A null tabs value is stored under the null key, which HashMap permits.
     */
    public static final Map<String, List<Block>> BLOCKS_PER_GROUP = Collections.synchronizedMap(new HashMap<>());

    /**
     * These five arrays stay empty until every entry has been processed, when they are replaced by
     * snapshots of the private lists below. Reading them earlier yields empty arrays.
     */
    public static Block[] SCRIPT_FLIPBOOK_TE_NEEDED = new Block[0];
    public static Block[] ANIMATED_TE_NEEDED = new Block[0];
    public static Block[] STORAGE_TE_NEEDED = new Block[0];
    public static Block[] DECOBENCH_TE_NEEDED = new Block[0];
    public static Block[] DECOMPOSER_TE_NEEDED = new Block[0];

    /**
     * Keyed by block unique id, and also by bounding-box material or model name from
     * readBoundingBoxes. Because bounding boxes are read first, a block with the same key
     * overwrites the bounding-box model.
     */
    public static Map<String, BBModel> MAT_TO_BB_MODEL = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds an entry for each unique id that passed the early checks, even when createBlock later
     * fails or the block is never registered.
     */
    public static Map<String, JsonContainer.Entry> MAT_TO_ENTRY = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps material to unique id. When an entry has no decoref the mapping is the identity.
     */
    public static Map<String, String> MATERIAL_TO_DECOREF = Collections.synchronizedMap(new HashMap<>());

    public static Block DECOFAKE;

    /**
     * Written concurrently by batch tasks on pool threads and keyed by model name. Only successful
     * loads are stored, so a missing key means that model failed to load.
     */
    private static final ConcurrentHashMap<String, BBModel> MODEL_CACHE = new ConcurrentHashMap<>();
    // Number of models loaded in parallel per batch
    private static final int BATCH_SIZE = 50;

    // Blocks that need block entities, collected per kind during registration
    private static List<Block> scriptTeNeeded = new ArrayList<>();
    /**
     * Each block is added to at most one of these lists, because the classification in
     * registerDynamicBlockWithCachedModel is an else-if chain.
     */
    private static List<Block> animatedTeNeeded = new ArrayList<>();
    private static List<Block> storageTeNeeded = new ArrayList<>();
    private static List<Block> decobenchTeNeeded = new ArrayList<>();
    private static List<Block> decomposerTeNeeded = new ArrayList<>();
    
    /**
     * Set before any loading starts, so a second call returns at once even if the first run only
     * logged failures.
     */
    private static boolean initialized = false;
    
    // Current RegisterEvent for adding new content dynamically
    private static RegisterEvent currentRegisterEvent = null;

    /**
     * The event is kept only for the duration of registerDynamicBlocks. Registration refuses to
     * proceed when it is null, so blocks can only be added from inside this call.
     */
    public static void initialize(RegisterEvent event) {
        // Prevent re-initialization
        if (initialized) {
            Decocraft.LOGGER.info("ModuleBlocks already initialized, skipping");
            return;
        }
        initialized = true;
        
        // Store the RegisterEvent for dynamic block registration
        currentRegisterEvent = event;
        
        Decocraft.LOGGER.info("Starting Decocraft block registration...");
        // registerDynamicBlocks catches every Exception, so the event reference below is still
        // cleared when loading fails.
        registerDynamicBlocks();
        
        // Clear the event reference after registration is complete
        currentRegisterEvent = null;
    }
    
    /**
     * Register BlockItems for all Decocraft blocks that are not hidden.
     */
    public static void registerBlockItems(RegisterEvent event) {
        // Gives each non-hidden block in DECOBLOCKS a DecoBlockItem under the same id. If
        // initialize has not run, the map is empty and no items are made.
        Decocraft.LOGGER.info("Starting BlockItem registration for {} blocks...", DECOBLOCKS.size());
        int registered = 0;
        int skipped = 0;
        for (Map.Entry<String, Block> entry : DECOBLOCKS.entrySet()) {
            String uniqueId = entry.getKey();
            Block block = entry.getValue();
            // The hidden flag is read from the block's own meta. A block that is not a
            // DecocraftBlock always gets an item.
            if (block instanceof DecocraftBlock decoBlock && decoBlock.meta.hidden) {
                skipped++;
                continue;
            }
            try {
                // The item is built before the supplier, so the supplier hands back this same
                // instance.
                BlockItem blockItem = new DecoBlockItem(block, new Item.Properties());
                event.register(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("decocraft_nature", uniqueId),
                        () -> blockItem);
                if (uniqueId.contains("locker_red")) {
                    Decocraft.LOGGER.info("Registered BlockItem: {} -> block: {}", uniqueId,
                            block.getClass().getSimpleName());
                }
                registered++;
            } catch (Exception e) {
                Decocraft.LOGGER.error("Failed to register BlockItem for {}: {}", uniqueId, e.getMessage());
            }
        }
        Decocraft.LOGGER.info("Registered {} BlockItems successfully, skipped {} hidden blocks", registered, skipped);
    }

    private static void registerDynamicBlocks() {
        try {
            loadBlocksFromResources();
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load dynamic blocks: {}", e.getMessage(), e);
        }
    }

    /**
     * The order matters: entries first, then the model cache, then blocks. Block creation looks
     * models up only in the cache, so it must be fully filled before the loop.
     */
    private static void loadBlocksFromResources() {
        // Load all block metadata from registries
        List<JsonContainer.Entry> blockEntries = loadFromCentralizedRegistry();

        // Pre-load all models using batched parallel processing
        Decocraft.LOGGER.info("Starting batched async model loading for {} entries...", blockEntries.size());
        long startTime = System.currentTimeMillis();

        loadModelsInBatches(blockEntries);

        long modelLoadTime = System.currentTimeMillis();
        Decocraft.LOGGER.info("Model loading completed in {}ms", modelLoadTime - startTime);

        // Register all blocks with cached models
        for (JsonContainer.Entry entry : blockEntries) {
            // If two entries share a unique id, the later one replaces the earlier in
            // MAT_TO_BB_MODEL and MAT_TO_ENTRY.
            registerDynamicBlockWithCachedModel(entry);
        }

        // These copies are snapshots taken once all entries are done. Later additions to the
        // private lists do not show up in the arrays.
        SCRIPT_FLIPBOOK_TE_NEEDED = scriptTeNeeded.toArray(new Block[0]);
        ANIMATED_TE_NEEDED = animatedTeNeeded.toArray(new Block[0]);
        STORAGE_TE_NEEDED = storageTeNeeded.toArray(new Block[0]);
        DECOBENCH_TE_NEEDED = decobenchTeNeeded.toArray(new Block[0]);
        DECOMPOSER_TE_NEEDED = decomposerTeNeeded.toArray(new Block[0]);

        // The total is measured from the same startTime, so it includes model loading as well as
        // block creation.
        long totalTime = System.currentTimeMillis();
        Decocraft.LOGGER.info("Decocraft block registration complete - processed {} entries in {}ms",
                blockEntries.size(), totalTime - startTime);
    }

    /**
     * Each path named in decocraft.json is resolved under assets/decocraft_nature/ and contributes
     * its models and bounding_boxes arrays. A file that throws is logged and skipped. If the
     * registry itself fails, the result is an empty list, but bounding boxes gathered so far are
     * still read.
     */
    private static List<JsonContainer.Entry> loadFromCentralizedRegistry() {
        List<JsonContainer.Entry> entries = new ArrayList<>();
        List<JsonContainer.Entry> boundingBoxes = new ArrayList<>();

        try {
            String registryPath = "assets/decocraft_nature/decocraft.json";
            String[] paths = JsonParser.parseFiles(registryPath);

            if (paths != null) {
                for (String path : paths) {
                    try {
                        String fullPath = "assets/decocraft_nature/" + path;
                        JsonContainer container = JsonParser.parseDecocraft(fullPath);
                        if (container != null) {
                            if (container.models != null) {
                                entries.addAll(Arrays.asList(container.models));
                            }
                            if (container.bounding_boxes != null) {
                                boundingBoxes.addAll(Arrays.asList(container.bounding_boxes));
                            }
                        } else {
                            // A null container is treated as an optional file that is absent, not
                            // as an error.
                            Decocraft.LOGGER.info("Skipping missing optional file: {}", path);
                        }
                    } catch (Exception e) {
                        Decocraft.LOGGER.error("Failed to load JSON file: {} - {}", path, e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load centralized registry: {}", e.getMessage(), e);
        }

        // Bounding boxes go into MAT_TO_BB_MODEL here, before any block is registered.
        readBoundingBoxes(boundingBoxes);
        return entries;
    }

    /**
     * Model names are deduplicated through a set and null names are dropped, so each file is read
     * once however many entries share it. Because the set is a hash set, the order of names and
     * the contents of each batch are unspecified.
     */
    private static void loadModelsInBatches(List<JsonContainer.Entry> blockEntries) {
        // Extract unique model names
        Set<String> uniqueModels = blockEntries.stream()
                .map(entry -> entry.model)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        List<String> modelNames = new ArrayList<>(uniqueModels);
        Decocraft.LOGGER.info("Loading {} unique models in batches of {}", modelNames.size(), BATCH_SIZE);

        // Process models in batches, each batch loaded asynchronously on the common pool
        for (int i = 0; i < modelNames.size(); i += BATCH_SIZE) {
            // For example, 120 names give batches [0,50), [50,100) and [100,120), and the log
            // reports a total of (120+49)/50 = 3.
            int endIndex = Math.min(i + BATCH_SIZE, modelNames.size());
            List<String> batch = modelNames.subList(i, endIndex);

            Decocraft.LOGGER.info("Loading batch {}/{} ({} models)", (i / BATCH_SIZE) + 1,
                    (modelNames.size() + BATCH_SIZE - 1) / BATCH_SIZE, batch.size());

            // Create futures for this batch
            List<CompletableFuture<Void>> batchFutures = batch.stream()
                    .map(modelName -> CompletableFuture.runAsync(() -> {
                        // Each task catches its own exceptions, so one bad model does not fail
                        // allOf. It simply leaves that name absent from the cache.
                        try {
                            BBModel model = loadBBModelFromFile(modelName);
                            if (model != null) {
                                MODEL_CACHE.put(modelName, model);
                            }
                        } catch (Exception e) {
                            Decocraft.LOGGER.error("Failed to load model {} in batch: {}", modelName, e.getMessage());
                        }
                    }, ForkJoinPool.commonPool()))
                    .collect(Collectors.toList());

            // Wait for this batch to complete before starting the next
            CompletableFuture<Void> batchCompletion = CompletableFuture
                    .allOf(batchFutures.toArray(new CompletableFuture[0]));
            try {
                // join blocks the registering thread until the whole batch finishes, which keeps
                // at most 50 loads in flight at a time.
                batchCompletion.join();
            } catch (Exception e) {
                Decocraft.LOGGER.error("Error completing model loading batch: {}", e.getMessage());
            }
        }

        // The count covers only models that loaded successfully, not every name that was
        // attempted.
        Decocraft.LOGGER.info("Successfully cached {} models", MODEL_CACHE.size());
    }

    /**
     * Entries without a usable material are dropped first, then entries whose model is not cached.
     * The rest get their mappings stored, a block created and registered, and the block classified
     * for block entities.
     */
    private static void registerDynamicBlockWithCachedModel(JsonContainer.Entry entry) {
        try {
            if (entry == null || entry.material == null || entry.material.trim().isEmpty()) {
                return;
            }

            // Get model from cache
            BBModel model = MODEL_CACHE.get(entry.model);
            // ConcurrentHashMap rejects a null key, so an entry with no model name ends in the
            // outer catch instead of reaching this check.
            if (model == null) {
                Decocraft.LOGGER.error("Model not found in cache: {} for entry: {}", entry.model, entry.material);
                return;
            }

            String uniqueId = entry.decoref != null ? entry.decoref : entry.material;
            // Only reachable with a blank decoref, because material was already checked to be
            // non-blank.
            if (uniqueId == null || uniqueId.trim().isEmpty()) {
                return;
            }

            // Skip air blocks, let Minecraft handle them as vanilla blocks
            if ("air".equals(uniqueId) || "minecraft:air".equals(uniqueId)) {
                return;
            }

            // A positive script light overrides whatever lighting value the entry already had.
            if (entry.script != null && entry.script.light > 0) {
                entry.lighting = entry.script.light;
            }

            // Register mappings
            MAT_TO_BB_MODEL.put(uniqueId, model);
            // These mappings are stored before the block exists, so they remain even when
            // createBlock returns null or registration is skipped.
            MAT_TO_ENTRY.put(uniqueId, entry);

            // Also map the material name to its unique id
            if (entry.material != null && !entry.material.isEmpty()) {
                MATERIAL_TO_DECOREF.put(entry.material, uniqueId);
            }

            // createBlock returns null when the block constructor throws.
            Block block = createBlock(entry, model);
            
            // Only register and add to our collections if block was created successfully
            if (block == null || block == Blocks.AIR) {
                return;
            }
            
            // Register the block immediately using the current RegisterEvent
            if (currentRegisterEvent == null) {
                // Only happens when this method runs outside initialize.
                Decocraft.LOGGER.error("Attempted to register block {} but RegisterEvent is null!", uniqueId);
                return;
            }
            
            // The unique id becomes the registry path under decocraft_nature. ResourceLocation
            // throws on invalid path characters, and that is logged by the outer catch.
            currentRegisterEvent.register(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("decocraft_nature", uniqueId),
                () -> block);
            
            // Add the created block to our collections immediately
            DECOBLOCKS.put(uniqueId, block);
            DECOBLOCKS_TABS.add(block);

            if (!entry.hidden && !Objects.equals(entry.type, "fake_block"))
                BLOCKS_PER_GROUP.computeIfAbsent(entry.tabs, k -> new ArrayList<>()).add(block);

            // Collect all blocks that need tile entities and categorize them
            if ("decobench".equals(uniqueId) || "decobench".equals(entry.type) || "nature_bench".equals(entry.type)) {
                decobenchTeNeeded.add(block);
            } else if ("decomposer".equals(uniqueId) || "decomposer".equals(entry.type) || "sprouting_table".equals(entry.type)) {
                decomposerTeNeeded.add(block);
            } else if (entry.script != null && entry.script.on_use != null && entry.script.on_use.storage != null && entry.script.on_use.storage.length == 2) {
                storageTeNeeded.add(block);
            } else if (Objects.equals(entry.type, "animated")) {
                animatedTeNeeded.add(block);
            } else if (entry.script != null && (entry.script.trigger != null || entry.script.on_use != null || entry.script.particles != null)){
                scriptTeNeeded.add(block);
            }
            
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to register block {}: {}", entry.material, e.getMessage(), e);
        }
    }

    /**
     * Loads the model from the classpath under models/bbmodel, adding the .bbmodel suffix, with a
     * new loader for each call. It returns null when the resource is absent or parsing throws, and
     * the stream is closed either way.
     */
    private static BBModel loadBBModelFromFile(String modelName) {
        try {
            String modelPath = "assets/decocraft_nature/models/bbmodel/" + modelName + ".bbmodel";
            InputStream stream = ModuleBlocks.class.getClassLoader().getResourceAsStream(modelPath);
            if (stream != null) {
                try (InputStream modelStream = stream) {
                    return new BBModelLoader().loadModel(modelStream);
                }
            } else {
                Decocraft.LOGGER.error("[ModuleBlocks] BBModel not found: {}", modelPath);
                return null;
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load BBModel {}: {}", modelName, e.getMessage());
            return null;
        }
    }

    /**
     * Each model is read from bounding_boxes/bbmodel and keyed by material, or by model name when
     * material is null. The try wraps the whole loop, so one failure stops the entries that come
     * after it.
     */
    private static void readBoundingBoxes(List<JsonContainer.Entry> boundingBoxes) {
        try {
            for (JsonContainer.Entry meta : boundingBoxes) {
                BBModel model = JsonParser.parseModel("assets/decocraft_nature/bounding_boxes/bbmodel/" + meta.model + ".bbmodel");
                String key = meta.material != null ? meta.material : meta.model;
                MAT_TO_BB_MODEL.put(key, model);
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to read bounding boxes: {}", e.getMessage(), e);
        }
    }

    /**
     * The checks run in a fixed order: exact id, then two-value storage, then above_water, then
     * type, and anything else becomes a plain DecocraftBlock. For example, an entry with
     * above_water set and type bed becomes a DecoWaterBlock. It returns null if a constructor
     * throws.
     */
    private static Block createBlock(JsonContainer.Entry meta, BBModel model) {
        try {
            // Special blocks by id, storage and water first, then by type; everything else is a plain DecocraftBlock
            String uniqueId = meta.decoref != null ? meta.decoref : meta.material;

            // A matching id beats everything else, so decoref "decobench" with a storage script is
            // still a DecobenchBlock.
            if ("decobench".equals(uniqueId)) {
                return new DecobenchBlock(meta, model);
            } else if ("decomposer".equals(uniqueId)) {
                return new DecomposerBlock(meta, model);
            } else if (meta.script != null && meta.script.on_use != null && meta.script.on_use.storage != null
                    && meta.script.on_use.storage.length == 2){
                return new DecoStorageBlock(meta, model);
            } else if (meta.above_water) {
                return new DecoWaterBlock(meta, model);
            } else if (meta.type != null) {
                switch (meta.type) {
                    // painting gives the same class as the fallback, and so does any type not
                    // listed here.
                    case "painting":
                        return new DecocraftBlock(meta, model);
                    case "bed":
                        return new DecoBedBlock(meta, model);
                    case "seat":
                        return new DecoSeatBlock(meta, model);
                    case "animated":
                        return new DecoAnimatedBlock(meta, model);
                    case "water":
                        return new DecoWaterBlock(meta, model);
                    case "decobench":
                        return new DecobenchBlock(meta, model);
                    case "nature_bench":
                        return new DecobenchBlock(meta, model);
                    case "decomposer":
                        return new DecomposerBlock(meta, model);
                    case "sprouting_table":
                        return new DecomposerBlock(meta, model);
                    case "fake_block":
                        return new DecoFakeBlock(meta, model);
                }
            }

            // Fall back to a plain Decocraft block
            return new DecocraftBlock(meta, model);
        } catch (Exception e) {
            Decocraft.LOGGER.error("Error creating block for {}: {}", meta.decoref != null ? meta.decoref : meta.material, e.getMessage(), e);
            return null;
        }
    }
}
