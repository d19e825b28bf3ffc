/*
 * Reads map-room link rows that are joined with their art object and artist, and splits each flat
 * row back into three models. getProjection aliases every plain column with a table prefix
 * ("link_", "object_", "artist_"), and applyValues strips those prefixes again through
 * copyPrefixed. Rows are selected by link.id, grouped per object and sorted by object title. The
 * object's first jpg media is fetched by a second query in loadMediaQuery, which depends on
 * applyValues having already filled objectQuery.
 */
package edu.ku.spencer.spencertourapp.maproom.query;

import android.content.ContentValues;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Artist;
import edu.ku.spencer.spencertourapp.data.model.MapRoom;

import java.util.ArrayList;

public class MapLinkQuery extends MapRoom {
    /**
     * Set by the first loadMediaQuery call. After that, mediaQuery is returned as it is, even if
     * objectQuery later holds a different object.
     */
    private boolean loaded = false;
    private ArtObject objectQuery = new ArtObject();
    private ArtObjectMedia mediaQuery = new ArtObjectMedia();
    private Artist artistQuery = new Artist();

    // Copies the values whose keys carry the given prefix, without the prefix
    private ContentValues copyPrefixed(String pfx, String[] columnNames, ContentValues prefixedValues){
        // Example: with pfx "object_" and column "title", the value under "object_title" is stored
        // as "title". Columns containing " AS " are skipped because the projection gives them no
        // prefixed alias, and null values are left out of the result.
        ContentValues copiedValues = new ContentValues();
        for(String name : columnNames) {
            if (!name.contains(" AS ")){
                if (prefixedValues.containsKey(pfx + name) && prefixedValues.getAsString(pfx + name) != null) {
                    copiedValues.put(name, prefixedValues.getAsString(pfx + name));
                }
            }
        }
        return copiedValues;
    }

    @Override
    public void applyValues(ContentValues values){
        ContentValues mapRoomValues;
        String[] mapRoomColumnNames = super.getProjection();
        // The map room's own columns are read under "link_" because getProjection aliases the
        // superclass columns from the "link" table that way.
        mapRoomValues = copyPrefixed("link_", mapRoomColumnNames, values);
        super.applyValues(mapRoomValues);

        ContentValues objectValues;
        String[] objectColumnNames = objectQuery.getProjection();
        // mediaQuery is not filled here because the join carries no media columns; only
        // loadMediaQuery fills it.
        objectValues = copyPrefixed("object_", objectColumnNames, values);
        objectQuery.applyValues(objectValues);

        ContentValues artistValues;
        String[] artistColumnNames = artistQuery.getProjection();
        artistValues = copyPrefixed("artist_", artistColumnNames, values);
        artistQuery.applyValues(artistValues);
    }

    @Override
    public String getSelection(){
        // "link" is the table alias used in getProjection. The single placeholder is bound by
        // selectionArgs.
        return "link.id = ?";
    }

    /**
     * Builds the one-element argument array for getSelection, e.g. id 42 gives {"42"}.
     */
    public String[] selectionArgs(long id){
        ArrayList<String> selectionArray = new ArrayList<String>();
        selectionArray.add(Long.toString(id));
        return selectionArray.toArray(new String[selectionArray.size()]);
    }

    @Override
    public Uri getUri(){
        // Passes groupByColumn() as the "groupBy" query parameter on the mapRoom/artObject URI.
        return TourContentProvider.buildUri("mapRoom/artObject/").buildUpon()
                .appendQueryParameter("groupBy", groupByColumn())
                .build();
    }

    @Override
    public String[] getProjection(){
        // Every plain column becomes "table.col AS prefix_col", e.g. "object.title AS
        // object_title", which is the key copyPrefixed looks up. Map-room columns that already
        // contain " AS " keep only the "link." table prefix, while object and artist columns of
        // that form are dropped.
        String[] mapRoomColumns = super.getProjection();
        String[] objectColumns = objectQuery.getProjection();
        String[] artistColumns = artistQuery.getProjection();

        ArrayList<String> projectionList = new ArrayList<String>();
        for(String columnName : mapRoomColumns){
            if(!columnName.contains(" AS ")) {
                projectionList.add("link." + columnName + " AS link_" + columnName);
            }
            else {
                projectionList.add("link." + columnName);
            }
        }
        for(String columnName : objectColumns){
            if(!columnName.contains(" AS ")) {
                projectionList.add("object." + columnName + " AS object_" + columnName);
            }
        }
        for(String columnName : artistColumns){
            if(!columnName.contains(" AS ")) {
                projectionList.add("artist." + columnName + " AS artist_" + columnName);
            }
        }

        return projectionList.toArray(new String[projectionList.size()]);
    }

    @Override
    public String getSortOrder(){
        return "object.title";
    }

    public ArtObject getObjectQuery(){
        return objectQuery;
    }

    // Loads the first jpg media of the object only once
    public ArtObjectMedia loadMediaQuery(){
        // Selects media of this object with extension "jpg" in mediaQuery's own sort order, and
        // passes "1" as the final argument to limit the result to the first row. objectQuery must
        // already carry its objectId from applyValues.
        if(!loaded){
            mediaQuery.query(getResolver(), mediaQuery.getProjection(),
                    "objectId = ? AND ext = ?",
                    new String[]{Long.toString(objectQuery.getObjectId()), "jpg"},
                    mediaQuery.getSortOrder(), "1");
            loaded = true;
        }
        return mediaQuery;
    }

    public Artist getArtistQuery(){
        return artistQuery;
    }

    /**
     * Used as the groupBy parameter in getUri so that rows are grouped per art object.
     */
    public String groupByColumn() {
        return "object.objectId";
    }
}
