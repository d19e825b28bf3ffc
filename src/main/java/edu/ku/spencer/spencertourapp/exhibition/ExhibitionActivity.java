/*
 * Shows one exhibition by creating an ExhibitionFragment for the inherited collection id; a
 * negative id produces no fragment.
 */
package edu.ku.spencer.spencertourapp.exhibition;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

public class ExhibitionActivity extends CollectionActivity {
  @Override
  protected Fragment createFragment() {
    long collectionId = getCollectionId();

    return (collectionId >= 0) ? ExhibitionFragment.newInstance(collectionId) : null;
  }
}
