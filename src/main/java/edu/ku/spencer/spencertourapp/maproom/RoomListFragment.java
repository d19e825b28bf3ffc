package edu.ku.spencer.spencertourapp.maproom;

import android.os.Bundle;

import edu.ku.spencer.spencertourapp.maproom.model.RoomObject;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionCursorAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionListFragment;

/**
 * A fragment representing a list of Objects in a map room.
 */

public class RoomListFragment extends CollectionListFragment implements CollectionCursorAdapter.Listener {

    /**
     * The id is kept in the arguments so it survives recreation of the fragment.
     */
    public static RoomListFragment newInstance(long collectionId) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putLong("COLLECTION_ID", collectionId);
        fragment.g(args);
        return fragment;
    }

    @Override
    public android.support.v4.b.d createQuery() {
        RoomObject qryObject = new RoomObject();
        return new android.support.v4.b.d(
                l(), qryObject.getUri(),
                qryObject.getProjection(),
                qryObject.getSelection(),
                qryObject.selectionArgs(i().getLong("COLLECTION_ID", -1)),
                qryObject.getSortOrder()
        );
    }

    @Override
    protected CollectionCursorAdapter createAdapter() {
        // The fragment registers itself so taps on items reach onObjectClick.
        RoomCursorAdapter adapter = new RoomCursorAdapter(l());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onObjectClick(int position) {
        // The adapter position is passed straight to the shared detail opener.
        openObjectDetail(position);
    }
}
