/*
 * Tests the loading screen. After TestSupport.server() it syncs, fills its progress bar and moves
 * on to home with six buttons shown; with no active network it stops at a dialog instead.
 */
package edu.ku.spencer.spencertourapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import edu.ku.spencer.spencertourapp.home.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Test
    public void firstRunSyncsAndOpensHomeWithTopicButtons() throws Exception {
        TestSupport.server();
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing marks that loading has handed over, so the progress bar is read in
                // its final state.
                return loading.isFinishing();
            }
        });
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.loadingProgress)).getProgress());

        final HomeActivity home = TestSupport.next(loading, HomeActivity.class);
        // Each topic button and search must be visible once home has opened.
        for (int id : new int[] {R.id.whats_new, R.id.tours, R.id.exhibitions, R.id.maps, R.id.assignment, R.id.search}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void firstRunWithoutNetworkShowsNoConnectionDialog() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the connectivity manager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits for any dialog; the cast below takes it to be the support
                // AlertDialog.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // No activity was started, so without a network loading does not go on to home.
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
    }
}
