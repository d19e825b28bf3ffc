/*
 * Lists the objects linked to one map room. The COLLECTION_ID argument feeds a MapLinkQuery cursor
 * loader, a RoomCursorAdapter shows the rows, and a row click opens that object's detail through
 * the base class.
 */
package edu.ku.spencer.spencertourapp.maproom;

import android.os.Bundle;

import edu.ku.spencer.spencertourapp.maproom.query.MapLinkQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

/**
 * A fragment representing a list of Objects in a map room.
 */

public class RoomListFragment extends CollectionFragment implements CollectionAdapter.OnObjectClickListener {

    public static RoomListFragment newInstance(long collectionId) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putLong("COLLECTION_ID", collectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public android.support.v4.content.CursorLoader createQuery() {
        MapLinkQuery qryObject = new MapLinkQuery();
        return new android.support.v4.content.CursorLoader(
                getActivity(), qryObject.getUri(),
                qryObject.getProjection(),
                qryObject.getSelection(),
                qryObject.selectionArgs(getArguments().getLong("COLLECTION_ID", -1)),
                qryObject.getSortOrder()
        );
    }

    @Override
    protected CollectionAdapter createAdapter() {
        RoomCursorAdapter adapter = new RoomCursorAdapter(getActivity());
        // Registering this fragment as the listener routes row clicks to onObjectClick.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onObjectClick(int position) {
        // The clicked row position is passed through unchanged.
        openObjectDetail(position);
    }
}
