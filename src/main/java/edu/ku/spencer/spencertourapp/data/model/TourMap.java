package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for map.
 */
public class TourMap extends SyncEntity {
    private String name = "";
    /**
     * Defaults to 0, unlike the join models, which default their weight to -1.
     */
    private int weight = 0;
    private String webPath = "";
    private String description = "";

    /**
     * Sets the weight.
     *
     * @param weight Map weight
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        super.applyValues(values);
        if (values.containsKey("name")) {
            setName(values.getAsString("name"));
        }
        if (values.containsKey("weight")) {
            // Unboxing throws if "weight" is present but null.
            setWeight(values.getAsInteger("weight"));
        }
        if (values.containsKey("webPath")) {
            setWebPath(values.getAsString("webPath"));
        }
        if (values.containsKey("desc")) {
            // The description is read from the column "desc".
            setDescription(values.getAsString("desc"));
        }
    }

    /**
     * Sets the name.
     *
     * @param name Map name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the web path.
     *
     * @param webPath Web path
     */
    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    /**
     * Sets the description.
     *
     * @param description Map description
     */
    public void setDescription(String description) {
        this.description = description;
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
        return TourContentProvider.buildUri("map/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        return withBaseColumns(new String[]{"name", "weight", "webPath", "desc"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        // Ordered by weight, then by name ignoring case when weights are equal.
        return "weight, name COLLATE NOCASE";
    }

    /**
     * Returns the name.
     *
     * @return Map name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the web path.
     *
     * @return Web path
     */
    public String getWebPath() {
        return webPath;
    }
}
