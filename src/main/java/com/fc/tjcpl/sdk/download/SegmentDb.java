/*
 * Stores one row per segment, keyed by the download url and the segment id. saveSegments writes a
 * whole list in one transaction. updateProgress and updatePath then change one column of one row,
 * getSegments reads a url's rows back in id order, and deleteSegments drops them all. Each public
 * method is synchronized on the helper, so calls from different threads run one at a time.
 */
package com.fc.tjcpl.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The segments of every download, kept so that a download resumes after a restart. */
public final class SegmentDb extends SQLiteOpenHelper {
    private static final String TABLE = "segments";

    SegmentDb(Context context) {
        // Version 1 with an empty onUpgrade: raising the version alone leaves the existing table
        // as it is.
        super(context, "tj_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // end is quoted because END is an SQL keyword; the same quoting appears in the query and
        // in saveSegments.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, id INTEGER NOT NULL, start INTEGER,"
                + " \"end\" INTEGER, downloaded INTEGER, path TEXT, PRIMARY KEY (url, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<DownloadSegment> getSegments(String url) {
        List<DownloadSegment> segments = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, start, \"end\", downloaded, url, path FROM "
                + TABLE + " WHERE url = ? ORDER BY id", new String[]{String.valueOf(url)})) {
            while (cursor.moveToNext()) {
                segments.add(new DownloadSegment(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getString(4), cursor.getString(5)));
            }
        }
        return segments;
    }

    public synchronized void saveSegments(List<DownloadSegment> segments) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DownloadSegment segment : segments) {
                ContentValues values = new ContentValues();
                values.put("url", segment.url);
                values.put("id", segment.id);
                values.put("start", segment.start);
                values.put("\"end\"", segment.end);
                values.put("downloaded", segment.downloaded);
                values.put("path", segment.path);
                // A row with the same url and id is replaced, so saving a list again overwrites
                // the earlier rows instead of failing.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If any insert throws, the transaction ends without being marked successful and none
            // of the list's rows are kept.
            db.endTransaction();
        }
    }

    public synchronized void updateProgress(long segmentId, long downloaded, String url) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        update(values, segmentId, url);
    }

    public synchronized void updatePath(long segmentId, String path, String url) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        update(values, segmentId, url);
    }

    public synchronized void deleteSegments(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{String.valueOf(url)});
    }

    private void update(ContentValues values, long segmentId, String url) {
        // Matches both url and id; when no row matches, nothing changes. This method is private,
        // and its callers already hold the helper's lock.
        getWritableDatabase().update(TABLE, values, "url = ? AND id = ?",
                new String[]{String.valueOf(url), String.valueOf(segmentId)});
    }
}
