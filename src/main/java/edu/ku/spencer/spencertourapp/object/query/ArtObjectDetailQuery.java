/*
 * Loads one art object together with its media, links and artists through a single joined query on
 * "artObject/complete/". Each table's columns are aliased with a prefix ("object_", "media_",
 * "link_", "artist_"). readCursor fills the object fields from the current row, then walks the
 * following rows with the same objectId and collects each distinct artist, media item and link by
 * id, since the join repeats them across rows. The media accessors filter the collected list by
 * extension or type description, and filterByName narrows a list by tour marker.
 */
package edu.ku.spencer.spencertourapp.object.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectLink;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Artist;

import java.util.ArrayList;

public class ArtObjectDetailQuery extends ArtObject {
    /**
     * readCursor only appends to these three lists, and nothing in this class clears them.
     */
    private ArrayList<ArtObjectMedia> mediaList = new ArrayList<ArtObjectMedia>();
    private ArrayList<Artist> artistList = new ArrayList<Artist>();
    private ArrayList<ArtObjectLink> linkList = new ArrayList<ArtObjectLink>();

    private ArrayList<ArtObjectMedia> getMediaList(){
        return mediaList;
    }

    /**
     * A SQL NULL, such as a missing side of the join, is returned as -1, which readCursor treats
     * as "no row here". This assumes real ids are non-negative.
     */
    private long getLongOrNull(Cursor c, int index){
        long result;
        if(c.isNull(index))
            result = -1;
        else
            result = c.getLong(index);
        return result;
    }

