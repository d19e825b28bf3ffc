/*
 * Drawer-based activity with the same screen-view reporting: it takes App's tracker in onCreate
 * and sends a hit under getScreenName on each onResume. The hit is skipped if the tracker or name
 * is null. When a drawer item calls closeDrawer, it closes every open drawer in drawerLayout.
 */
package edu.ku.spencer.spencertourapp.ui.base;

import android.os.Bundle;

import com.ixdevio.ui.DrawerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.drawer.DrawerFragment;

public abstract class BaseTrackedFragment extends DrawerActivity implements DrawerFragment.OnDrawerItemSelected {

  protected Tracker tracker;

  protected abstract String getScreenName();

  @Override
  public void closeDrawer() {
    drawerLayout.closeDrawers();
  }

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
