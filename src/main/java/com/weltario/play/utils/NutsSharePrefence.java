/*
 * Reads and writes values in the private preferences file "nuts_sdk". A missing string comes back
 * as "" and a missing int as 0, so callers never see null. getInfo and saveInfo store a list of
 * string maps as one Gson JSON string. Writes use apply, so they return before the data reaches
 * disk.
 */
package com.weltario.play.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NutsSharePrefence {
    static final String FILE = "nuts_sdk";
    private final SharedPreferences prefs;

    public NutsSharePrefence(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String loadString(String key) {
        return prefs.getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int loadInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The list saved under key as JSON; a new empty list when none. */
    public static List<Map<String, String>> getInfo(Context context, String key) {
        String json = new NutsSharePrefence(context).loadString(key);
        // An empty string means nothing was saved. Gson returns null for the stored text "null",
        // which is what saveInfo writes for a null list; the next line turns that into an empty
        // list.
        List<Map<String, String>> list = json.isEmpty() ? null
                : new Gson().<List<Map<String, String>>>fromJson(json, new TypeToken<ArrayList<Map<String, String>>>() {}.getType());
        return list != null ? list : new ArrayList<Map<String, String>>();
    }

    public static void saveInfo(Context context, String key, List<Map<String, String>> list) {
        new NutsSharePrefence(context).saveString(key, new Gson().toJson(list));
    }
}
