/*
 * Links one object to one tour and gives its place in that tour through weight, as a row handled
 * by the sync layer. applyValues copies the three columns from a ContentValues row when present,
 * and getUri, getProjection and getSortOrder point the base class at the tourObject/ path, those
 * columns and weight order.
 */
package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Links an object to a tour, with its position weight.
 */
public class TourObject extends SyncEntity
{
    private long tourId, objectId;
    private int weight;

    public TourObject()
    {
        super();
        this.tourId = -1;
        this.objectId = -1;
        // Each field stays -1 until applyValues finds its key.
        this.weight = -1;
    }

    public void setTourId(long num) {
        tourId = num;
    }

    public void setObjectId(long num) {
        objectId = num;
    }

    public void setWeight(int num) {
        weight = num;
    }

    @Override
    public void applyValues(ContentValues values)
    {
        super.applyValues(values);

        // A present tourId or objectId must be a non-null long and a present weight a non-null
        // integer, since each is unboxed.
        if (values.containsKey("tourId")) {
            setTourId(values.getAsLong("tourId"));
        }
        if (values.containsKey("objectId")) {
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("weight")) {
            setWeight(values.getAsInteger("weight"));
        }
    }

    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public Uri getUri() {
        return TourContentProvider.buildUri("tourObject/");
    }

    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[] { "tourId", "objectId", "weight" });
    }

    @Override
    public String getSortOrder() {
        // Sorts by weight alone, so links with equal weight come back in no defined order among
        // themselves.
        return "weight";
    }
}
