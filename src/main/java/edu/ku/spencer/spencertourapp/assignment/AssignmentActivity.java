/*
 * Hosts the assignment list by building an AssignmentFragment for the collection id, or no
 * fragment when that id is negative.
 */
package edu.ku.spencer.spencertourapp.assignment;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

public class AssignmentActivity extends CollectionActivity {

    @Override
    protected Fragment createFragment() {
        long id = getCollectionId();
        return id < 0 ? null : AssignmentFragment.newInstance(id);
    }
}
