/*
 * SQLite store for drawer menus. onCreate makes one table of name, type and URL rows keyed by an
 * autoincrement id. Writers clear and bulk-insert by table name, and getAllMenu reads rows back
 * ordered by id, which keeps insertion order.
 */
package com.garderen.labs.databases.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garderen.labs.models.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the config's drawer menus in table "menu", in the order the config lists them.
 */
public class DbNavigation extends SQLiteOpenHelper {

    public DbNavigation(Context context) {
        // Version 1 of navigation.db; the null factory means the default cursor.
        super(context, "navigation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id serves as the ordering key that getAllMenu sorts by.
        db.execSQL("CREATE TABLE menu (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void truncateTableMenu(String table) {
        // Deletes every row without resetting the AUTOINCREMENT counter, so new ids keep rising
        // and order is still insertion order.
        getWritableDatabase().delete(table, null, null);
    }

    public void addListCategory(List<Navigation> list, String table) {
        SQLiteDatabase db = getWritableDatabase();
        // A failed row insert returns -1 without throwing, so that row is skipped while the rest
        // still commit; only an exception skips setTransactionSuccessful and rolls the batch back.
        db.beginTransaction();
        try {
            for (Navigation navigation : list) {
                ContentValues values = new ContentValues();
                values.put("name", navigation.name);
                values.put("type", navigation.type);
                values.put("url", navigation.url);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Navigation> getAllMenu(String table) {
        List<Navigation> list = new ArrayList<>();
        // Column indexes 0 to 2 follow this projection's order; try-with-resources closes the
        // cursor even if reading fails, and an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"name", "type", "url"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                Navigation navigation = new Navigation();
                navigation.name = cursor.getString(0);
                navigation.type = cursor.getString(1);
                navigation.url = cursor.getString(2);
                list.add(navigation);
            }
        }
        return list;
    }

}
