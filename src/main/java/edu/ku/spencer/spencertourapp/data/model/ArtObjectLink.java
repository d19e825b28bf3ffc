package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for art object link.
 */
public class ArtObjectLink extends SyncEntity {
    private long linkId = -1;
    private long sourceObjectId = -1;
    /**
     * Stored as an int while the other ids are long; a value outside the int range can't be held
     * here.
     */
    private int targetObjectId = -1;
    private String targetObjectTitle = "";
    private String description = "";

    /**
     * Default constructor.
     */
    public ArtObjectLink() {
    }

    /**
     * Constructor with cursor.
     *
     * @param cursor Cursor from database query
     */
    public ArtObjectLink(Cursor cursor) {
        // Fills fields from the cursor's current row, so the cursor must already be positioned on
        // a row.
        readCursor(cursor);
    }

    /**
     * Sets the target object ID for this link.
     *
     * @param targetObjectId Target object ID
     */
    public void setTargetObjectId(int targetObjectId) {
        this.targetObjectId = targetObjectId;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // Keys that are absent leave the current field values as they are.
        super.applyValues(values);
        if (values.containsKey("linkId")) {
            setLinkId(values.getAsLong("linkId"));
        }
        if (values.containsKey("sourceObjectId")) {
            setSourceObjectId(values.getAsLong("sourceObjectId"));
        }
        if (values.containsKey("targetObjectId")) {
            // getAsInteger unboxing throws if the column is present but null.
            setTargetObjectId(values.getAsInteger("targetObjectId"));
        }
        if (values.containsKey("targetObjectTitle")) {
            setTargetObjectTitle(values.getAsString("targetObjectTitle"));
        }
        if (values.containsKey("description")) {
            setDescription(values.getAsString("description"));
        }
    }

    /**
     * Sets the target object title for this link.
     *
     * @param targetObjectTitle Target object title
     */
    public void setTargetObjectTitle(String targetObjectTitle) {
        this.targetObjectTitle = targetObjectTitle;
    }

    /**
     * Sets the description for this link.
     *
     * @param description Link description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the link ID.
     *
     * @param linkId Link ID
     */
    public void setLinkId(long linkId) {
        this.linkId = linkId;
    }

    /**
     * Sets the source object ID.
     *
     * @param sourceObjectId Source object ID
     */
    public void setSourceObjectId(long sourceObjectId) {
        this.sourceObjectId = sourceObjectId;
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
        return TourContentProvider.buildUri("artObjectLink/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        // Order and names must match the keys read in applyValues so that cursor rows map back to
        // fields.
        return withBaseColumns(new String[]{"linkId", "sourceObjectId", "targetObjectId", "targetObjectTitle", "description"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Links are listed grouped by their source object rather than by title.
        return "sourceObjectId";
    }

    /**
     * Returns the target object ID.
     *
     * @return Target object ID
     */
    public int getTargetObjectId() {
        return targetObjectId;
    }

    /**
     * Returns the target object title.
     *
     * @return Target object title
     */
    public String getTargetObjectTitle() {
        return targetObjectTitle;
    }

    /**
     * Returns the link description.
     *
     * @return Link description
     */
    public String getDescription() {
        return description;
    }
}
