/*
 * Hosts the survey screen in a toolbar activity, supplying its layout and toolbar ids. On a fresh
 * start it adds a SurveyFragment to the fragment container. It closes when the Up/Home button is
 * pressed.
 */
package edu.ku.spencer.spencertourapp.survey;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixdevio.ui.ToolbarActivity;

import edu.ku.spencer.spencertourapp.R;

public class SurveyActivity extends ToolbarActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add the fragment
        if (savedInstanceState == null) {
            // This runs only on a fresh start; after recreation the fragment manager restores the
            // existing fragment, so adding again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SurveyFragment.newInstance())
                    .commit();
        }

        // Set the title
        setTitle("Museum Survey");
    }

    @Override protected int getLayoutId() { return R.layout.coordinator_activity; }
    @Override protected int getToolbarId() { return R.id.toolbar; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
