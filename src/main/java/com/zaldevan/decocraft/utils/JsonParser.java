/*
 * Loads mod data from classpath resources: a JSON array of strings, a JsonContainer, or a BBModel.
 * Each method opens the resource through the class loader and turns a missing resource or a failed
 * read into a DecoException that names the location.
 */
package com.zaldevan.decocraft.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldevan.DecoException;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonParser {
    public static String[] parseFiles(String location) {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        try {
            InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);
            // A missing resource skips the parse and falls through to the exception below.
            if(stream != null){
                try (InputStreamReader reader = new InputStreamReader(stream)) {
                    return gson.fromJson(reader, String[].class);
                }
            }
        } catch (IOException e) {
            // An I/O error is only printed here; control then reaches the same DecoException as a
            // missing resource.
            e.printStackTrace();
        }
        throw new DecoException("Could not find or parse: "+location);
    }

    public static JsonContainer parseDecocraft(String location){
        JsonContainer models = null;
        try {
            InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);

            if(stream != null){
                // Only the container's entries field is kept and returned.
                models = (new JsonContainer(stream)).entries;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DecoException("Error! Problem reading "+location);
        }

        // Reached when the resource is missing or the container's entries field is null.
        if(models == null){
            throw new DecoException("Error! The number of models is null for: "+location);
        }

        return models;
    }

    public static BBModel parseModel(String location) {
        BBModel model = null;
        try {
            InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);

            if (stream != null) {
                BBModelLoader loader = new BBModelLoader();
                model = loader.loadModel(stream);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DecoException("Error finding the bbmodel: "+location);
        }

        // A missing resource leaves model null, as does a loader that returns null.
        if(model == null){
            throw new DecoException("Error loading BBModel from: "+location);
        }

        return model;
    }
}
