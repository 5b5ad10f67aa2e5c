/*
 * Turns a server error body into an ordered field-to-message map and offers quick reads from JSON.
 * parseErrors accepts an array of objects with field and message, or an object whose values are
 * strings or arrays, and returns null for null, malformed or scalar input. getFirstValue builds on
 * parseErrors and falls back to the raw text. optStringField reads one key from a JSON object.
 */
package com.solsano.mlyx.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析服务器返回的错误信息：[{"field":..,"message":..}] 或 {"field":"message"}
 */
public class JsonUtils {

    public static Map<String, String> parseErrors(String json) {
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            // LinkedHashMap keeps the server's order, so getFirstValue returns the first error as
            // sent.
            Map<String, String> errors = new LinkedHashMap<>();
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        // Non-object items are skipped. An item without field is keyed by its
                        // index, so [{"message":"m"}] gives {"0":"m"}. A repeated field overwrites
                        // the earlier message but keeps its first position.
                        errors.put(item.optString("field", String.valueOf(i)), item.optString("message"));
                    }
                }
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray messages = object.optJSONArray(key);
                    // For an array value only the first element is kept, so
                    // {"phone":["bad","short"]} gives phone to "bad"; any other value is read as a
                    // string.
                    errors.put(key, messages != null ? messages.optString(0) : object.optString(key));
                }
            } else {
                // A bare string or number is not an error body, so the caller gets null instead of
                // an empty map.
                return null;
            }
            return errors;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getFirstValue(String json) {
        Map<String, String> errors = parseErrors(json);
        if (errors != null && !errors.isEmpty()) {
            return errors.values().iterator().next();
        }
        // With no parsable errors, the raw text comes back unchanged, including null for null
        // input.
        return json;
    }

    public static String optStringField(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            // Parse failures give an empty string, the same result optString gives for a missing
            // key.
            return "";
        }
    }
}
