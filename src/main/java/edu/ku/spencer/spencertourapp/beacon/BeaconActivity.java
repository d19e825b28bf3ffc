/*
 * Shows the "Nearby Items" list and ranges beacons only while in the foreground. Ranging starts in
 * onResume and stops in onPause. The name, type and id are fixed values rather than read from the
 * launching intent, with -1 as the collection id.
 */
package edu.ku.spencer.spencertourapp.beacon;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

public class BeaconActivity extends CollectionActivity {

    private BeaconFragment fragment;
    private BeaconManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One manager per activity instance; start and stop are paired with resume and pause.
        manager = new BeaconManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.start(this);
    }

    @Override
    protected Fragment createFragment() {
        fragment = BeaconFragment.newInstance();
        return fragment;
    }

    @Override
    protected String getCollectionName() {
        return "Nearby Items";
    }

    @Override
    protected String getCollectionType() {
        return "Nearby Items";
    }

    @Override
    protected long getCollectionId() {
        return -1L;
    }

}
