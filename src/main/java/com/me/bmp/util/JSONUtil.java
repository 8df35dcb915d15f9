/*
 * Small helpers over org.json values: null-tolerant conversions between maps, lists and JSON, and
 * in-place renaming or removal of keys in one object or in each object of an array. The key
 * helpers are static, and the list conversions are reached through the shared instance. Each
 * helper treats a null input as empty or does nothing with it.
 */
package com.me.bmp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    private static final JSONUtil INSTANCE = new JSONUtil();

    public static JSONUtil getInstance() {
        return INSTANCE;
    }

    public static JSONObject mapToJSON(Map map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /**
     * Moves the value of "from" to "to"; nothing happens when "from" is absent.
     */
    public static void renameKey(JSONObject json, String from, String to) {
        if (json != null && json.has(from)) {
            // remove returns the old value, and put stores it under the new key, overwriting any
            // value already there; renaming "a" to "b" in {a:1,b:2} gives {b:1}.
            json.put(to, json.remove(from));
        }
    }

    public static void renameKeyInJSONArray(JSONArray array, String from, String to) {
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object gives null from optJSONObject, and renameKey skips
            // it.
            renameKey(array.optJSONObject(i), from, to);
        }
    }

    public static void removeKeyFromJSONArray(JSONArray array, String key) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                json.remove(key);
            }
        }
    }

    public List convertJSONArrayTOList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    public List convertLongJSONArrayTOList(JSONArray array) {
        List<Long> list = new ArrayList<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // getLong throws when an element cannot be read as a number, so no partial list is
            // returned.
            list.add(array.getLong(i));
        }
        return list;
    }

    public JSONArray convertListToJSONArray(List list) {
        return list == null ? new JSONArray() : new JSONArray(list);
    }
}
