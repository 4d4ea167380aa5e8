package com.hk1949.baselib.dataparse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * JSON text to objects and back, over Gson.
 */
public class DataParser {
    private final Gson gson = new Gson();

    /**
     * The value under key of a JSON object; as String, an object or array comes back as its JSON
     * text. null when the key is missing or the text is not a JSON object.
     */
    public <T> T getValue(String json, String key, Class<T> clazz) {
        try {
            JsonElement e = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (clazz == String.class && e != null && !e.isJsonPrimitive() && !e.isJsonNull()) {
                return clazz.cast(e.toString());
            }
            return gson.fromJson(e, clazz);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T parseObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toDataStr(Object object) {
        return gson.toJson(object);
    }
}
