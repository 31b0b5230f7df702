// Stand-in for Minecraft 1.21.1: JSON member readers.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    public static float getAsFloat(JsonObject json, String member) {
        JsonElement e = json.get(member);
        // A value of the wrong type also gets the Missing message here; the game instead says it
        // expected a Float.
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a Float");
        }
        return e.getAsFloat();
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        JsonElement e = json.get(member);
        if (e == null) {
            return fallback;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Boolean");
        }
        return e.getAsBoolean();
    }

    public static String getAsString(JsonObject json, String member, String fallback) {
        JsonElement e = json.get(member);
        if (e == null) {
            return fallback;
        }
        if (!e.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + member + " to be a string");
        }
        return e.getAsString();
    }
}
