package com.galverix.lightring.notification.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the settings rows (ID, MODULE, KEY, VALUE) that ProviderUtils reads and writes in one
 * SQLite table. A MODULE+KEY pair has at most one row: inserting a pair that exists replaces its
 * VALUE.
 */
public class LightRingNotificationProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse(
            "content://com.galverix.lightring.notification.provider/settings");

    private static final String DATABASE_NAME = "lightring_notification.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "SETTINGS";

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Projection, selection, arguments and order go to SQLite unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The UNIQUE(MODULE, KEY) constraint makes REPLACE drop the old row of the pair, so only the
     * new VALUE remains. Returns null when the row could not be written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(TABLE_NAME, values, selection, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "MODULE TEXT, "
                    + "KEY TEXT, "
                    + "VALUE TEXT, "
                    + "UNIQUE(MODULE, KEY))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists, so there is nothing to migrate.
        }
    }
}
