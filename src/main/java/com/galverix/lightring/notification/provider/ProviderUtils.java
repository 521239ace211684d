/*
 * Reads and writes string key-value rows in the app's content provider, with every row tagged by
 * the MODULE column so these calls only touch rows for the current module. setPreference inserts a
 * row and deleteKey removes the rows matching both module and key. The two getters query with the
 * same module filter and copy the KEY and VALUE columns out of the cursor. deleteKey swallows
 * errors, while the getters log them and fall back to a partial map or the default; both getters
 * close their cursor in a finally block.
 */
package com.galverix.lightring.notification.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.lightring.notification.utils.LogUtils;

import java.util.HashMap;

public class ProviderUtils {
    /**
     * Public and non-final, so reassigning it changes which rows all later reads, writes and
     * deletes see.
     */
    public static String MODULE = "LIGHTRING";

    public static void setPreference(Context ctx, String key, String value) {
        ContentValues newValues = new ContentValues();
        newValues.put("KEY", key);
        newValues.put("MODULE", MODULE);
        newValues.put("VALUE", value);
        // Only insert is used here, so whether a repeated key replaces an existing row or adds a
        // second one depends on the provider.
        ctx.getContentResolver().insert(LightRingNotificationProvider.CONTENT_URI, newValues);
    }

    public static void deleteKey(Context ctx, String key) {
        try {
            String[] mSelectionArgs = {
                    MODULE,
                    key};
            // Defines selection criteria for the rows you want to delete
            String mSelectionClause = "MODULE = ? AND KEY = ?";
            ctx.getContentResolver().delete(
                    LightRingNotificationProvider.CONTENT_URI,
                    mSelectionClause,
                    mSelectionArgs
            );
        } catch (Exception ex) {

        }
    }

    public static HashMap<String, String> getAllPreferences(Context ctx) {
        HashMap<String, String> result = new HashMap<String, String>();
        Cursor mCursor = null;
        try {
            String[] mSelectionArgs = {
                    MODULE};
            // Defines selection criteria for the rows of this module
            String mSelectionClause = "MODULE = ?";
            // The columns to return for each row
            String[] mProjection =
                    {
                            "ID",
                            "KEY",
                            "VALUE"
                    };
            // Does a query against the table and returns a Cursor object
            mCursor = ctx.getContentResolver().query(
                    LightRingNotificationProvider.CONTENT_URI,
                    mProjection,
                    mSelectionClause,
                    mSelectionArgs,
                    null,
                    null
            );
            // A null cursor makes this return null rather than an empty map, so callers must
            // handle both null and empty.
            if (mCursor == null) {
                return null;
            }
            if (mCursor.getCount() < 1) {
                return result;
            } else {
                // The cursor starts before the first row, so each pass moves forward first and
                // then reads, and the isLast check ends the loop after the final row. With rows
                // k1=a and k2=b, the first pass reads k1, and the second reads k2 and breaks,
                // giving {k1=a, k2=b}.
                while (!mCursor.isAfterLast()) {
                    try {
                        mCursor.moveToNext();
                        String value = mCursor.getString(mCursor
                                .getColumnIndex("VALUE"));
                        String key = mCursor.getString(mCursor
                                .getColumnIndex("KEY"));
                        // If two rows share a key, the later row's value wins.
                        result.put(key, value);
                        if (mCursor.isLast()) {
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure on one row stops the loop but keeps the rows already copied.
                        LogUtils.e("Error when fetch setting: " + ex.getMessage());
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Rows copied before an outer failure are still returned.
            LogUtils.e("Error when get all setting: " + ex.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    public static String getPreference(Context ctx, String key, String defValue) {
        String result = defValue;
        Cursor mCursor = null;
        try {
            String[] mSelectionArgs = {
                    MODULE,
                    key};
            // Defines selection criteria for the row of this key
            String mSelectionClause = "MODULE = ? AND KEY = ?";
            // The columns to return for each row
            String[] mProjection =
                    {
                            "ID",
                            "KEY",
                            "VALUE"
                    };
            // Does a query against the table and returns a Cursor object
            mCursor = ctx.getContentResolver().query(
                    LightRingNotificationProvider.CONTENT_URI,
                    mProjection,
                    mSelectionClause,
                    mSelectionArgs,
                    null,
                    null
            );
            if (mCursor == null) {
                return defValue;
            }
            if (mCursor.getCount() < 1) {
                return defValue;
            } else {
                // Rows are scanned until the first VALUE that is neither null nor empty; if there
                // is none, result keeps defValue. With one row whose value is null, the loop reads
                // it, skips it, and stops because that row is last, returning defValue.
                while (!mCursor.isLast()) {
                    mCursor.moveToNext();
                    String value = mCursor.getString(mCursor
                            .getColumnIndex("VALUE"));
                    if (value != null && !value.equals("")) {
                        result = value;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.e("Error when get setting: " + key + "= " + ex.getMessage());
            // Any exception while querying or reading returns defValue.
            result = defValue;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }
}
