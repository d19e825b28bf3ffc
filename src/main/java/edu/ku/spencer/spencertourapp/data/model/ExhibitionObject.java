package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for exhibition-object relationship.
 */
public class ExhibitionObject extends SyncEntity {
    /**
     * A join row between an exhibition and an object; -1 means the field has not been set.
     */
    private long exhibitionId = -1;
    private long objectId = -1;
    private int weight = -1;

    /**
     * Sets the weight.
     *
     * @param weight Exhibition weight
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // Only keys that are present are applied.
        super.applyValues(values);
        if (values.containsKey("exhibitionId")) {
            setExhibitionId(values.getAsLong("exhibitionId"));
        }
        if (values.containsKey("objectId")) {
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("weight")) {
            // Unboxing throws if "weight" is present but null.
            setWeight(values.getAsInteger("weight"));
        }
    }

    /**
     * Sets the exhibition ID.
     *
     * @param exhibitionId Exhibition ID
     */
    public void setExhibitionId(long exhibitionId) {
        this.exhibitionId = exhibitionId;
    }

    /**
     * Sets the object ID.
     *
     * @param objectId Object ID
     */
    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns application context.
     *
     * @return Application context
     */
    @Override
    public Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    /**
     * Returns content provider URI.
     *
     * @return Content provider URI
     */
    @Override
    public Uri getUri() {
        // The path is plural, unlike the singular paths the other models use.
        return TourContentProvider.buildUri("exhibitionObjects/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[]{"exhibitionId", "objectId", "weight"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Objects are listed by ascending weight.
        return "weight";
    }
}
