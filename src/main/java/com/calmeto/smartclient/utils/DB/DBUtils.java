/*
 * Reads and writes rows of the name/version table through static calls, each of which opens the
 * database via getDatabase and returns quietly (void, false or null) when the context is null.
 */
package com.calmeto.smartclient.utils.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DBUtils {
    /**
     * Always adds a new row, even when the name already exists, so one name can end up with
     * several versions.
     */
    public static void insertPro(Context context, String pro, String ver) {
        SQLiteDatabase db = getDatabase(context);
        if (db == null) return;

        ContentValues values = new ContentValues();

        values.put(DBHelper.NAME, pro);
        values.put(DBHelper.VERSION, ver);

        db.insert(DBHelper.TABLE_NAME, null, values);
    }

    /**
     * The result is false only when the context or database is missing or the update threw; an
     * update that matched no rows returns 0 and still yields true.
     */
    public static boolean updatePro(Context context, String proName, String ver) {
        if (context == null) return false;
        SQLiteDatabase db = getDatabase(context);
        if (db == null) return false;

        int n = -1;
        ContentValues values = new ContentValues();

        values.put(DBHelper.VERSION, ver);
        values.put(DBHelper.NAME, proName);

        try {
            // With both values present, only rows already holding exactly this name and version
            // match; otherwise the non-empty one alone picks the rows.
            if (!TextUtils.isEmpty(proName) && !TextUtils.isEmpty(ver)) {
                n = db.update(DBHelper.TABLE_NAME, values,
                        DBHelper.NAME + " = ? AND " + DBHelper.VERSION + " = ?", new String[]{proName, ver});
            } else {
                boolean isNameValued = !TextUtils.isEmpty(proName);
                n = db.update(DBHelper.TABLE_NAME, values,
                        isNameValued ? DBHelper.NAME + " = ?" : DBHelper.VERSION + " = ?",
                        new String[]{isNameValued ? proName : ver});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return n != -1;
    }

    public static boolean deletePro(Context context, String proName) {
        if (context == null) return false;

        SQLiteDatabase db = getDatabase(context);
        if (db == null) return false;

        int n = db.delete(DBHelper.TABLE_NAME, DBHelper.NAME + " = ?",
                new String[]{proName});

        return n != -1;
    }

    /**
     * Returns null for a null context, an empty name or no match; with several rows for the name,
     * the loop keeps the version from the last row the cursor yields.
     */
    public static String queryPro(Context context, String proName) {
        if (context == null || TextUtils.isEmpty(proName)) return null;

        SQLiteDatabase db = getDatabase(context);
        if (db == null) return null;

        Cursor cursor = db.query(DBHelper.TABLE_NAME, new String[]{DBHelper.VERSION},
                DBHelper.NAME + " = ?", new String[]{proName},
                null, null, null);

        String version = null;
        int versionIndex = cursor.getColumnIndex(DBHelper.VERSION);
        while (cursor.moveToNext()) {
            version = cursor.getString(versionIndex);
        }
        cursor.close();

        return version;
    }

    private static SQLiteDatabase getDatabase(Context context) {
        if (context == null) return null;

        return new DBHelper(context).getWritableDatabase();
    }
}
