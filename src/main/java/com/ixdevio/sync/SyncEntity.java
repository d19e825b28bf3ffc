package com.ixdevio.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Defines a template for the mechanics behind entities and their persistence layer.
 */
abstract public class SyncEntity {

    /**
     * The content provider entry id.
     */
    private long rowId = -1L;

    /**
     * 1 if this entry is pending deletion.
     */
    protected int pendingDeletion = 0;

    /**
     * The date of this entity's last synchronisation.
     */
    protected long lastSync;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Queries the store for this entity.
     */
    public void load(ContentResolver res) {
        // Limits the query to one row because only the first row is read.
        query(res, getProjection(), getSelection(), getSelectionArgs(), getSortOrder(), "1");
    }

    public void query(ContentResolver res, String[] projection, String selection,
                      String[] selectionArgs, String orderBy, String limit) {

        Uri uri = getUri();
        // The row limit is passed as a URI query parameter, so a provider that reads it sees e.g.
        // "1" for load().
        uri = uri.buildUpon().appendQueryParameter("limit", limit).build();

        if(uri == null) {
            return;
        }

        Cursor cursor = res.query(uri, projection, selection, selectionArgs, orderBy);

        if(cursor != null) {
            readCursor(cursor);
            cursor.close();
        }
    }

    /**
     * Loads the given values into this entity
     *
     * @param values Values keyed by column name
     */
    public void applyValues(ContentValues values) {
        if(values.containsKey("id") && values.get("id") != null) {
            setRowId(values.getAsLong("id"));
        }

        if(hasValue(values, "lastSync")  && values.get("lastSync")  != null) {
            setLastSync(values.getAsLong("lastSync"));
        }

        if(values.containsKey("pendingDeletion")  && values.get("pendingDeletion")  != null) {
            // Only the exact value 1 marks pending deletion; any other number clears it.
            setPendingDeletion(1 == values.getAsInteger("pendingDeletion"));
        }
    }


    /**
     * Reads the current row of the given cursor, which is then given to the applyValues
     * method.
     */
    public void readCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        if(cursor != null && !cursor.isClosed()) {

            // A fresh cursor is moved to its first row; on an empty cursor values stay empty and
            // nothing is applied.
            if(cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }

            if(!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
        }

        // Called even when no row was read, with empty values, leaving current fields unchanged.
        applyValues(values);
    }

    /**
     * Marks this entity as pending deletion.
     */
    public void setPendingDeletion(boolean flag) {
        pendingDeletion = (flag ? 1 : 0);
    }

    /**
     * Returns true if object data has a value for the given key
     */
    protected boolean hasValue(ContentValues values, String key) {
        // A value that cannot be read as a Long counts as absent.
        return values.containsKey(key) && values.getAsLong(key) != null;
    }

    /**
     * Prepends the base columns, including 'id' aliased as '_id', to the given projection.
     */
    protected String[] withBaseColumns(String[] projection) {
        // "_id" is aliased from "id" for cursor consumers that expect that column name.
        String[] baseProjection = new String[] {"id AS _id", "id", "pendingDeletion", "lastSync"};

        String[] combinedProjection = new String[baseProjection.length + projection.length];
        System.arraycopy(baseProjection, 0, combinedProjection, 0, baseProjection.length);
        System.arraycopy(projection, 0, combinedProjection, baseProjection.length, projection.length);

        return combinedProjection;
    }

    protected ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    public void setLastSync(long date) {
        lastSync  = date;
    }

    /**
     * Reloads content of this entity from the store.
     */
    public void refresh() {
        load(getResolver());
    }

    /**
     * Provides the store URI to query()
     */
    abstract public Uri getUri();

    public String getSelection() {
        return "id = ?";
    }

    abstract public Context getContext();

    /**
     * Returns the row id as the default selection argument.
     */
    public String[] getSelectionArgs() {
        // An unsaved entity queries with "-1", its default row id.
        return new String[] {"" + getRowId()};
    }


    abstract public String[] getProjection();

    abstract public String getSortOrder();
}
