/*
 * Loads a JSON description of models and bounding boxes with Gson and holds it in plain public
 * fields. Either constructor parses the whole document into a second JsonContainer stored in
 * entries. Callers therefore read entries.models and entries.bounding_boxes, not the fields of the
 * object they constructed. The nested classes mirror the JSON nesting, and their no-argument
 * constructors supply defaults for keys the JSON omits. The copy constructors duplicate an Entry,
 * creating fresh instances of some nested objects and sharing others.
 */
package com.zaldevan.decocraft.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;

public class JsonContainer
{
    public Entry[] models;
    public Entry[] bounding_boxes;

    /**
     * transient makes Gson skip this field, so it only ever holds the result that a constructor
     * assigns.
     */
    public transient JsonContainer entries;

    public JsonContainer(String path)
    {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        // try-with-resources closes the file, and a missing or unreadable file surfaces as an
        // UncheckedIOException, so callers need no checked-exception handling.
        try (FileReader reader = new FileReader(path))
        {
            entries = gson.fromJson(reader, JsonContainer.class);
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public JsonContainer(InputStream stream)
    {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        entries = gson.fromJson(new InputStreamReader(stream), JsonContainer.class);
    }

    public static class Entry
    {
        public String name;
        public String model;
        public String material;
        public String decoref;
        public String shape;
        public String type;

        public Script script;

        public FlipBook flipbook;

        public float scale;
        public boolean hidden;

        public String tabs;
        public boolean transparency;
        public boolean passable;

        public boolean above_water;
        public boolean culling;
        public String default_animation;

        public float[] crafting_color;

        public int lighting;

        /**
         * Gson calls this constructor before it fills in fields, so every key the JSON omits keeps
         * the value set here, and script and flipbook start out non-null.
         */
        public Entry()
        {
            script = new Script();
            flipbook = new FlipBook();
            culling = true;
            default_animation = "idle";
            crafting_color = new float[]{-1f, -1f, -1f};
            lighting = 0;
        }

        /**
         * Copies the fields one by one. crafting_color, script and flipbook get fresh objects. A
         * null in the source is replaced by the same defaults the no-argument constructor uses, so
         * none of those three is null in the copy.
         */
        public Entry(Entry o)
        {
            this.name = o.name;
            this.model = o.model;
            this.material = o.material;
            this.decoref = o.decoref;
            this.shape = o.shape;
            this.type = o.type;

            this.scale = o.scale;
            this.hidden = o.hidden;
            this.tabs = o.tabs;
            this.transparency = o.transparency;
            this.passable = o.passable;
            this.above_water = o.above_water;
            this.culling = o.culling;
            this.default_animation = o.default_animation;
            this.crafting_color = o.crafting_color != null ? o.crafting_color.clone() : new float[]{-1f, -1f, -1f};
            this.lighting = o.lighting;

            this.script = o.script != null ? new Script(o.script) : new Script();
            this.flipbook = o.flipbook != null ? new FlipBook(o.flipbook) : new FlipBook();
        }
    }

    public static class Script
    {
        public Action on_use;
        public Action shift_on_use;
        public Action added;
        public Action removed;
        public Action trigger;
        public Action animation_start;
        public Action animation_end;

        public Action tool_modelswitch;

        public int counter;
        public int light;

        public HashMap<String, Particle> particles;

        public Script()
        {
            counter = -1;
            light = 0;
        }

        /**
         * Each non-null Action is copied into a new Action and each null one stays null; counter
         * and light are copied by value.
         */
        public Script(Script o)
        {
            this.on_use = o.on_use != null ? new Action(o.on_use) : null;
            this.shift_on_use = o.shift_on_use != null ? new Action(o.shift_on_use) : null;
            this.added = o.added != null ? new Action(o.added) : null;
            this.removed = o.removed != null ? new Action(o.removed) : null;
            this.trigger = o.trigger != null ? new Action(o.trigger) : null;
            this.animation_start = o.animation_start != null ? new Action(o.animation_start) : null;
            this.animation_end = o.animation_end != null ? new Action(o.animation_end) : null;

            this.tool_modelswitch = o.tool_modelswitch != null ? new Action(o.tool_modelswitch) : null;

            this.counter = o.counter;
            this.light = o.light;

            // The particles map is shared with the source, so adding or removing a particle
            // through either Script changes both.
            this.particles = o.particles;
        }

    }

    public static class Action
    {
        public String link;
        public String sound;
        public List<Animation> animations;

        public int[] storage;

        public Action()
        {
        }

        /**
         * link and sound are immutable strings, but the copy shares the source's animations list
         * and storage array, so changes to their contents show through both Actions.
         */
        public Action(Action o)
        {
            this.link = o.link;
            this.sound = o.sound;
            this.animations = o.animations;

            this.storage = o.storage;
        }
    }

    public static class Animation
    {
        public String to;
        public String from;

        public Animation()
        {
        }

        public Animation(Animation o)
        {
            this.to = o.to;
            this.from = o.from;
        }
    }

    public static class Particle
    {
        public String name;

        public float vx;
        public float vy;
        public float vz;

        public int delay;
        public float size;

        /**
         * Gson runs this before filling fields, so a particle that leaves out size, velocity or
         * delay in the JSON gets size 1 and zero for the rest.
         */
        public Particle(){
            vx = 0f;
            vy = 0f;
            vz = 0f;

            delay = 0;
            size = 1f;
        }

        public Particle(Particle o)
        {
            this.name = o.name;

            this.vx = o.vx;
            this.vy = o.vy;
            this.vz = o.vz;

            this.delay = o.delay;
            this.size = o.size;
        }
    }

    public static class FlipBook
    {
        public int frametime;
        public int images;

        /**
         * These defaults also apply to an Entry copied from one whose flipbook was null.
         */
        public FlipBook(){
            frametime = -1;
            images = 1;
        }

        public FlipBook(FlipBook o)
        {
            this.frametime = o.frametime;
            this.images = o.images;
        }
    }

}
