/*
 * Lists the objects of one tour. newInstance stores the tour id in the fragment arguments, and
 * createQuery reads it back to build a cursor loader over TourQuery. A tap on a row opens the
 * object detail screen at that position.
 */
package edu.ku.spencer.spencertourapp.tour;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import edu.ku.spencer.spencertourapp.tour.query.TourQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

public class TourListFragment extends CollectionFragment implements CollectionAdapter.OnObjectClickListener {

  public static TourListFragment newInstance(long collectionId) {
    // Create fragment and send data to it
    TourListFragment fragment = new TourListFragment();

    // Attach data
    Bundle data = new Bundle();
    // createQuery reads this same key and falls back to -1 when it is absent.
    data.putLong("COLLECTION_ID", collectionId);
    fragment.setArguments(data);

    return fragment;
  }

  public CursorLoader createQuery() {
    // Create query
    TourQuery query = new TourQuery();
    return new CursorLoader(
      getActivity(),
      query.getUri(),
      query.getProjection(),
      query.getSelection(),
      query.getSelectionArgs(getArguments().getLong("COLLECTION_ID", -1)),
      query.getSortOrder()
    );
  }

  protected CollectionAdapter createAdapter() {
    TourAdapter adapter = new TourAdapter(getActivity());
    // Registering this fragment routes row taps to onObjectClick, which opens the detail view for
    // the tapped position.
    adapter.setListener(this);
    return adapter;
  }

  @Override
  public void onObjectClick(int position) {
    openObjectDetail(position);
  }

}
