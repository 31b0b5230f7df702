// Stand-in for Minecraft 1.21.1: a texture atlas: one sprite per PNG under assets/<ns>/textures/
// (named <ns>:<path without textures/ and .png>), laid out in rows; missingno for anything else.
package net.minecraft.client.renderer.texture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureAtlas {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureAtlas.class);
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private TextureAtlasSprite missingSprite;
    private int width;
    private int height;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        // Before stitch has run, missingSprite is null, so this gives null, unlike Minecraft,
        // which throws when the atlas is not initialized.
        return sprite != null ? sprite : missingSprite;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Host-only: lays out missingno and every textures/**.png of the resource manager in this atlas. */
    public void stitch(ResourceManager resources) {
        List<SpriteContents> contents = new ArrayList<>();
        contents.add(new SpriteContents(MISSING, 16, 16));
        // Every PNG under textures is taken, whereas Minecraft picks an atlas's sprites from its
        // source definitions; only the size header is read here, never the pixels.
        Map<ResourceLocation, Resource> pngs = resources.listResources("textures", id -> id.getPath().endsWith(".png"));
        for (Map.Entry<ResourceLocation, Resource> entry : pngs.entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.getPath();
            ResourceLocation name = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring("textures/".length(), path.length() - ".png".length()));
            try (InputStream in = entry.getValue().open()) {
                int[] size = readPngSize(in);
                contents.add(new SpriteContents(name, size[0], size[1]));
            } catch (IOException e) {
                LOGGER.warn("Skipping texture {}: {}", file, e.getMessage());
            }
        }

        // Rows left to right; the atlas is a power of two wide and high.
        long area = 0;
        int widest = 0;
        for (SpriteContents c : contents) {
            area += (long) c.width() * c.height();
            widest = Math.max(widest, c.width());
        }
        int atlasWidth = powerOfTwo(Math.max(widest, (int) Math.ceil(Math.sqrt(area))));
        int[][] places = new int[contents.size()][];
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        // Sprites go in listing order, with none of the sorting by size that Minecraft's stitcher
        // does, so a tall sprite can leave gaps in its row.
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            if (x + c.width() > atlasWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            places[i] = new int[] {x, y};
            x += c.width();
            rowHeight = Math.max(rowHeight, c.height());
        }
        this.width = atlasWidth;
        this.height = powerOfTwo(y + rowHeight);

        sprites.clear();
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            sprites.put(c.name(), new TextureAtlasSprite(location, c, width, height, places[i][0], places[i][1]));
        }
        missingSprite = sprites.get(MISSING);
        LOGGER.info("Created: {}x{} {}-atlas with {} sprites", width, height, location, sprites.size());
    }

    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    // Width and height from the PNG's IHDR chunk.
    private static int[] readPngSize(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        long signature = data.readLong();
        if (signature != 0x89504E470D0A1A0AL) {
            throw new IOException("not a PNG");
        }
        data.readInt();
        if (data.readInt() != 0x49484452) {
            throw new IOException("no IHDR chunk");
        }
        return new int[] {data.readInt(), data.readInt()};
    }
}
