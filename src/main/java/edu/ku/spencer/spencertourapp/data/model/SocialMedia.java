package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for social media metadata.
 */
public class SocialMedia extends MediaRecord {
    /**
     * Starts at -1 until it is set.
     */
    private long objectId = -1;
    private String outlet = "";
    private String url = "";

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        // The shared media fields are applied before the social fields.
        super.applyValues(values);
        if (values.containsKey("objectId")) {
            // Unboxing throws if "objectId" is present but null.
            setObjectId(values.getAsLong("objectId"));
        }
        if (values.containsKey("outlet")) {
            setOutlet(values.getAsString("outlet"));
        }
        if (values.containsKey("url")) {
            setUrl(values.getAsString("url"));
        }
    }

    /**
     * Sets the outlet name.
     *
     * @param outlet Social media outlet
     */
    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    /**
     * Sets the URL.
     *
     * @param url Social media URL
     */
    public void setUrl(String url) {
        this.url = url;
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
        return TourContentProvider.buildUri("socialMedia/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        // Added after the nine shared media columns.
        return withBaseColumns(new String[]{"objectId", "outlet", "url"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Overrides the name order from MediaRecord so rows are listed by outlet.
        return "outlet";
    }

    /**
     * Returns the object ID.
     *
     * @return Object ID
     */
    public long getObjectId() {
        return objectId;
    }

    /**
     * Returns the outlet name.
     *
     * @return Social media outlet
     */
    public String getOutlet() {
        return outlet;
    }

    /**
     * Returns the URL.
     *
     * @return Social media URL
     */
    public String getUrl() {
        return url;
    }
}
