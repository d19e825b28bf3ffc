package edu.ku.spencer.spencertourapp.tour.query;

import android.content.ContentValues;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Artist;
import edu.ku.spencer.spencertourapp.data.model.TourObject;

import java.util.ArrayList;

public class TourQuery extends TourObject {

  private boolean imagesLoaded = false;

  private ArtObject objectTable;
  private ArtObjectMedia imageTable;
  private Artist artistTable;

  public TourQuery() {
    objectTable = new ArtObject();
    imageTable = new ArtObjectMedia();
    artistTable = new Artist();
  }

  /**
   * Keeps only real columns of one table, removing the prefix. For example, with prefix "object_",
   * the key "object_title" is stored as "title". Aliased entries and null values are dropped.
   */
  private ContentValues filterValues(String prefix, String[] keys, ContentValues values) {
    ContentValues filtered = new ContentValues();

    // Check which keys are needed
    for (String key : keys) {
      // Check that key is table column (not just alias)
      if (!key.contains(" AS ")) {
        // If table has key, add it
        if (values.containsKey(prefix + key))
          // Only go if value isn't null
          if (values.getAsString(prefix + key) != null)
            filtered.put(key, values.getAsString(prefix + key));
      }
    }

    return filtered;
  }

  @Override
  public void applyValues(ContentValues values) {
    // Load values into sub tables
    super.applyValues(filterValues("link_", super.getProjection(), values));
    // Each prefix must match the alias prefix added in getProjection, or the sub table receives no
    // values.
    this.objectTable.applyValues(filterValues("object_", objectTable.getProjection(), values));
    this.artistTable.applyValues(filterValues("artist_", artistTable.getProjection(), values));

    // Images are not loaded here; they are queried separately on first access
  }

  @Override
  public String getSelection() {
    return "link.tourId = ?";
  }

  public String[] getSelectionArgs(long tourId) {
    return new String[] {tourId + ""};
  }

  @Override
  public Uri getUri() {
    // Grouping by link.objectId keeps an object listed only once per tour even if the join repeats
    // it.
    return TourContentProvider
      .buildUri("tourObject/artObject/")
      .buildUpon()
      .appendQueryParameter("groupBy", getGroupBy())
      .build();
  }

  @Override
  public String[] getProjection() {
    // Get projections from each table
    String[] base = super.getProjection();
    String[] object = objectTable.getProjection();
    String[] artist = artistTable.getProjection();

    // Fill columns with unique values, and add table prefix to all projections to avoid collisions
    ArrayList<String> projections = new ArrayList<>();

    // Prefixing every column keeps same-named columns from different tables apart in the cursor,
    // for example link_objectId versus object_objectId.
    for (String column : base) {
      // Only add table column name if column is not part of alias
      // Add before every alias as well
      if (!column.contains(" AS "))
        projections.add("link." + column + " AS link_" + column);
      else
        projections.add("link." + column);
    }
    for (String column : object)
      if (!column.contains(" AS "))
        projections.add("object." + column + " AS object_" + column);
    for (String column : artist)
      if (!column.contains(" AS "))
        projections.add("artist." + column + " AS artist_" + column);

    // Convert array list to array and return
    return projections.toArray(new String[projections.size()]);
  }

  @Override
  public String getSortOrder() {
    return "link.weight, object.title COLLATE NOCASE";
  }

  public ArtObject getObjectTable() {
    return objectTable;
  }

  public ArtObjectMedia getImageTable() {
    // Load image on first call
    if (!imagesLoaded) {
      // Takes at most one jpg for the object, and only once per instance, so the object id must
      // already be loaded.
      imageTable.query(
        getResolver(),
        imageTable.getProjection(),
        "objectId = ? AND ext = ?",
        new String[] {objectTable.getObjectId() + "", "jpg"},
        imageTable.getSortOrder(),
        "1"
      );
      imagesLoaded = true;
    }

    return imageTable;
  }

  public Artist getArtistTable() {
    return artistTable;
  }

  public String getGroupBy() {
    return "link.objectId";
  }

}
