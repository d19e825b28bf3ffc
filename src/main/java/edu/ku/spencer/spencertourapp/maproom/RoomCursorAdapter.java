/*
 * Fills each list row of room objects from a MapLinkQuery row, showing the object title, the
 * artist name and an image URL built from the row's media through RemoteApi. The one-argument
 * constructor starts without a cursor.
 */
package edu.ku.spencer.spencertourapp.maproom;

import android.content.Context;
import android.database.Cursor;

import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.maproom.query.MapLinkQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

/**
 * A cursor adapter to bind an object result in a MapRoom collection to a CollectionObjectViewHolder.
 */
public class RoomCursorAdapter extends CollectionAdapter {

    public RoomCursorAdapter(Context context) {
        this(context, null);
    }

    public RoomCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected void bindItem(CollectionObjectViewHolder holder, Cursor cursor) {
        // A fresh model reads the current cursor row on each bind, so no per-row state carries
        // over between binds.
        MapLinkQuery model = new MapLinkQuery();
        model.readCursor(cursor);
        bindDetails(holder, model.getObjectQuery().getTitle(),
                model.getArtistQuery().getName(),
                RemoteApi.assetUrl(model.loadMediaQuery()));
    }

}
