package edu.ku.spencer.spencertourapp.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixdevio.sync.SyncEntity;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

/**
 * Model class for map room.
 */
public class MapRoom extends SyncEntity {
    private String identifier = "";
    private String name = "";
    private String points = "";
    /**
     * Defaults to 0 until it is set from values.
     */
    private long mapId = 0;

    /** {@inheritDoc} */
    @Override
    public void applyValues(ContentValues values) {
        super.applyValues(values);
        if (values.containsKey("identifier")) {
            setIdentifier(values.getAsString("identifier"));
        }
        if (values.containsKey("name")) {
            setName(values.getAsString("name"));
        }
        if (values.containsKey("points")) {
            // The points text is stored exactly as received and is not parsed here.
            setPoints(values.getAsString("points"));
        }
        if (values.containsKey("mapId")) {
            // Unboxing throws if "mapId" is present but null.
            setMapId(values.getAsLong("mapId"));
        }
    }

    /**
     * Sets the identifier.
     *
     * @param identifier Map room identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the name.
     *
     * @param name Map room name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the map ID.
     *
     * @param mapId Map ID
     */
    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    /**
     * Sets the points.
     *
     * @param points Map room points data
     */
    public void setPoints(String points) {
        this.points = points;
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
        return TourContentProvider.buildUri("mapRoom/");
    }

    /**
     * Returns database projection columns.
     *
     * @return Column names
     */
    @Override
    public String[] getProjection() {
        // Column names must match the keys read in applyValues.
        return withBaseColumns(new String[]{"identifier", "name", "points", "mapId"});
    }

    /**
     * Returns sort order for queries.
     *
     * @return Sort order string
     */
    @Override
    public String getSortOrder() {
        return "name";
    }

    /**
     * Returns the name.
     *
     * @return Map room name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the points data.
     *
     * @return Points data
     */
    public String getPoints() {
        return points;
    }
}
