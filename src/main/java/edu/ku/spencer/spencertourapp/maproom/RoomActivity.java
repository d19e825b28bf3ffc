package edu.ku.spencer.spencertourapp.maproom;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

/**
 * An activity representing a list of the objects in a given tour room.
 */
public class RoomActivity extends CollectionActivity {

	@Override
	protected Fragment createFragment() {
        long collectionId = getCollectionId();
        // A negative id means no collection was passed, and no fragment is returned.
        if (collectionId >= 0) {
            return RoomListFragment.newInstance(collectionId);
        }
		return null;
	}

}
