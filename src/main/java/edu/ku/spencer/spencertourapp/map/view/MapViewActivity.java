/*
 * Hosts a single MapViewFragment for the map whose row id arrives in the MAP_ID extra. The screen
 * is titled from the MAP_NAME extra, or "Map View" when that extra is absent. On first creation it
 * adds the fragment, or closes at once when no valid id was passed, and the toolbar home button
 * also closes it.
 */
package edu.ku.spencer.spencertourapp.map.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

/**
 * An activity representing a single Map detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link MapViewFragment}.
 */
public class MapViewActivity extends BaseTrackedActivity {

    @Override
    protected int getLayoutId() { return R.layout.coordinator_activity; }

    @Override
    protected int getToolbarId() { return R.id.toolbar; }

    @Override
    protected String getScreenName() {
        Bundle args = getIntent().getExtras();
        return args.getString("MAP_NAME", "Map View");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only add the fragment on first creation; after recreation the fragment manager restores
        // the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            long mapId = getIntent().getExtras().getLong("MAP_ID", -1);
            if (mapId < 0) {
                finish();
                return;
            }

            Fragment fragment = MapViewFragment.newInstance(mapId, getScreenName());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        setTitle(getScreenName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Home closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
