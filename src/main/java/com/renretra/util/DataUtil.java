/*
 * Converts between JSON, bytes and sets, and checks whether a string is a URL, for the data the
 * SDK sends and stores.
 */
package com.renretra.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * Conversions of the data the SDK sends and stores
 */
public final class DataUtil {

    /**
     * @return one object with the keys of every part, a later part winning
     */
    public static JSONObject merge(JSONObject... parts) throws JSONException {
        // Keys are copied part by part in argument order: merging {a:1,b:2} and then {b:3} gives
        // {a:1,b:3}.
        JSONObject merged = new JSONObject();
        for (JSONObject part : parts) {
            for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, part.get(key));
            }
        }
        return merged;
    }

    public static Set<String> jsonArrayToSet(JSONArray array) {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            // optString never throws on an index; duplicate strings collapse, so ["x","x"] gives a
            // set of one element.
            set.add(array.optString(i));
        }
        return set;
    }

    public static byte[] json2ByteArr(JSONObject object) {
        // Returns the UTF-8 bytes of the compact JSON text, the form the tasks encrypt before
        // posting.
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return whether the text is an http or https address
     */
    public static boolean isUrl(String text) {
        // HttpUrl.parse returns null for text that isn't a well-formed http or https URL; null
        // text gives false before the parse.
        return text != null && HttpUrl.parse(text) != null;
    }
}