    // Copies the values whose keys carry the given prefix, without the prefix
    private ContentValues copyPrefixed(String pfx, String[] columnNames, ContentValues prefixedValues){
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

    private ArrayList<ArtObjectMedia> filterByType(String extension){
        // Extensions are compared exactly and case-sensitively, so "JPG" does not match "jpg".
        // Each call returns a new list.
        ArrayList<ArtObjectMedia> filteredMediaList = new ArrayList<ArtObjectMedia>();
        for(ArtObjectMedia media : getMediaList()){
            if(media.getExt().equals(extension))
                filteredMediaList.add(media);
        }
        return filteredMediaList;
    }

    public ArrayList<ArtObjectMedia> filterByName(ArrayList<ArtObjectMedia> originalList, String filterName){
        // A null or empty name returns originalList itself rather than a copy. Otherwise a new
        // filtered list is returned.
        if (filterName != null && filterName.length() > 0) {
            ArrayList<ArtObjectMedia> filteredList = new ArrayList<ArtObjectMedia>();
            for (ArtObjectMedia media : originalList) {
                // As the lists' tourMarker LIKE %name%: the name anywhere in the marker, in any case.
                if (media.getTourMarker().toLowerCase().contains(filterName.toLowerCase()))
                    filteredList.add(media);
            }
            return filteredList;
        }
        else
            return originalList;
    }

    @Override
    public void readCursor(Cursor c){
        // A fresh cursor is moved onto its first row. An empty cursor stays before-first or
        // after-last, so nothing is read.
        if(c.isBeforeFirst())
            c.moveToFirst();
        if (!c.isAfterLast() && !c.isBeforeFirst()){
            // Saved so the cursor can be put back on this row after the loop reads ahead.
            int position = c.getPosition();
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            String[] columnNames;
            ContentValues objectValues;
            columnNames = super.getProjection();
            objectValues = copyPrefixed("object_", columnNames, values);
            super.applyValues(objectValues);

            values.clear();

            ContentValues artistValues;
            ContentValues mediaValues;
            ContentValues linkValues;

            ArrayList<Long> artistIds = new ArrayList<Long>();
            ArrayList<Long> mediaIds = new ArrayList<Long>();
            ArrayList<Long> linkIds = new ArrayList<Long>();

            long artistId;
            long mediaId;
            long linkId;

            // The loop below stops at the first row of another object. It relies on getSortOrder
            // keeping an object's rows together.
            int objectIdIndex = c.getColumnIndex("object_objectId");

            // Collect the distinct artists, media and links from all joined rows of this object
            while (!c.isAfterLast() && c.getLong(objectIdIndex) == getObjectId()) {
                artistId = getLongOrNull(c, c.getColumnIndex("artist_id"));
                // Boxed Long values are compared with equals, so a repeated id is skipped even
                // across rows. For example, one artist joined with three media rows is added once.
                if(artistId >= 0 && !artistIds.contains(artistId)){
                    Artist artist = new Artist();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    columnNames = artist.getProjection();
                    artistValues = copyPrefixed("artist_", columnNames, values);
                    artist.applyValues(artistValues);
                    artistIds.add(artistId);
                    artistList.add(artist);
                    values.clear();
                }

                mediaId = getLongOrNull(c, c.getColumnIndex("media_id"));
                if(mediaId >= 0 && !mediaIds.contains(mediaId)){
                    ArtObjectMedia media = new ArtObjectMedia();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    columnNames = media.getProjection();
                    mediaValues = copyPrefixed("media_", columnNames, values);
                    media.applyValues(mediaValues);
                    mediaIds.add(mediaId);
                    mediaList.add(media);
                    values.clear();
                }

                linkId = getLongOrNull(c, c.getColumnIndex("link_id"));
                if(linkId >= 0 && !linkIds.contains(linkId)){
                    ArtObjectLink link = new ArtObjectLink();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    columnNames = link.getProjection();
                    linkValues = copyPrefixed("link_", columnNames, values);
                    link.applyValues(linkValues);
                    linkIds.add(linkId);
                    linkList.add(link);
                    values.clear();
                }

                c.moveToNext();
            }
            // The caller's cursor is left on the row where reading began.
            c.moveToPosition(position);
        }
    }

    @Override
    public String getSelection(){
        return "object.objectId = ?";
    }

    public void loadById(long id){
        // The id is set before querying because getSelectionArgs reads it. A null cursor leaves
        // the object and its lists unfilled.
        setObjectId(id);
        Cursor c = getResolver().query(
                getUri(),
                getProjection(),
                getSelection(),
                getSelectionArgs(),
                getSortOrder()
        );
        if(c != null){
            readCursor(c);
            c.close();
        }
    }

    @Override
    public String[] getSelectionArgs(){
        return new String[]{Long.toString(getObjectId())};
    }

    @Override
    public Uri getUri(){
        return TourContentProvider.buildUri("artObject/complete/").buildUpon()
                .build();
    }

    @Override
    public String[] getProjection(){
        String[] objectColumns = super.getProjection();
        String[] mediaColumns = new ArtObjectMedia().getProjection();
        String[] linkColumns = new ArtObjectLink().getProjection();
        String[] artistColumns = new Artist().getProjection();

        ArrayList<String> projectionList = new ArrayList<String>();
        for(String columnName : objectColumns){
            if(!columnName.contains(" AS "))
                projectionList.add("object."+columnName + " AS object_" + columnName);
            else
                projectionList.add("object."+columnName);
        }
        for(String columnName : mediaColumns){
            if(!columnName.contains(" AS "))
                projectionList.add("media."+columnName + " AS media_" + columnName);
        }
        for(String columnName : linkColumns){
            if(!columnName.contains(" AS "))
                projectionList.add("link."+columnName + " AS link_" + columnName);
        }
        for(String columnName : artistColumns){
            if(!columnName.contains(" AS "))
                projectionList.add("artist."+columnName + " AS artist_" + columnName);
        }
        return projectionList.toArray(new String[projectionList.size()]);
    }

    @Override
    public String getSortOrder(){
        // Ordering by objectId first keeps each object's rows adjacent, as readCursor needs. Media
        // are ordered by name, and "artist.objectId IS NULL" sorts rows that have an artist (0)
        // before those that don't (1).
        return "object.objectId, object.title, media.name ASC, artist.objectId IS NULL";
    }

    public ArrayList<ArtObjectMedia> getImages(){
        return filterByType("jpg");
    }

    public ArrayList<ArtObjectMedia> getAudio(){
        return filterByType("mp3");
    }

    public ArrayList<ArtObjectMedia> getVideos(){
        ArrayList<ArtObjectMedia> combinedList;
        // All mp4 items come before all mov items, each group in mediaList order.
        combinedList = filterByType("mp4");
        combinedList.addAll(filterByType("mov"));
        return combinedList;
    }

    public ArrayList<ArtObjectMedia> getPdfs(){
        return filterByType("pdf");
    }

    public ArrayList<ArtObjectMedia> getVirtualObjects(){
        // Matches on the type description, ignoring case, rather than on the file extension.
        ArrayList<ArtObjectMedia> filteredList = new ArrayList<ArtObjectMedia>();
        for(ArtObjectMedia media : getMediaList()){
            if(media.getTypeDesc().equalsIgnoreCase("virtual object"))
                filteredList.add(media);
        }
        return filteredList;
    }

    public ArrayList<ArtObjectLink> getLinkList(){
        return linkList;
    }

    public ArrayList<Artist> getArtistList(){
        return artistList;
    }
}
