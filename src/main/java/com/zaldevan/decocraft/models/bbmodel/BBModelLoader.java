/*
 * Turns model JSON into a BBModel and then links its parts. Each loadModel overload ends in
 * gson.fromJson followed by parse. parse indexes elements and groups by UUID. It then walks the
 * nested outliner tree to set parent links and build a flat list in depth-first order, and finally
 * indexes locators and animations by name. The nested adapters expand compact JSON forms into
 * typed objects: arrays become vectors and UV boxes, lowercase strings become enums, and outliner
 * entries become group, locator or cube nodes. Data point values may be plain numbers or
 * arithmetic expressions.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Animation;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Animator;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Channel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.DataPoint;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Element;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.ElementBase;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Interpolation;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.Locator;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.MarkerColor;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.OutlinerCube;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.OutlinerGroup;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.OutlinerNode;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.UVCoordinate;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.UVOffset;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts.VisibleBounds;
import com.badlogic.gdx.math.Vector3;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.Direction;

public class BBModelLoader
{
    /**
     * Built once in the static block and shared by every loader instance. OutlinerNodeAdapter also
     * reads this field, so nested outliner groups are decoded through the same adapters as the top
     * level.
     */
    private static final Gson gson;

    static {
        // Pretty printing only affects output written by this Gson; reading ignores it.
        GsonBuilder gsonBuilder =
            new GsonBuilder()
                .setPrettyPrinting();

        // Register custom adapters
        gsonBuilder.registerTypeAdapter(Direction.class, new DirectionAdapter());
        gsonBuilder.registerTypeAdapter(Vector3.class, new Vector3Adapter());
        gsonBuilder.registerTypeAdapter(UVCoordinate.class, new UVCoordinateAdapter());
        gsonBuilder.registerTypeAdapter(MarkerColor.class, new MarkerColorAdapter());
        gsonBuilder.registerTypeAdapter(OutlinerNode.class, new OutlinerNodeAdapter());
        gsonBuilder.registerTypeAdapter(ElementBase.class, new ElementBaseAdapter());
        gsonBuilder.registerTypeAdapter(UVOffset.class, new UVOffsetAdapter());
        gsonBuilder.registerTypeAdapter(VisibleBounds.class, new VisibleBoundsAdapter());
        gsonBuilder.registerTypeAdapter(Channel.class, new EnumChannelAdapter());
        gsonBuilder.registerTypeAdapter(Interpolation.class, new EnumInterpolationAdapter());
        gsonBuilder.registerTypeAdapter(DataPoint.class, new DataPointAdapter());
        // The anonymous TypeToken subclass keeps the full generic type Map<UUID, Animator>. This
        // adapter therefore applies only to fields declared with exactly that type, not to other
        // maps.
        gsonBuilder.registerTypeAdapter(
            new TypeToken<Map<UUID, Animator>>()
            {
            }.getType(), new AnimatorMapAdapter()
        );

        gson = gsonBuilder.create();
    }

    /**
     * Loads one fixed file path, resolved against the working directory, and discards the result.
     */
    public static void main(String[] args)
    {
        new BBModelLoader().loadModel("src/main/resources/assets/decocraft_nature/models/tmp/portable_record_player.bbmodel");
    }

    public BBModel loadModel(String path)
    {
        // Both I/O errors and any other exception are printed and turn into a null return, so
        // callers of this overload must check for null. Other exceptions include JSON syntax
        // errors and failures inside parse.
        try (Reader reader = new FileReader(path)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only IOException is caught here, so JSON or parse errors propagate, unlike the path
     * overload. Closing the InputStreamReader also closes the given stream.
     */
    public BBModel loadModel(InputStream stream)
    {
        try (Reader reader = new InputStreamReader(stream)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BBModel loadModel(Reader reader)
    {
        // parse must run before the model is used, because uuidMap, outlinerFlatList, locators and
        // animationPerName are only filled there. parse dereferences the model, so a null result
        // from fromJson fails there.
        BBModel bbmodel = gson.fromJson(reader, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    public BBModel loadModel(JsonDeserializationContext deserializationContext, JsonObject modelContents)
    {
        // Decodes with this class's own Gson from an already parsed object; the passed context is
        // not consulted.
        BBModel bbmodel = gson.fromJson(modelContents, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    /**
     * An outliner cube carries only a UUID, so the real element is taken from uuidMap. That map
     * must already hold the elements list. A UUID with no matching element adds null to the flat
     * list and, when there is a parent, fails with a NullPointerException.
     */
    private void parseOutlinerCube(@Nonnull BBModel bbmodel, @Nonnull OutlinerCube cube, OutlinerGroup parent)
    {
        ElementBase element = bbmodel.uuidMap.get(cube.uuid);
        bbmodel.outlinerFlatList.add(element);

        if (null != parent) {
            bbmodel.uuidMap.get(cube.uuid).parent = parent;
        }
    }

    private void parseOutlinerGroup(@Nonnull BBModel bbmodel, @Nonnull OutlinerGroup root, OutlinerGroup parent)
    {
        OutlinerGroup group;
        // A group with the same UUID may already be registered from the top-level groups list. In
        // that case that instance stays the canonical one and receives the outliner's children, so
        // lookups through uuidMap see the nested structure. The cast assumes the UUID maps to a
        // group rather than an element.
        if (bbmodel.uuidMap.containsKey(root.uuid)) {
            group = (OutlinerGroup) bbmodel.uuidMap.get(root.uuid);
            group.children = root.children;
        } else {
            group = root;
            bbmodel.uuidMap.put(group.uuid, group);
        }

        // The group is added before its children, so the flat list is in pre-order: every parent
        // comes before its descendants.
        bbmodel.outlinerFlatList.add(group);

        if (null != parent) {
            group.parent = parent;
        }

        // Recursion depth equals the nesting depth of the outliner tree.
        for (OutlinerNode child : group.children) {
            parseOutliner(bbmodel, child, group);
        }
    }

    private void parseLocator(@Nonnull BBModel bbmodel, @Nonnull Locator locator, OutlinerGroup parent)
    {
        // Add locator to uuid map since it's also referenced as a child of a group
        bbmodel.uuidMap.put(locator.uuid, locator);
        // The outliner's locator is a separate object decoded by OutlinerNodeAdapter. Putting it
        // into uuidMap and locators replaces any same-UUID locator taken from the elements list,
        // so the outliner instance is the one that carries the parent link.
        bbmodel.outlinerFlatList.add(locator);

        if (null != parent) {
            locator.parent = parent;
        }
        
        // Add to locators map
        if (bbmodel.locators != null && locator.name != null) {
            bbmodel.locators.put(locator.name, locator);
        }
    }

    /**
     * OutlinerNodeAdapter only yields groups, locators and bare cubes, so any remaining node is
     * treated as a cube.
     */
    private void parseOutliner(@Nonnull BBModel bbmodel, @Nonnull OutlinerNode node, OutlinerGroup parent)
    {
        if (node instanceof OutlinerGroup) {
            parseOutlinerGroup(bbmodel, (OutlinerGroup) node, parent);
        } else if (node instanceof Locator) {
            parseLocator(bbmodel, (Locator) node, parent);
        } else {
            parseOutlinerCube(bbmodel, (OutlinerCube) node, parent);
        }
    }

    /**
     * The order matters: elements and groups must be in uuidMap before the outliner walk, because
     * cubes are resolved by lookup. textures, elements and outliner are read without null checks,
     * so they must be present in the JSON. groups and animations are optional.
     */
    private void parse(@Nonnull BBModel bbmodel)
    {
        // Prepare an empty list for the texture images
        bbmodel.textureImages = new ArrayList<>(bbmodel.textures.size());

        // Flatten the nested children hierarchy into a single map for easy access
        bbmodel.uuidMap = new HashMap<>(bbmodel.elements.size());
        bbmodel.locators = new HashMap<>();
        // With duplicate UUIDs, the later element wins. The same goes for duplicate locator names
        // in the locators map.
        for (ElementBase element : bbmodel.elements) {
            bbmodel.uuidMap.put(element.uuid, element);

            // Also populate locators map
            if (element instanceof Locator locator) {
                if (locator.name != null) {
                    bbmodel.locators.put(locator.name, locator);
                }
            }
        }

        // Flatten groups
        if (bbmodel.groups != null) {
            // Groups are put after elements, so a group sharing an element's UUID replaces it in
            // the map.
            for (OutlinerGroup group : bbmodel.groups) {
                bbmodel.uuidMap.put(group.uuid, group);
            }
        }

        // The size is only a capacity hint; the list also receives groups and locators, so it can
        // grow past the element count.
        bbmodel.outlinerFlatList = new ArrayList<>(bbmodel.elements.size());
        for (OutlinerNode outlinerNode : bbmodel.outliner) {
            parseOutliner(bbmodel, outlinerNode, null);
        }

        if (bbmodel.animations != null) {
            // animationPerName stays unset when the JSON has no animations. Duplicate names keep
            // the last animation.
            bbmodel.animationPerName = new HashMap<>(bbmodel.animations.size());
            for (Animation animation : bbmodel.animations) {
                bbmodel.animationPerName.put(animation.name, animation);
            }
        }
    }

    /**
     * Maps Direction to and from its lowercase name, for example NORTH as "north". An unknown
     * string makes valueOf throw IllegalArgumentException.
     */
    public static class DirectionAdapter extends TypeAdapter<Direction>
    {
        @Override
        public void write(JsonWriter out, Direction value) throws IOException
        {
            out.value(value.name().toLowerCase());
        }

        @Override
        public Direction read(JsonReader in) throws IOException
        {
            return Direction.valueOf(in.nextString().toUpperCase());
        }
    }

    /**
     * A Vector3 is a three-number JSON array. For example, [1, 2.5, 0] reads as (1, 2.5, 0), with
     * each double narrowed to float. A fourth element makes endArray throw.
     */
    public static class Vector3Adapter extends TypeAdapter<Vector3>
    {
        @Override
        public void write(JsonWriter out, Vector3 value) throws IOException
        {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public Vector3 read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            float x = (float) in.nextDouble();
            float y = (float) in.nextDouble();
            float z = (float) in.nextDouble();
            in.endArray();
            return new Vector3(x, y, z);
        }
    }

    /**
     * UV boxes are four-number arrays in the order u0, v0, u1, v1.
     */
    public static class UVCoordinateAdapter extends TypeAdapter<UVCoordinate>
    {
        @Override
        public void write(JsonWriter out, UVCoordinate value) throws IOException
        {
            out.beginArray();
            out.value(value.u0);
            out.value(value.v0);
            out.value(value.u1);
            out.value(value.v1);
            out.endArray();
        }

        @Override
        public UVCoordinate read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            UVCoordinate readUVCoord = new UVCoordinate();
            readUVCoord.u0 = (float) in.nextDouble();
            readUVCoord.v0 = (float) in.nextDouble();
            readUVCoord.u1 = (float) in.nextDouble();
            readUVCoord.v1 = (float) in.nextDouble();
            in.endArray();
            return readUVCoord;
        }
    }

    /**
     * Colors are stored as the enum's ordinal, so the declaration order of MarkerColor must match
     * the numbers in the files. A JSON null defaults to LightBlue. An index beyond the last
     * constant throws ArrayIndexOutOfBoundsException.
     */
    public static class MarkerColorAdapter extends TypeAdapter<MarkerColor>
    {
        @Override
        public void write(JsonWriter out, MarkerColor value) throws IOException
        {
            out.value(value.ordinal());
        }

        @Override
        public MarkerColor read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return MarkerColor.LightBlue;
            }
            return MarkerColor.values()[in.nextInt()];
        }
    }

    public static class OutlinerNodeAdapter extends TypeAdapter<OutlinerNode>
    {
        @Override
        public void write(JsonWriter out, OutlinerNode value) throws IOException
        {

        }

        /**
         * An outliner entry is either an object (a group, or a locator when its type is "locator")
         * or a bare UUID string for a cube. A string that is not a valid UUID makes
         * UUID.fromString throw IllegalArgumentException.
         */
        @Override
        public OutlinerNode read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Groups can be nested objects ...
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                // Read as JsonObject first to check its "type" field
                JsonObject obj = gson.fromJson(in, JsonObject.class);
                
                // Objects with "type": "locator" are locators, not groups
                if (obj.has("type") && "locator".equals(obj.get("type").getAsString())) {
                    return gson.fromJson(obj, Locator.class);
                }
                
                // Decoding through the shared gson sends the group's children back through this
                // adapter, which recurses into nested groups.
                return gson.fromJson(obj, OutlinerGroup.class);
            } else {
                // ... or they are just a UUID strings
                OutlinerCube cube = new OutlinerCube();
                cube.uuid = UUID.fromString(in.nextString());
                return cube;
            }
        }
    }

    /**
     * Elements use a private Gson holding only four adapters. Fields of other custom types inside
     * a Locator or Element, such as Direction or the enums, fall back to Gson's default handling
     * rather than this class's adapters.
     */
    public static class ElementBaseAdapter extends TypeAdapter<ElementBase>
    {
        private final Gson localGson;

        public ElementBaseAdapter()
        {
            GsonBuilder localGsonBuilder = new GsonBuilder();
            localGsonBuilder.registerTypeAdapter(Vector3.class, new Vector3Adapter());
            localGsonBuilder.registerTypeAdapter(UVCoordinate.class, new UVCoordinateAdapter());
            localGsonBuilder.registerTypeAdapter(MarkerColor.class, new MarkerColorAdapter());
            localGsonBuilder.registerTypeAdapter(UVOffset.class, new UVOffsetAdapter());
            localGson = localGsonBuilder.create();
        }

        @Override
        public void write(JsonWriter out, ElementBase value) throws IOException
        {
            // Writing not implemented
        }

        @Override
        public ElementBase read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Peek at the "type" parameter to determine if we need to deserialize into
            // a locator or an element
            JsonObject obj = new JsonParser().parse(in).getAsJsonObject();

            // Read the "type" parameter if it exists
            if (obj.has("type") && "locator".equals(obj.get("type").getAsString())) {
                return localGson.fromJson(obj, Locator.class);
            } else {
                return localGson.fromJson(obj, Element.class);
            }
        }
    }

    /**
     * Offsets are read as doubles and truncated to int, so 3.7 becomes 3.
     */
    public static class UVOffsetAdapter extends TypeAdapter<UVOffset>
    {
        @Override
        public void write(JsonWriter out, UVOffset value) throws IOException
        {
            out.beginArray();
            out.value(value.u_offset);
            out.value(value.v_offset);
            out.endArray();
        }

        @Override
        public UVOffset read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            UVOffset readUVOffset = new UVOffset();
            readUVOffset.u_offset = (int) in.nextDouble();
            readUVOffset.v_offset = (int) in.nextDouble();
            in.endArray();
            return readUVOffset;
        }
    }

    /**
     * Bounds are read from a three-number array in x, y, z order.
     */
    public static class VisibleBoundsAdapter extends TypeAdapter<VisibleBounds>
    {
        @Override
        public void write(JsonWriter out, VisibleBounds value) throws IOException
        {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public VisibleBounds read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            VisibleBounds readVisibleBounds = new VisibleBounds();
            readVisibleBounds.x = (float) in.nextDouble();
            readVisibleBounds.y = (float) in.nextDouble();
            readVisibleBounds.z = (float) in.nextDouble();
            in.endArray();
            return readVisibleBounds;
        }
    }

    /**
     * Reading upper-cases with Locale.ROOT before valueOf, so "abc" is looked up as constant ABC;
     * an unknown name throws IllegalArgumentException.
     */
    public static class EnumChannelAdapter extends TypeAdapter<Channel>
    {

        @Override
        public void write(JsonWriter out, Channel value) throws IOException
        {
            out.value(value.name().toLowerCase());
        }

        @Override
        public Channel read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Channel.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }

    /**
     * Uses the same lowercase-string mapping as the channel adapter.
     */
    public static class EnumInterpolationAdapter extends TypeAdapter<Interpolation>
    {

        @Override
        public void write(JsonWriter out, Interpolation value) throws IOException
        {
            out.value(value.name().toLowerCase());
        }

        @Override
        public Interpolation read(JsonReader in) throws IOException
        {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Interpolation.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }

    /**
     * A data point value may be a JSON number or a string. nextString accepts both: 1.5 arrives as
     * "1.5" and parses directly, while "16/2" goes to the expression evaluator and yields 8.
     * Fields other than x, y and z are skipped, and missing ones keep DataPoint's defaults.
     */
    public static class DataPointAdapter extends TypeAdapter<DataPoint>
    {

        @Override
        public void write(JsonWriter out, DataPoint value) throws IOException
        {
            out.beginObject();
            out.name("x");
            out.value(value.x);
            out.name("y");
            out.value(value.y);
            out.name("z");
            out.value(value.z);
            out.endObject();
        }

        @Override
        public DataPoint read(JsonReader in) throws IOException
        {

            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            DataPoint dataPoint = new DataPoint();
            in.beginObject();
            String fieldname = null;
            while (in.hasNext()) {
                // Each pass consumes one name and then its value, so in a well-formed object every
                // pass starts at a name.
                if (in.peek().equals(JsonToken.NAME)) {
                    // read the field name
                    fieldname = in.nextName();
                }
                if ("x".equals(fieldname)) {
                    dataPoint.x = parseFloatValue(in.nextString());
                } else if ("y".equals(fieldname)) {
                    dataPoint.y = parseFloatValue(in.nextString());
                } else if ("z".equals(fieldname)) {
                    dataPoint.z = parseFloatValue(in.nextString());
                } else {
                    // other fields are not used
                    in.skipValue();
                }
            }
            in.endObject();
            return dataPoint;
        }
    }

    /**
     * Null or empty text gives 0. Text that is not a plain float is evaluated as an exp4j
     * expression, so "2*3" gives 6. Anything that fails both, such as an expression using an
     * undefined variable, is reported on stderr and also gives 0.
     */
    private static float parseFloatValue(String value)
    {
        if (value == null || value.isEmpty()) {
            return 0.0f;
        }
        
        try {
            // Try parsing as a standard float first
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // If that fails, evaluate it as a mathematical expression
            try {
                return (float) new ExpressionBuilder(value).build().evaluate();
            } catch (Exception ex) {
                // If expression parsing also fails, return 0
                System.err.println("Failed to parse value: " + value + " - " + ex.getMessage());
                return 0.0f;
            }
        }
    }

    /**
     * Keys that are not UUIDs are skipped along with their values. Each Animator is read with a
     * plain new Gson, so none of this class's adapters apply inside it. A JSON null in place of
     * the object fails at beginObject.
     */
    public static class AnimatorMapAdapter extends TypeAdapter<Map<UUID, Animator>>
    {
        @Override
        public void write(JsonWriter out, Map<UUID, Animator> value) throws IOException
        {
            throw new UnsupportedOperationException("Writing not supported");
        }

        @Override
        public Map<UUID, Animator> read(JsonReader in) throws IOException
        {
            Map<UUID, Animator> animators = new java.util.HashMap<>();
            Gson gson = new Gson();
            
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                try {
                    UUID uuid = UUID.fromString(key);
                    Animator animator = gson.fromJson(in, Animator.class);
                    animators.put(uuid, animator);
                } catch (IllegalArgumentException e) {
                    // If key is not a UUID, skip this entry
                    in.skipValue();
                }
            }
            in.endObject();
            
            return animators;
        }
    }

}
