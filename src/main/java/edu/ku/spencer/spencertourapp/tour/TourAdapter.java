/*
 * Binds one tour row from the cursor. A TourQuery reads the current row into its object, artist
 * and image parts. The object's title, the artist's name and an asset URL for the object's image
 * then go to bindDetails in CollectionAdapter.
 */
package edu.ku.spencer.spencertourapp.tour;

import android.content.Context;
import android.database.Cursor;

import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.tour.query.TourQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

public class TourAdapter extends CollectionAdapter {

  public TourAdapter(Context context) {
    this(context, null);
  }

  public TourAdapter(Context context, Cursor cursor) {
    super(context, cursor);
  }

  @Override
  protected void bindItem(CollectionObjectViewHolder holder, Cursor cursor) {
    // Load cursor into bridge
    TourQuery bridge = new TourQuery();
    // getImageTable below runs its own content query for this object's first jpg, so each bound
    // row costs one extra query.
    bridge.readCursor(cursor);

    // Bind views in holder
    bindDetails(
      holder,
      bridge.getObjectTable().getTitle(),
      bridge.getArtistTable().getName(),
      RemoteApi.assetUrl(bridge.getImageTable())
    );
  }

}
