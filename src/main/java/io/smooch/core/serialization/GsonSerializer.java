/*
 * Converts objects to and from JSON with a plain Gson instance that has no exclusion strategy.
 */
package io.smooch.core.serialization;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.smooch.core.persistence.Serializer;

public class GsonSerializer implements Serializer {
    private final Gson gson = new GsonBuilder().create();

    @Override
    public <T> T deserialize(String data, Class<T> clazz) {
        // Null input and any parse error both return null. The error is only logged at debug
        // level.
        if (data == null) return null;
        try {
            return gson.fromJson(data, clazz);
        } catch (Exception e) {
            Log.d("LocalGsonSerializer", String.format("Unable to deserialize data: %s", data), e);
            return null;
        }
    }

    @Override
    public String serialize(Object obj) {
        // Null serializes to an empty string rather than Gson's "null".
        if (obj == null) return "";
        return gson.toJson(obj);
    }

}
