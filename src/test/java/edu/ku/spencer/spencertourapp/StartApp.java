package edu.ku.spencer.spencertourapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import edu.ku.spencer.spencertourapp.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: launches the app at LoadingActivity under Robolectric against the web API
 * stand-in, and prints what each screen it reaches shows. Not a test; run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // This base url replaces the one the app uses, so every request of this run goes to the
        // local test server.
        System.out.println("Web API stand-in at " + TestSupport.server().baseUrl());
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final ProgressBar progress = (ProgressBar) loading.findViewById(R.id.loadingProgress);
        System.out.println("LoadingActivity: progress bar, max " + progress.getMax());
        // One main-thread task at a time, so that each progress step the sync posts is seen.
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // -1 matches no progress value, so the first reading is always printed.
        int shown = -1;
        // There is no deadline here, unlike TestSupport.waitFor. If LoadingActivity never
        // finishes, this loop never ends.
        while (!loading.isFinishing()) {
            if (looper.isIdle()) {
                // An idle looper can still get more posts from the sync thread. A short sleep
                // waits for them without spinning.
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            if (progress.getProgress() != shown) {
                shown = progress.getProgress();
                System.out.println("LoadingActivity: progress " + shown + "%");
            }
        }
        // Fails unless HomeActivity was the last screen the loading screen started.
        final HomeActivity home = TestSupport.next(loading, HomeActivity.class);
        System.out.println("HomeActivity: " + home.getSupportActionBar().getTitle() + " / " + home.getSupportActionBar().getSubtitle());
        for (int id : new int[] {R.id.whats_new, R.id.tours, R.id.exhibitions, R.id.maps, R.id.assignment, R.id.search}) {
            final Button button = (Button) home.findViewById(id);
            System.out.println("HomeActivity: button \"" + button.getText() + "\" " + (button.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
