package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for assignment.
 */
public class Assignment extends SyncEntity {
    /**
     * Starts at 0 while the link models start their ids at -1.
     */
    private long assignmentId = 0;
    private String title = "";
    private String description = "";
    private int priority = -1;

    /**
     * Sets the priority.
     *
     * @param priority Assignment priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        super.applyValues(values);
        if (values.containsKey("assignmentId")) {
            setAssignmentId(values.getAsLong("assignmentId"));
        }
        if (values.containsKey("title")) {
            setTitle(values.getAsString("title"));
        }
        // The description is stored under the column "desc".
        if (values.containsKey("desc")) {
            setDescription(values.getAsString("desc"));
        }
        if (values.containsKey("priority")) {
            // Unboxing throws if "priority" is present but null.
            setPriority(values.getAsInteger("priority"));
        }
    }

    /**
     * Sets the title.
     *
     * @param title Assignment title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the description.
     *
     * @param description Assignment description
     */
    public void setDescription(String description) {
        this.description = description;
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
        return TourContentProvider.buildUri("assignment/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[]{"assignmentId", "title", "desc", "priority"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Ordered by ascending priority, then by title ignoring case, with the id as the final
        // tiebreaker so the order is stable.
        return "priority, title COLLATE NOCASE, assignmentId";
    }
}
