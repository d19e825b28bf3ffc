/*
 * Runs the navigation drawer: a fixed set of navigation entries and a RecyclerView of social media
 * tiles loaded from a content provider. onAttach requires the host activity to implement
 * OnDrawerItemSelected, and each handled click starts a screen and then asks the host to close the
 * drawer. onCreateView binds the click handlers, builds the adapter and starts loader 700, whose
 * cursor goes into the adapter in onLoadFinished and is dropped in onLoaderReset. Tapping a tile
 * reads that row and opens its URL.
 */
package edu.ku.spencer.spencertourapp.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import edu.ku.spencer.spencertourapp.App;
import edu.ku.spencer.spencertourapp.LoadingActivity;
import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.beacon.BeaconActivity;
import edu.ku.spencer.spencertourapp.data.model.SocialMedia;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.search.SearchActivity;
import edu.ku.spencer.spencertourapp.survey.SurveyActivity;
import edu.ku.spencer.spencertourapp.ui.widget.NoScrollLayoutManager;

public class DrawerFragment
    extends Fragment
    implements LoaderManager.LoaderCallbacks, SocialMediaAdapter.OnItemClickListener
{
  /**
   * Set in onAttach from the host activity; every click path ends by calling closeDrawer on it.
   */
  OnDrawerItemSelected listener;
  protected SocialMediaAdapter adapter;

  public interface OnDrawerItemSelected
  {
    void closeDrawer();
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    // Rethrowing with the activity's name turns a bare cast failure into a message that says which
    // activity lacks the interface.
    try {
      listener = (OnDrawerItemSelected) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + " must implement OnDrawerItemSelected");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.sidebar_navigation, container, false);

    // Binding here attaches the click handlers to the six navigation entries before any other
    // setup.
    ButterKnife.bind(this, view);

    // The about entry is not shown
    View about = view.findViewById(R.id.sidebar_navigation_about);
    about.setVisibility(View.GONE);

    RecyclerView socialMediaRecycler = ButterKnife.findById(view, R.id.social_media_recycler);
    socialMediaRecycler.setLayoutManager(new NoScrollLayoutManager(getActivity()));

    adapter = new SocialMediaAdapter(getActivity());
    adapter.setOnItemClickListener(this);
    socialMediaRecycler.setAdapter(adapter);

    // Id 700 must match the cases in onCreateLoader and onLoadFinished; when the view is
    // recreated, initLoader reuses the existing loader and delivers its last cursor again.
    getLoaderManager().initLoader(700, null, this);

    return view;
  }

  @OnClick({
      R.id.sidebar_navigation_search,
      R.id.sidebar_navigation_maps,
      R.id.sidebar_navigation_beacons,
      R.id.sidebar_navigation_feedback,
      R.id.sidebar_navigation_refresh,
      R.id.sidebar_navigation_about
  })
  protected void staticNavigationItemClicked(View view)
  {
    // Each case falls through to closeDrawer below; an id that matches no case only closes the
    // drawer.
    switch (view.getId()) {
      case R.id.sidebar_navigation_about:
        Toast.makeText(getActivity(), "sidebar_navigation_about", Toast.LENGTH_SHORT).show();
        break;
      case R.id.sidebar_navigation_feedback:
        startActivity(new Intent(getActivity(), SurveyActivity.class));
        break;
      case R.id.sidebar_navigation_maps:
        startActivity(new Intent(getActivity(), MapTopicActivity.class));
        break;
      case R.id.sidebar_navigation_refresh:
        // Reset the last sync time and restart from the loading screen
        SharedPreferences.Editor editor = App.getAppPreferences(getActivity()).edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // LoadingActivity already reads -1.
        editor.putLong("KU_SPENCER_LAST_SERVER_SYNC", -1);
        editor.apply();
        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        // CLEAR_TOP with NEW_TASK removes any activities above an existing LoadingActivity, and
        // finish below also closes the activity that hosts the drawer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
        break;
      case R.id.sidebar_navigation_search:
        startActivity(new Intent(getActivity(), SearchActivity.class));
        break;
      case R.id.sidebar_navigation_beacons:
        startActivity(new Intent(getActivity(), BeaconActivity.class));
        break;
    }

    // For refresh this runs after finish has already been called on the host.
    listener.closeDrawer();
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args)
  {
    // Any id other than 700 returns null.
    CursorLoader loader = null;

    switch (id) {
      case 700:
        SocialMedia query = new SocialMedia();
        loader = new CursorLoader(
            getActivity(),
            query.getUri(),
            query.getProjection(),
            null, null,
            query.getSortOrder()
        );
        break;
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    // Results from other loader ids are ignored.
    if (data != null && data instanceof Cursor) {
      switch (loader.getId()) {
        case 700:
          adapter.changeCursor((Cursor) data);
          break;
      }
    }
  }

  @Override
  public void onLoaderReset(Loader loader)
  {
    // Dropping the cursor stops the adapter from reading data that the loader is about to release.
    adapter.changeCursor(null);
  }

  @Override
  public void onItemClick(int position)
  {
    // Only a Cursor item is handled; anything else returned for the position leaves the drawer
    // open.
    Object item = adapter.getItem(position);

    if (item instanceof Cursor) {
      Cursor cursor = (Cursor) item;

      // A cursor that is not on a row gives no URL, so the click does nothing.
      if (null == cursor || cursor.isAfterLast() || cursor.isBeforeFirst()) {
        return;
      }

      SocialMedia socialMedia = new SocialMedia();
      socialMedia.readCursor(cursor);

      String url = socialMedia.getUrl();

      if (!url.startsWith("http://") && !url.startsWith("https://")) {
        url = "http://" + url;
      }

      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

      listener.closeDrawer();
    }
  }
}
