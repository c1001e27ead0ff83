/*
 * Keeps each DroidConfig as one row of a SQLite table, with its int and float arrays stored as the
 * text Arrays.toString gives and parsed back by numbers. save inserts a row and returns its id,
 * and rename and delete address a row by that id. loadAll rebuilds every config, ordered by name
 * without regard to case. Columns are read by position, so the column order of onCreate and the
 * indexes used in loadAll must stay in step.
 */
package com.google.android.apps.androidify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The saved droids, one row each; the lists of a DroidConfig are kept as text.
 */
public class DroidDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "droids";

    public DroidDatabase(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number would leave an existing
        // table as it is.
        super(context, "droids.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // loadAll reads these columns by index, 0 for _id through 5 for scales, so the order here
        // matters.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, items TEXT, colors TEXT, accessories TEXT, scales TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long save(DroidConfig droid) {
        ContentValues values = new ContentValues();
        values.put("name", droid.name);
        values.put("items", Arrays.toString(droid.items));
        values.put("colors", Arrays.toString(droid.colors));
        // Accessories are kept as their index list, e.g. "[0, 2]", and loadAll adds each index
        // back in that order.
        values.put("accessories", Arrays.toString(droid.accessories.getIndexArray()));
        values.put("scales", Arrays.toString(droid.scales));
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public void rename(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An id that matches no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
    }

    public void delete(long id) {
        getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
    }

    /**
     * Every saved droid, sorted by name.
     */
    public ArrayList<DroidConfig> loadAll() {
        ArrayList<DroidConfig> droids = new ArrayList<DroidConfig>();
        // A null column list returns every column in table order; the sort ignores case, so "amy"
        // comes before "Zed".
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null,
                "name COLLATE NOCASE");
        while (c.moveToNext()) {
            DroidConfig droid = new DroidConfig();
            droid.id = c.getLong(0);
            droid.name = c.getString(1);
            // Entries are written over the config's defaults index by index: a shorter stored list
            // leaves the rest untouched, and it must not be longer than the config's array.
            float[] items = numbers(c.getString(2));
            for (int i = 0; i < items.length; i++) {
                droid.items[i] = (int) items[i];
            }
            float[] colors = numbers(c.getString(3));
            for (int i = 0; i < colors.length; i++) {
                droid.colors[i] = (int) colors[i];
            }
            for (float accessory : numbers(c.getString(4))) {
                droid.accessories.add((int) accessory);
            }
            // Scales replace the array outright, so its length is the stored list's length.
            droid.scales = numbers(c.getString(5));
            droids.add(droid);
        }
        c.close();
        return droids;
    }

    // Reads back a list written by Arrays.toString, e.g. "[1, 0.5]".
    private static float[] numbers(String list) {
        // Strips the brackets; "[]" leaves an empty string, which gives an empty array.
        String inner = list.substring(1, list.length() - 1).trim();
        if (inner.length() == 0) {
            return new float[0];
        }
        // Arrays.toString separates entries with a comma and a space; an int such as "3" parses as
        // 3.0 and casts back to 3.
        String[] parts = inner.split(", ");
        float[] numbers = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Float.parseFloat(parts[i]);
        }
        return numbers;
    }
}
