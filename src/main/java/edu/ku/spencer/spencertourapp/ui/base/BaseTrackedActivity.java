/*
 * Base activity that reports a screen view each time it resumes. It takes the tracker from App in
 * onCreate, and onResume sends a hit under getScreenName's value. The hit is skipped when either
 * the tracker or the name is null.
 */
package edu.ku.spencer.spencertourapp.ui.base;

import android.os.Bundle;

import com.ixdevio.ui.ToolbarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import edu.ku.spencer.spencertourapp.App;

public abstract class BaseTrackedActivity extends ToolbarActivity {

  protected Tracker tracker;

  protected abstract String getScreenName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tracker = ( (App) getApplication() ).getTracker();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if ( tracker != null && getScreenName() != null ) {
      // Tracker found, so send stats
      tracker.setScreenName(getScreenName());

      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

}
