/*
 * Joins an assignment link row with its art object and artist in one provider query, then splits
 * the joined row back into three models. getProjection aliases each link, object and artist column
 * with a link_, object_ or artist_ prefix, and applyValues strips those prefixes so each model
 * receives its own columns. The object's preview image is not part of the join; getMediaQuery
 * fetches it later with a second query. Rows are grouped by object id and ordered by link weight,
 * then title.
 */
package edu.ku.spencer.spencertourapp.assignment.query;

import android.content.ContentValues;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Artist;
import edu.ku.spencer.spencertourapp.data.model.AssignmentObject;

import java.util.ArrayList;

public class AssignmentQuery extends AssignmentObject {

    /**
     * Set once the media lookup has run, whether or not it found a row, so later calls reuse
     * mediaQuery without querying again.
     */
    private boolean mediaLoaded = false;

    private ArtObject objectQuery;
    private ArtObjectMedia mediaQuery;
    private Artist artistQuery;

    public AssignmentQuery() {
        super();
        this.objectQuery = new ArtObject();
        this.mediaQuery = new ArtObjectMedia();
        this.artistQuery = new Artist();
    }

    /**
     * Builds values keyed by bare column names from the prefixed entries. For example, prefix
     * object_ and column title copy values["object_title"] into result["title"]. Columns
     * containing " AS " are skipped, and absent or null values are left out.
     */
    private ContentValues extractPrefixed(String prefix, String[] columns,
                                          ContentValues values) {
        ContentValues result = new ContentValues();
        for (String column : columns) {
            if (!column.contains(" AS "))
            if (values.containsKey(prefix + column) && values.getAsString(prefix + column) != null) {
                result.put(column, values.getAsString(prefix + column));
            }
        }
        return result;
    }

    @Override
    public void applyValues(ContentValues values) {
        // Uses super.getProjection, not the overridden joined projection, so the bare link column
        // names are matched.
        super.applyValues(extractPrefixed("link_", super.getProjection(), values));
        // mediaQuery is not filled here; it is loaded on demand by getMediaQuery.
        this.objectQuery.applyValues(extractPrefixed("object_", objectQuery.getProjection(), values));
        this.artistQuery.applyValues(extractPrefixed("artist_", artistQuery.getProjection(), values));
    }

    /**
     * The single argument fills the assignmentId placeholder in getSelection.
     */
    public String[] argsForId(long objectId) {
        return new String[] {Long.toString(objectId)};
    }

    @Override
    public String getSelection() {
        return "link.assignmentId = ?";
    }

    @Override
    public Uri getUri() {
        // The grouping travels as a groupBy query parameter on the URI, set to link.objectId.
        return TourContentProvider
                .buildUri("assignmentObject/artObject/")
                .buildUpon()
                .appendQueryParameter("groupBy", getGroupBy())
                .build();
    }

    @Override
    public String[] getProjection() {
        String[] linkColumns = super.getProjection();
        String[] objectColumns = objectQuery.getProjection();
        String[] artistColumns = artistQuery.getProjection();
        ArrayList<String> list = new ArrayList<>();
        // Link columns without an alias become, for example, link.weight AS link_weight.
        // Already-aliased ones are kept as link.<expr> with no new alias.
        for (String column : linkColumns) {
            if (!column.contains(" AS "))
                list.add("link." + column + " AS link_" + column);
            else
                list.add("link." + column);
        }
        // Object and artist columns that already carry an alias are dropped entirely, matching the
        // skip in extractPrefixed.
        for (String column : objectColumns) {
            if (!column.contains(" AS "))
                list.add("object." + column + " AS object_" + column);
        }
        for (String column : artistColumns) {
            if (!column.contains(" AS "))
                list.add("artist." + column + " AS artist_" + column);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public String getSortOrder() {
        // The case-insensitive title order breaks ties between links of equal weight.
        return "link.weight, object.title COLLATE NOCASE";
    }

    public ArtObject getObjectQuery() {
        return objectQuery;
    }

    public ArtObjectMedia getMediaQuery() {
        // Looks up a jpg media row for objectQuery's object id. Call this only after applyValues,
        // or the id is not yet set.
        if (!mediaLoaded) {
            mediaQuery.query(getResolver(), mediaQuery.getProjection(),
                    "objectId = ? AND ext = ?",
                    new String[] {Long.toString(objectQuery.getObjectId()), "jpg"},
                    mediaQuery.getSortOrder(), "1");
            mediaLoaded = true;
        }
        return mediaQuery;
    }

    public Artist getArtistQuery() {
        return artistQuery;
    }

    public String getGroupBy() {
        return "link.objectId";
    }
}
