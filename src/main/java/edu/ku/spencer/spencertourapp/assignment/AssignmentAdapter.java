/*
 * Binds each assignment list row. It reads the cursor row into an AssignmentQuery and passes the
 * object title, artist name and preview image URL to the shared bindDetails.
 */
package edu.ku.spencer.spencertourapp.assignment;

import android.content.Context;
import android.database.Cursor;

import edu.ku.spencer.spencertourapp.assignment.query.AssignmentQuery;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

public class AssignmentAdapter
        extends CollectionAdapter {

    public AssignmentAdapter(Context context) {
        this(context, null);
    }

    public AssignmentAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    protected void bindItem(CollectionObjectViewHolder holder, Cursor cursor) {
        // A fresh query is made per row because getMediaQuery caches its lookup in the instance.
        // It runs one extra content resolver query per bind for that object's jpg media.
        AssignmentQuery query = new AssignmentQuery();
        query.readCursor(cursor);
        bindDetails(holder,
                query.getObjectQuery().getTitle(),
                query.getArtistQuery().getName(),
                RemoteApi.assetUrl(query.getMediaQuery()));
    }
}
