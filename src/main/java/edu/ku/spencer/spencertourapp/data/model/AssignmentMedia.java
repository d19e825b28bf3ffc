package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for assignment media metadata.
 */
public class AssignmentMedia extends MediaRecord {
    /**
     * Both ids start at -1 until they are set from values or a cursor.
     */
    private long objectId = -1;
    private long assignmentId = -1;

    /**
     * Default constructor.
     */
    public AssignmentMedia() {
    }

    /**
     * Constructor with cursor.
     *
     * @param cursor Cursor from database query
     */
    public AssignmentMedia(Cursor cursor) {
        // The cursor must be on a row that has the base media columns as well as the two ids.
        readCursor(cursor);
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // The base media fields are applied first; unboxing throws if either id is present but
        // null.
        super.applyValues(values);
        if (values.containsKey("objectId")) {
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("assignmentId")) {
            setAssignmentId(values.getAsLong("assignmentId"));
        }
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
     * Sets the assignment ID.
     *
     * @param assignmentId Assignment ID
     */
    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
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
        return TourContentProvider.buildUri("assignmentMedia/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        // The shared media columns come first; these two are added after them.
        return withBaseColumns(new String[]{"assignmentId", "objectId"});
    }

    /**
     * Returns the assignment ID.
     *
     * @return Assignment ID
     */
    public long getAssignmentId() {
        return assignmentId;
    }
}
