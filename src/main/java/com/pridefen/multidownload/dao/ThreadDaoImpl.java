/*
 * Keeps each download thread's byte range and progress in SQLite, one row per url and thread id,
 * so an interrupted download can resume where it stopped. insert writes a range, replacing any row
 * with the same key. updateProgress then rewrites only the finished count as bytes arrive.
 * queryByUrl reads a file's ranges back in thread-id order, and deleteByUrl or clear drop them.
 * Every call goes through the helper's database, which creates the table on first use.
 */
package com.pridefen.multidownload.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridefen.multidownload.model.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * ThreadDao on SQLite: one row per url and thread id
 */
public final class ThreadDaoImpl extends SQLiteOpenHelper implements ThreadDao {

    /**
     * The table name that every statement below uses.
     */
    private static final String TABLE = "thread_info";

    public ThreadDaoImpl(Context context) {
        // The application context is passed on, so the helper never keeps an activity alive; this
        // is schema version 1 with no cursor factory.
        super(context.getApplicationContext(), "multidownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each (url, thread_id) pair unique, and insert's
        // replace-on-conflict depends on that.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, thread_id INTEGER NOT NULL,"
                + " start_pos INTEGER, end_pos INTEGER, finished INTEGER,"
                + " PRIMARY KEY (url, thread_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void insert(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("thread_id", info.id);
        values.put("start_pos", info.start);
        values.put("end_pos", info.end);
        values.put("finished", info.finished);
        // CONFLICT_REPLACE means inserting url "u" with thread 2 a second time replaces the old
        // row, resetting its range and progress, rather than failing or duplicating it.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteByUrl(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    @Override
    public void updateProgress(String url, int threadId, long finished) {
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        // Only the finished column changes, and start_pos and end_pos stay as inserted; when no
        // row matches the url and id, nothing is written.
        getWritableDatabase().update(TABLE, values, "url = ? AND thread_id = ?",
                new String[]{url, String.valueOf(threadId)});
    }

    @Override
    public List<ThreadInfo> queryByUrl(String url) {
        List<ThreadInfo> list = new ArrayList<>();
        // The columns are listed in this order, so cursor indexes 0 to 3 below are thread_id,
        // start_pos, end_pos and finished; a url with no rows gives an empty list.
        Cursor cursor = getWritableDatabase().query(TABLE,
                new String[]{"thread_id", "start_pos", "end_pos", "finished"},
                "url = ?", new String[]{url}, null, null, "thread_id");
        try {
            while (cursor.moveToNext()) {
                ThreadInfo info = new ThreadInfo(cursor.getInt(0), url, cursor.getLong(1), cursor.getLong(2));
                info.finished = cursor.getLong(3);
                list.add(info);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return list;
    }

    @Override
    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
