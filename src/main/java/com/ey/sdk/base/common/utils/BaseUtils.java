/*
 * Copies a JSON object with its top-level keys lowercased.
 */
package com.ey.sdk.base.common.utils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUtils {

    public static JSONObject toLowerKeyJson(JSONObject json) {
        JSONObject lower = new JSONObject();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Locale.ROOT gives the same result under any device locale. Nested objects keep
                // their own keys, and when two keys differ only in case, the one iterated last
                // wins.
                lower.put(key.toLowerCase(Locale.ROOT), json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lower;
    }
}
