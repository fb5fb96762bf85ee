/*
 * Stores search history strings in a local SQLite table. Each row holds the text, a type that
 * separates the history groups, and an insert timestamp. Inserting a duplicate text in the same
 * type first removes the old row, so each text appears once per type and the most recent use comes
 * first in getAll. deleteAll clears one type only.
 */
package com.b2b.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录(type: 1 添加商品, 2 商品管理, 3及以上 订单)
 */
public class GoodsSearchHisDAO {
    private static final String DB_NAME = "b2b.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_history";

    private DBHelper mHelper;

    public GoodsSearchHisDAO(Context context) {
        mHelper = new DBHelper(context);
    }

    /** 查询某一类的全部记录,最新的在前 */
    public List<String> getAll(int type) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Newest first by time. Rows inserted in the same millisecond fall back to id order, and
        // the later autoincrement id wins.
        Cursor cursor = db.rawQuery("select text from " + TABLE + " where type = ? order by time desc, id desc",
                new String[]{String.valueOf(type)});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** 插入一条记录,已有相同记录时先删除,使其排到最前 */
    public void insert(String text, int type) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Deleting before inserting keeps text and type unique. For example, searching "tea" twice
        // leaves one "tea" row, carrying the newer time.
        db.delete(TABLE, "text = ? and type = ?", new String[]{text, String.valueOf(type)});
        ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    /** 清空某一类的记录 */
    public void deleteAll(int type) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Only the given type is cleared; the other history groups stay.
        db.delete(TABLE, "type = ?", new String[]{String.valueOf(type)});
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // The version is 1, so SQLiteOpenHelper calls onCreate once and never calls onUpgrade
            // until the version is raised.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE
                    + " (id integer primary key autoincrement, text varchar(100), type integer, time integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
