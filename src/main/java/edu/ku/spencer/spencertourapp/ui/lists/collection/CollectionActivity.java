package edu.ku.spencer.spencertourapp.ui.lists.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

public abstract class CollectionActivity extends BaseTrackedActivity {

  protected abstract Fragment createFragment();

  protected String getCollectionName() {
    // Assumes the intent has extras; a missing bundle makes these getters throw.
    return getIntent().getExtras().getString("COLLECTION_NAME", "");
  }

  protected String getCollectionType() {
    return getIntent().getExtras().getString("COLLECTION_TYPE", "");
  }

  protected long getCollectionId() {
    return getIntent().getExtras().getLong("COLLECTION_ID", -1);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.coordinator_activity;
  }

  @Override
  protected int getToolbarId() {
    return R.id.toolbar;
  }

  @Override
  protected String getScreenName() {
    String name = getCollectionName();
    // Make sure at least the type is shown if name not given
    if (name.length() <= 0) {
      // trim leaves only "list" when the type is empty too.
      name = (getCollectionType() + " list").trim();
    }
    return name;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If layout not loaded, load it
    if (savedInstanceState == null) {
      // Create fragment, and stop if failed
      Fragment fragment = createFragment();
      if (fragment == null) {
        finish();
        return;
      }

      // Attach fragment to activity
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    // Set toolbar
    setTitle(getCollectionName());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Go back by closing this activity
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
