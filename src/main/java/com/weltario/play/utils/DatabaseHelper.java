package com.weltario.play.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's SQLite store: one table of JSON records keyed by type (class name) and id. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "records";

    public DatabaseHelper(Context context) {
        super(context, "nuts_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, id TEXT NOT NULL, json TEXT, PRIMARY KEY (type, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The JSON stored under type and id, or null. */
    public String load(String type, String id) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"json"}, "type = ? AND id = ?",
                new String[]{type, id}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Inserts or replaces the record type/id. */
    public void store(String type, String id, String json) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("id", id);
        v.put("json", json);
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
