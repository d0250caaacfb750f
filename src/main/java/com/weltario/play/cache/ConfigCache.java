package com.weltario.play.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.weltario.play.utils.DatabaseHelper;

/**
 * The SDK's record store (SDKConfig, UserConfig, PayConfig, FacebookConfig): records are kept as
 * JSON by class name and id through {@link DatabaseHelper}. Each get returns a fresh copy;
 * changes last only once saved.
 */
public class ConfigCache {
    private static ConfigCache instance;
    private static final Gson GSON = new Gson();
    private final DatabaseHelper db;

    private ConfigCache(DatabaseHelper db) { this.db = db; }

    public static void init(Context context, DatabaseHelper helper) {
        instance = new ConfigCache(helper);
    }

    public static ConfigCache getInstance() { return instance; }

    public <T> Store<T> query(Class<T> type) { return new Store<>(type, db); }

    /** The records of one class. */
    public static class Store<T> {
        private final Class<T> type;
        private final DatabaseHelper db;

        Store(Class<T> type, DatabaseHelper db) {
            this.type = type;
            this.db = db;
        }

        /** The record with this id, or null. */
        public T get(String id) {
            String json = db.load(type.getName(), id);
            return json == null ? null : GSON.fromJson(json, type);
        }

        /** Saves the record under the value of its {@code id} field. */
        public void save(T record) {
            JsonElement tree = GSON.toJsonTree(record);
            JsonElement id = tree.getAsJsonObject().get("id");
            db.store(type.getName(), id == null ? null : id.getAsString(), tree.toString());
        }
    }
}
