/*
 * Holds one what's-new entry: a type, a description and the id of the item it points at. It is
 * either built empty and filled through applyValues, or built from a row id, which sets the id and
 * then calls refresh. getUri, getProjection and getSortOrder give the base class the whatsNew/
 * path, the extra columns and type ordering.
 */
package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * An entry in the what's new list.
 */

public class WhatsNew extends SyncEntity {
    private String type, desc;
    private long targetId;

    public WhatsNew()
    {
        super();
        this.targetId = -1;
        this.type = "";
        this.desc = "";
    }

    public WhatsNew(long rowId) {
        // this() runs first so the defaults are in place, and setRowId must come before refresh so
        // refresh sees the id.
        this();

        // load the stored row with this id
        setRowId(rowId);
        refresh();
    }

    public void setType(String text) {
        type = text;
    }

    public void setDesc(String text) {
        desc = text;
    }

    public void setTargetId(long num) {
        targetId = num;
    }

    @Override
    public void applyValues(ContentValues values)
    {
        super.applyValues(values);

        if (values.containsKey("type")) {
            setType(values.getAsString("type"));
        }
        // A present targetId must be a non-null long, because the result of getAsLong is unboxed.
        if (values.containsKey("targetId")) {
            setTargetId(values.getAsLong("targetId"));
        }
        if (values.containsKey("desc")) {
            setDesc(values.getAsString("desc"));
        }
    }

    public long getTargetId() {
        return targetId;
    }
    public String getType() {
        return type;
    }

    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("whatsNew/");
    }

    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[] {"type", "targetId", "desc"});
    }

    @Override
    public String getSortOrder() {
        // Only type orders the entries, so entries of the same type have no set order.
        return "type";
    }
}
