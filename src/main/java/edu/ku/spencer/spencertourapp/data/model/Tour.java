/*
 * Holds one tour row (tour id, title, description, priority) for the sync layer. applyValues
 * copies matching keys from a ContentValues row after the base class applies its own columns.
 * getUri, getProjection and getSortOrder give the tour/ provider path, the extra columns and the
 * listing order.
 */
package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * A tour.
 */
public class Tour extends SyncEntity
{
    private long tourId;
    private String title, description;
    private int priority;

    public Tour()
    {
        super();
        this.tourId = 0;
        this.title = "";
        this.description = "";
        this.priority = -1;
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setTourId(long num) {
        tourId = num;
    }

    public void setPriority(int num) {
        priority = num;
    }

    @Override
    public void applyValues(ContentValues values)
    {
        super.applyValues(values);

        if (values.containsKey("tourId")) {
            setTourId(values.getAsLong("tourId"));
        }
        if (values.containsKey("title")) {
            setTitle(values.getAsString("title"));
        }
        // The description is read from the key "desc", the same name used in getProjection, not
        // "description".
        if (values.containsKey("desc")) {
            setDescription(values.getAsString("desc"));
        }
        // A present priority must be a non-null integer, because it is unboxed into an int; a
        // present tourId must likewise be a non-null long.
        if (values.containsKey("priority")) {
            setPriority(values.getAsInteger("priority"));
        }
    }

    public String getTitle() {
        return title;
    }


    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("tour/");
    }

    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[] { "tourId", "title", "desc", "priority" });
    }

    /**
     * Lower priority comes first, ties break by title and then by tourId, so tours sharing a title
     * still keep a fixed order.
     */
    @Override
    public String getSortOrder() {
        // NOCASE sorts titles case-insensitively.
        return "priority, title COLLATE NOCASE, tourId";
    }
}
