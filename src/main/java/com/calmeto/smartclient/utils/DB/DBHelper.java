/*
 * Opens the app's SQLite file and, on first creation, builds one table of text name/version pairs
 * keyed by an autoincrementing _id; the one-argument constructor fixes the file name and schema
 * version that DBUtils relies on.
 */
package com.calmeto.smartclient.utils.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "eb_datebase.db";
    public static final String TABLE_NAME = "protocol_list";
    public static final String NAME = "name";
    public static final String VERSION = "version";
    public static final int DB_VERSION = 1;

    public DBHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public DBHelper(Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, " +
                    NAME + " varchar, " +
                    VERSION + " varchar)";
        db.execSQL(sql);
    }

    /**
     * Left empty, so raising DB_VERSION opens the file with the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
