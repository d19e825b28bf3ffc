/*
 * Runs a joined query over exhibition-object links, art objects and artists, and splits each
 * result row back into the three models. getProjection qualifies each plain column with its table
 * alias and renames it with a matching prefix (link_, object_, artist_). applyValues strips those
 * prefixes so each model receives only its own columns. Rows are filtered by exhibition id, sorted
 * by link weight and then by title, and grouped by object id through a URI query parameter. The
 * image is not part of the join; getImageQuery loads it lazily in a second query keyed by the
 * already applied object id.
 */
package edu.ku.spencer.spencertourapp.exhibition.query;

import android.content.ContentValues;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Artist;
import edu.ku.spencer.spencertourapp.data.model.ExhibitionObject;

import java.util.ArrayList;

public class ExhibitionObjectQuery extends ExhibitionObject {
    /**
     * Set once the image query has run, so later getImageQuery calls reuse the loaded media.
     * Nothing in this class resets it, including applyValues.
     */
    private boolean mediaLoaded = false;

    private ArtObject objectQuery = new ArtObject();
    private ArtObjectMedia imageQuery = new ArtObjectMedia();
    private Artist artistQuery = new Artist();


    /**
     * For each plain column, reads prefix+column from values and stores it under the bare name.
     * For example, prefix "object_" and column "title" copy the value at "object_title" to
     * "title". Columns containing " AS " are already aliased expressions and are skipped. Missing
     * or null values are left out rather than stored, and every value is copied as a string.
     */
    private ContentValues copyPrefixedValues(String prefix, String[] projection, ContentValues values) {
        ContentValues includedValues = new ContentValues();
        for (String column : projection) {
            if (!column.contains(" AS ")) {

                if (values.containsKey(prefix + column) && values.getAsString(prefix + column) != null) {
                    includedValues.put(column, values.getAsString(prefix + column));
                }

            }
        }
        return includedValues;
    }

    /**
     * Expects keys in the prefixed form that getProjection produces. No media values are applied
     * here; those come only from getImageQuery.
     */
    @Override public void applyValues(ContentValues values) {

        // copy these content values and pass them along to the other query classes
        ContentValues exhibitionObjectValues = copyPrefixedValues("link_", super.getProjection(), values);
        super.applyValues(exhibitionObjectValues);

        ContentValues objectValues = copyPrefixedValues("object_", objectQuery.getProjection(), values);
        objectQuery.applyValues(objectValues);

        ContentValues artistValues = copyPrefixedValues("artist_", artistQuery.getProjection(), values);
        artistQuery.applyValues(artistValues);
    }


    @Override public String getSelection() {
        // "link" is the table alias used in getProjection. The single placeholder is filled by
        // exhibitionSelectionArgs.
        return "link.exhibitionId = ?";
    }

    public String[] exhibitionSelectionArgs(long exhibitionId) {
        return new String[] {Long.toString(exhibitionId)};
    }

    @Override public Uri getUri() {
        // Group-by travels as a URI query parameter because the standard ContentResolver query
        // call has no group-by argument.
        return TourContentProvider.buildUri(
                "exhibitionObjects/artObject/")
                .buildUpon()
                .appendQueryParameter("groupBy", groupByColumn()).build();
    }

    @Override public String[] getProjection() {
        String[] exhibitionObjectColumns = super.getProjection();
        String[] objectColumns = objectQuery.getProjection();
        String[] artistColumns = artistQuery.getProjection();

        ArrayList<String> columns = new ArrayList<>();

        // Aliased link columns are still kept, qualified only with "link.". Aliased object and
        // artist columns are dropped in the loops below.
        for (String column : exhibitionObjectColumns) {
            if (!column.contains(" AS ")) {
                columns.add("link." + column + " AS link_" + column);
            } else {
                columns.add("link." + column);
            }
        }

        for (String column : objectColumns) {
            if (!column.contains(" AS ")) {
                // For example, object column "title" becomes "object.title AS object_title", which
                // copyPrefixedValues maps back to "title".
                columns.add("object." + column + " AS object_" + column);
            }
        }

        for (String column : artistColumns) {
            if (!column.contains(" AS ")) {
                columns.add("artist." + column + " AS artist_" + column);
            }
        }
        return columns.toArray(new String[columns.size()]);
    }

    @Override public String getSortOrder() {
        // Links with equal weight are ordered by title, ignoring case.
        return "link.weight, " + "object.title COLLATE NOCASE";
    }

    public String groupByColumn() {
        return "link.objectId";
    }

    public ArtObject getObjectQuery() {
        return objectQuery;
    }

    public ArtObjectMedia getImageQuery() {
        // Must run after applyValues, since the filter uses the object id applied from the joined
        // row. The limit "1" fetches at most one jpg media row.
        if (!mediaLoaded) {
            imageQuery.query(getResolver(), imageQuery.getProjection(),
                    "objectId = ? AND ext = ?",
                    new String[] {Long.toString(objectQuery.getObjectId()), "jpg"},
                    imageQuery.getSortOrder(), "1");
            mediaLoaded = true;
        }
        return imageQuery;
    }


    public Artist getArtistQuery() {
        return artistQuery;
    }
}
