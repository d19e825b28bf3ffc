/*
 * Base for topic screens that each host one fragment supplied by createFragment in
 * fragment_container. The fragment is added only on first creation, because on recreation the
 * fragment manager restores the one already added. A null fragment finishes the activity right
 * away. The toolbar's home button also finishes it.
 */
package edu.ku.spencer.spencertourapp.home.topics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

public abstract class TopicActivity extends BaseTrackedActivity {


    /* ************************************************************************************************************
     *
     * Abstract Methods
     *
     ************************************************************************************************************ */

    protected abstract Fragment createFragment();


    /* ************************************************************************************************************
     *
     * Overrides
     *
     ************************************************************************************************************ */

    @Override protected int getLayoutId() {
        return R.layout.coordinator_activity;
    }

    @Override protected int getToolbarId() {
        return R.id.toolbar;
    }

    /* ************************************************************************************************************
     *
     * Life Cycle
     *
     ************************************************************************************************************ */

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adding again after recreation would stack a second copy over the restored fragment.
        if (savedInstanceState == null) {

            Fragment fragment = createFragment();

            if (fragment == null) {
                // Returning here skips setTitle for an activity that is already finishing.
                finish();
                return;
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }

        // Runs on both first creation and recreation, since the title is not kept by the fragment.
        setTitle(getScreenName());
    }


    /* ************************************************************************************************************
     *
     * Options Menu
     *
     ************************************************************************************************************ */

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up/home closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
