/*
 * Shows one tour's objects by creating a TourListFragment for the intent's collection id. A
 * negative id returns null, so CollectionActivity finishes.
 */
package edu.ku.spencer.spencertourapp.tour;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

public class TourActivity extends CollectionActivity {

  @Override
  protected Fragment createFragment() {
    long id = getCollectionId();
    if (id >= 0)
      return TourListFragment.newInstance(id);
    return null;
  }

}
