package com.ixdevio.sync.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Content provider over one SQLite store. getType(uri) names the table, or a join clause, that a
 * URI stands for; query, insert, bulkInsert, update and delete run against it. Queries honour the
 * URI parameters "groupBy" and "limit". Writes notify the URI and getRelatedUris(uri).
 */
public abstract class SyncProvider extends ContentProvider {

    /**
     * URIs to notify besides the written one.
     */
    protected abstract ArrayList<Uri> getRelatedUris(Uri uri);

    protected abstract SQLiteDatabase getWritableDb();

    protected abstract SQLiteDatabase getReadableDb();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Absent "groupBy" or "limit" parameters come back null, meaning no grouping and no limit;
        // the having clause is always null.
        Cursor cursor = getReadableDb().query(getType(uri), projection, selection, selectionArgs,
                uri.getQueryParameter("groupBy"), null, sortOrder, uri.getQueryParameter("limit"));
        // A loader over this cursor requeries when notifyChange reaches this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getWritableDb().insert(getType(uri), null, values);
        notifyChange(uri);
        // The appended id is the new row id, or -1 when SQLite rejects the row.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Inserts all rows in one transaction and returns how many were inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getWritableDb();
        String table = getType(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                // A rejected row returns -1 and is skipped, so the count can be below
                // values.length.
                if (db.insert(table, null, row) >= 0) {
                    count++;
                }
            }
            // Only this call commits; an exception on any row rolls back the rows already inserted
            // and skips the notification below.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification covers the whole batch, even when nothing was inserted.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getWritableDb().update(getType(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getWritableDb().delete(getType(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * A null observer argument excludes no observer from the notification.
     */
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        for (Uri related : getRelatedUris(uri)) {
            resolver.notifyChange(related, null);
        }
    }
}
