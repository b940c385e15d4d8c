/*
 * A lazily created singleton wraps a SQLiteOpenHelper over history.db. Each read and write asks
 * the helper for a database, so the file and table are created on the first call after initDbHelp.
 * query is the single read path: it maps each cursor row to a HistoryBean in column order, and
 * searchAll and searchByID only choose the selection.
 */
package com.alvenor.mlwaterimg.Bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * History rows in SQLite. historyID is unique: adding a row with an existing historyID replaces
 * it. initDbHelp must run first (MyApp.startInit does it).
 */
public class HistoryBeanSqlUtil {

    private static final String TABLE = "history";
    private static HistoryBeanSqlUtil sInstance;
    private SQLiteOpenHelper mHelper;

    /**
     * The lock keeps two concurrent first calls from creating two instances.
     */
    public static synchronized HistoryBeanSqlUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HistoryBeanSqlUtil();
        }
        return sInstance;
    }

    public void initDbHelp(Context context) {
        // A repeated call closes the old helper before replacing it. The application context keeps
        // the helper from holding an Activity.
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on historyID is what CONFLICT_REPLACE in add acts on.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, historyID TEXT UNIQUE,"
                        + " type TEXT, imgPathSrc TEXT, imgPathDes TEXT, remark TEXT, time TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void add(HistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("historyID", bean.getHistoryID());
        values.put("type", bean.getType());
        values.put("imgPathSrc", bean.getImgPathSrc());
        values.put("imgPathDes", bean.getImgPathDes());
        values.put("remark", bean.getRemark());
        values.put("time", bean.getTime());
        // REPLACE deletes the row with the same historyID and inserts a new one with a new _id, so
        // a replaced row moves to the end of searchAll's order. mHelper is null before initDbHelp,
        // so a call then throws NullPointerException.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every row, oldest first.
     */
    public List<HistoryBean> searchAll() {
        return query(null, null);
    }

    /**
     * The row with this historyID, or null when there is none.
     */
    public HistoryBean searchByID(String historyID) {
        List<HistoryBean> list = query("historyID = ?", new String[]{historyID});
        // historyID is unique, so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    public void delByID(String historyID) {
        // Deleting a historyID that is absent removes nothing and does not throw.
        mHelper.getWritableDatabase().delete(TABLE, "historyID = ?", new String[]{historyID});
    }

    private List<HistoryBean> query(String selection, String[] args) {
        List<HistoryBean> list = new ArrayList<>();
        // The order of this column array fixes the indexes 0 to 6 read below; adding a column
        // means updating both.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "historyID", "type", "imgPathSrc", "imgPathDes", "remark", "time"},
                selection, args, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(new HistoryBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        } finally {
            // Closing in finally frees the cursor even when mapping a row throws.
            cursor.close();
        }
        return list;
    }
}
