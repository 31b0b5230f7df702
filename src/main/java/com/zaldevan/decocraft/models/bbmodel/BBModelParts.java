/*
 * Plain Gson-mapped data holders for a Blockbench .bbmodel file: metadata, textures, animations
 * with their animators and keyframes, cube elements with per-direction faces, and the outliner
 * tree. Types whose JSON is read through a BBModelLoader adapter carry a JsonAdapter annotation
 * naming it. Element, OutlinerGroup and Locator share the ElementBase fields. OutlinerGroup,
 * OutlinerCube and Locator implement OutlinerNode, so one children list can mix them. The parent
 * back-link is transient, so it has to be filled in after parsing before the baking code walks the
 * group chain.
 */
package com.zaldevan.decocraft.models.bbmodel;

import com.google.gson.annotations.JsonAdapter;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;

/**
 * Classes for mapping .bbmodel files into memory
 */
public class BBModelParts {
    public static class Meta {
        public String format_version;
        public int creation_time;     // Possibly date?
        public String model_format;
        public boolean box_uv;
    }

    public static class Resolution {
        public int width;
        public int height;
    }

    public static class Texture {
        // These two need to be called as above to match up with what exporter gives
        public String path;
        public String name;

        public String folder;
        public String namespace;
        public String id;
        public boolean particle;
        public String render_mode;
        public boolean visible;
        public String mode;
        public boolean saved;
        public UUID uuid;
        public String relative_path;
        public String source;
    }

    @JsonAdapter(BBModelLoader.VisibleBoundsAdapter.class)
    public static class VisibleBounds {
        public float x;
        public float y;
        public float z;
    }

    @JsonAdapter(BBModelLoader.EnumChannelAdapter.class)
    public enum Channel {ROTATION, POSITION, SCALE};
    public static class Keyframe {
        public Channel channel;
        public String uuid;
        /**
         * -1 marks a keyframe whose JSON has no time entry, because Gson keeps field initializers
         * for classes it builds through a no-argument constructor.
         */
        public float time = -1;
        public int color;

        public Interpolation interpolation;

        public boolean bezier_linked;
        public List<Float> bezier_left_time;
        public List<Float> bezier_left_value;
        public List<Float> bezier_right_time;
        public List<Float> bezier_right_value;

        public List<DataPoint> data_points;
    }

    public static class Animator {
        public String name;
        public String type;
        public List<Keyframe> keyframes;
    }

    @JsonAdapter(BBModelLoader.DataPointAdapter.class)
    public static class DataPoint {
        public float x;
        public float y;
        public float z;
    }

    public static class Animation {
        public String uuid;
        public String name;
        public String loop;
        public boolean override;
        public float length;
        public int snapping;
        public boolean selected;
        public boolean saved;
        public String path;
        public String anim_time_update;
        public String blend_weight;
        public String start_delay;
        public String loop_delay;
        public Map<UUID, Animator> animators = new HashMap<>();
    }

    public static class Face {
        public UVCoordinate uv;
        public int texture;
    }

    // 16 blockbench units make up one block
    public static class ElementBase {
        public UUID uuid;
        public String name;

        /**
         * An empty type is printed as "outliner" by toString. Locator sets "locator" in its
         * constructor.
         */
        public String type = "";

        /**
         * The baking code divides origin by 16 and turns the vertex around it in x, y, z order,
         * treating rotation as degrees and skipping zero axes. It then does the same with each
         * parent group's origin and rotation up to the root, so the zero defaults leave the vertex
         * unrotated.
         */
        public Vector3 origin = new Vector3(0.0f, 0.0f, 0.0f);
        public Vector3 rotation = new Vector3(0.0f, 0.0f, 0.0f);
        public MarkerColor color;

        public int autouv;
        public boolean shade = true;

        public boolean export;
        public boolean locked;
        public boolean visibility;
        /**
         * Gson never fills a transient field, so this stays null until set after parsing. A null
         * parent ends the baking code's rotation walk at this element.
         */
        public transient OutlinerGroup parent;

        @Override
        public String toString() {
            // Example: type "" and name "body" give "<BBModel - outliner: body>".
            return "<BBModel - " + (this.type.isEmpty() ? "outliner" : this.type) + ": " + name + ">";
        }
    }

    public static class Element extends ElementBase {
        //from(x,y,z) to(x,y,z) describe the box connecting two corners
        //origin(x,y,z) describes the pivot point
        //rotation(x,y,z) describes the rotation in degrees of
        //x = pitch vertical
        //y = yaw horizontal
        //z = roll
        // x, y, z fields here automatically decoded since used as this exact name
        public boolean rescale;
        public Vector3 from;
        public Vector3 to;

        public Vector3 position;

        public UVOffset uv_offset;
        public Map<Direction, Face> faces;
        /**
         * In Blockbench units per side: the baking code subtracts inflate from every from value
         * and adds it to every to value before dividing by 16. So 0.5 on a 0..16 cube spans
         * -0.03125..1.03125.
         */
        public float inflate;
        public boolean mirror_uv;
    }

    @JsonAdapter(BBModelLoader.MarkerColorAdapter.class)
    public enum MarkerColor {LightBlue, Yellow, Orange, Red, Purple, Blue, Green, Lime, Pink, Silver}

    @JsonAdapter(BBModelLoader.OutlinerNodeAdapter.class)
    public interface OutlinerNode {}

    public static class OutlinerGroup extends ElementBase implements OutlinerNode {
        public String bedrock_binding;
        public boolean isOpen = true;
        public List<OutlinerNode> children;

        @Override
        public String toString() {
            return "<OutlinerGroup - " + name + ">";
        }
    }

    public static class OutlinerCube implements OutlinerNode {
        public UUID uuid;

        @Override
        public String toString() {
            return "<OutlinerCube - " + uuid + ">";
        }
    }

    public static class Locator extends ElementBase implements OutlinerNode {
        /**
         * In Blockbench units. When this locator is the baking root node, every vertex is shifted
         * by minus position / 16, so (8, 0, 8) moves the model back half a block on x and z.
         */
        public Vector3 position;
        public boolean ignore_inherited_scale;

        public Locator() {
            this.type = "locator";
        }

        @Override
        public String toString() {
            return "<Locator - " + name + " at " + position + ">";
        }
    }

    @JsonAdapter(BBModelLoader.EnumInterpolationAdapter.class)
    public enum Interpolation {
        LINEAR,
        CATMULLROM
    }

    @JsonAdapter(BBModelLoader.UVCoordinateAdapter.class)
    public static class UVCoordinate {
        /**
         * These are texture pixels: the baking code divides u by the resolution width and v by the
         * height before mapping into the sprite. It drops a face whose |u1-u0| * |v1-v0| is below
         * 0.1.
         */
        public float u0;
        public float v0;
        public float u1;
        public float v1;
    }

    @JsonAdapter(BBModelLoader.UVOffsetAdapter.class)
    public static class UVOffset {
        public int u_offset;
        public int v_offset;
    }
}
