/*
 * Collection list adapter for exhibition rows: each row is read through ExhibitionObjectQuery, and
 * its object title, artist name and image asset URL go to CollectionAdapter's shared bindDetails.
 */
package edu.ku.spencer.spencertourapp.exhibition;

import android.content.Context;
import android.database.Cursor;

import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.exhibition.query.ExhibitionObjectQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

public class ExhibitionAdapter
    extends CollectionAdapter
{
  public ExhibitionAdapter(Context context)
  {
    this(context, null);
  }

  public ExhibitionAdapter(Context context, Cursor cursor)
  {
    super(context, cursor);
  }

  @Override
  protected void bindItem(CollectionObjectViewHolder viewHolder, Cursor item)
  {
    // A new query object is made for each bind and reads the row the cursor is currently on.
    ExhibitionObjectQuery query = new ExhibitionObjectQuery();
    query.readCursor(item);

    bindDetails(
        viewHolder,
        query.getObjectQuery().getTitle(),
        query.getArtistQuery().getName(),
        RemoteApi.assetUrl(query.getImageQuery())
    );
  }
}
