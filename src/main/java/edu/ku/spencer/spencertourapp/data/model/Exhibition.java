package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for exhibition.
 */
public class Exhibition extends SyncEntity {
    /**
     * Starts at 0 while the join models start their ids at -1.
     */
    private long exhibitionId = 0;
    private String title = "";
    private String description = "";
    private int priority = -1;

    /**
     * Sets the priority.
     *
     * @param priority Exhibition priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        super.applyValues(values);
        if (values.containsKey("exhibitionId")) {
            setExhibitionId(values.getAsLong("exhibitionId"));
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
     * @param title Exhibition title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the description.
     *
     * @param description Exhibition description
     */
    public void setDescription(String description) {
        this.description = description;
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
        return TourContentProvider.buildUri("exhibition/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[]{"exhibitionId", "title", "desc", "priority"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Ordered by ascending priority, then by title ignoring case, with the id breaking ties.
        return "priority, title COLLATE NOCASE, exhibitionId";
    }
}
