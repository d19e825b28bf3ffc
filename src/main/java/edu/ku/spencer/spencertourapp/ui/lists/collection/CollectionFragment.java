/*
 * Base fragment for a searchable collection list. onCreateView builds the adapter from
 * createAdapter, attaches it to an EmptyRecyclerView and starts one cursor loader whose query
 * comes from createQuery. Loader results replace the adapter's cursor. A toolbar search field
 * feeds its text to the adapter's filter, which calls runSearch to requery with a LIKE match over
 * every projected column. The search state survives recreation through the saved instance bundle.
 * Tapping a row opens ArtObjectActivity with the collection details and all of the list's object
 * ids.
 */
package edu.ku.spencer.spencertourapp.ui.lists.collection;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.ixdevio.ui.EmptyRecyclerView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;

public abstract class CollectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Created in onCreateView; the loader callbacks, search watcher and openObjectDetail all use it,
   * so they depend on the view having been created.
   */
  protected CollectionAdapter adapter;
  protected Drawable searchIcon, closeIcon;
  protected MenuItem searchMenuItem;
  /**
   * Whether the search bar is showing. It is saved and restored so onCreateOptionsMenu can reopen
   * the bar after recreation.
   */
  protected boolean searchOpen;
  /**
   * Current search text; an empty string means the list is unfiltered.
   */
  protected String searchQuery;

  protected abstract CursorLoader createQuery();

  protected abstract CollectionAdapter createAdapter();

  /**
   * The layout must contain views with ids recycler and empty.
   */
  protected int getLayoutId() {
    return R.layout.ui_widget_recyclerview;
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    return createLoader(id, args);
  }

  /**
   * Only loader id 20071120 is recognised; any other id gets null.
   */
  public CursorLoader createLoader(int id, Bundle args) {
    switch (id) {
      case 20071120:
        return createQuery();
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case 20071120:
        adapter.changeCursor(data);
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    switch (loader.getId()) {
      case 20071120:
        // Dropping the cursor on reset keeps the adapter from holding data the loader no longer
        // provides.
        adapter.changeCursor(null);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Create fresh instance if no old one available
    if (savedInstanceState == null) {
      // A fresh fragment starts closed with an empty query, so closeSearch's contentEquals never
      // sees null here.
      searchOpen = false;
      searchQuery = "";
    } else {
      // Load search bar's values from saved instance
      searchOpen = savedInstanceState.getBoolean("SEARCH_OPENED_SIS");
      // These keys must match the ones written in onSaveInstanceState.
      searchQuery = savedInstanceState.getString("SEARCH_QUERY_SIS");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save search bar's values
    outState.putBoolean("SEARCH_OPENED_SIS", searchOpen);
    outState.putString("SEARCH_QUERY_SIS", searchQuery);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(getLayoutId(), container, false);

    // Adds empty view text to recycler view when shown
    ((TextView) v.findViewById(R.id.empty)).setText(R.string.collection_view_empty);

    // Adds adapter to recycler view
    adapter = createAdapter();

    // Setup recycler
    EmptyRecyclerView recycler = (EmptyRecyclerView) v.findViewById(R.id.recycler);
    recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    recycler.setEmptyView(v.findViewById(R.id.empty));
    recycler.setAdapter(adapter);

    // Listens whenever search query is changed
    adapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence constraint) {
        // Each filter request is answered by requerying with the typed text.
        return runSearch(constraint);
      }
    });

    loadIcons();
    // Starts or reattaches the loader under the id that createLoader and the callbacks recognise.
    // The adapter must already exist because results go straight to it.
    getLoaderManager().initLoader(20071120, null, this);

    // Without this, onCreateOptionsMenu would not run and no search item would appear.
    setHasOptionsMenu(true);
    return v;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Keeps the search item so openSearch and closeSearch can swap its icon.
    searchMenuItem = menu.findItem(R.id.action_search);
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.search, menu);
    // A search bar that was open before the screen was recreated is rebuilt with its query.
    if (searchOpen) {
      // The item is looked up here because openSearch sets its icon, and onPrepareOptionsMenu has
      // not run yet at this point.
      searchMenuItem = menu.findItem(R.id.action_search);
      openSearch(searchQuery);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_search:
        // Open or close search, depending on whether search is already open
        if (searchOpen)
          closeSearch();
        else
          openSearch(searchQuery);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  protected void loadIcons() {
    // Both icons must be loaded before openSearch or closeSearch set them on the menu item.
    searchIcon = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.search);
    closeIcon = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.close);
  }

  /**
   * Starts the detail screen with the host's collection name, type and id. These default to "", ""
   * and -1 when the host is not a CollectionActivity. It also passes every object id in the list
   * and the tapped position so the detail screen can page through them.
   */
  protected void openObjectDetail(int position) {
    String collectionName = "";
    String collectionType = "";
    long collectionId = -1;
    if (getActivity() instanceof CollectionActivity) {
      collectionName = ((CollectionActivity) getActivity()).getCollectionName();
      collectionType = ((CollectionActivity) getActivity()).getCollectionType();
      collectionId = ((CollectionActivity) getActivity()).getCollectionId();
    }

    // Open detail view
    Intent intent = new Intent(getActivity(), ArtObjectActivity.class);
    intent.putExtra("COLLECTION_TITLE", collectionName);
    intent.putExtra("COLLECTION_TYPE", collectionType);
    intent.putExtra("COLLECTION_ID", collectionId);
    intent.putExtra("OBJECT_FAMILY", adapter.getObjectIds());
    intent.putExtra("OBJECT_POSITION", position);
    startActivity(intent);
  }

  /**
   * Builds a search cursor from the subclass query. Each projected column's output name is matched
   * with LIKE against %text%, the matches are ORed, and the original selection is ANDed on. For
   * example, projection "t.name AS t_name" and "t.year AS t_year" with selection "t.tourId = ?"
   * gives "( t_name LIKE ? OR t_year LIKE ? ) AND t.tourId = ?". Its arguments are "%text%",
   * "%text%" and then the tour id.
   */
  protected Cursor runSearch(CharSequence constraint) {
    // Get query
    CursorLoader query = createQuery();

    // Get query's variables
    String[] projection = query.getProjection();
    String selection = query.getSelection();
    // The query must have a selection and its arguments. Those arguments are copied after the
    // search arguments, matching the order of their placeholders.
    String[] selectionArgs = query.getSelectionArgs();

    // Create new selection and selectionArgs to include search query
    String[] newSelectionArgs = new String[projection.length + selectionArgs.length];
    String newSelection = "";
    for (int i = 0; i < projection.length; i++) {
      // The last space-separated token is the output name, which is the alias when there is one,
      // so aliased columns are matched by their alias.
      String[] split = projection[i].split(" ");
      newSelection += split[split.length - 1].toLowerCase() + " LIKE ?" + (i + 1 < projection.length ? " OR " : "");
      newSelectionArgs[i] = "%" + constraint.toString() + "%";
    }
    newSelection = "( " + newSelection + " ) AND " + selection;

    // Combine old selectionArgs with new ones
    System.arraycopy(selectionArgs, 0, newSelectionArgs, projection.length, selectionArgs.length);

    // Return query
    return getActivity().getContentResolver().query(
      query.getUri(),
      projection,
      newSelection,
      newSelectionArgs,
      query.getSortOrder()
    );
  }

  /**
   * Each edit stores the text in searchQuery and filters the adapter with it; nothing happens
   * until the adapter exists.
   */
  private TextWatcher searchWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      // Update adapter with search text
      if (adapter != null) {
        searchQuery = s.toString();
        adapter.getFilter().filter(searchQuery);
      }
    }
  };

  /**
   * Replaces the action bar title with the search bar layout, sized to fill the toolbar. It fills
   * in the given text, focuses the field and shows the close icon. It needs a CollectionActivity
   * host and searchMenuItem already set. If the action bar is null, nothing changes and searchOpen
   * stays false.
   */
  private void openSearch(String value) {
    android.support.v7.app.ActionBar bar = ((CollectionActivity) getActivity()).getSupportActionBar();

    if (bar != null) {
      // Enable custom view and disable title
      bar.setDisplayShowCustomEnabled(true);
      bar.setDisplayShowTitleEnabled(false);

      // Set custom layout
      bar.setCustomView(R.layout.search_bar);

      // Changed custom view to fill toolbar
      bar.setCustomView(bar.getCustomView(), new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // Focus on search text
      EditText search = (EditText) bar.getCustomView().findViewById(R.id.search);
      // The watcher is attached before setText, so restoring a saved query also reruns the filter
      // with it.
      search.addTextChangedListener(searchWatcher);
      search.setText(value);
      search.requestFocus();

      // Update menu item and variable
      searchMenuItem.setIcon(closeIcon);
      searchOpen = true;
    }
  }

  /**
   * Restores the title and search icon, and clears the query and refilters only when a query was
   * active, so the full list returns. Unlike openSearch, the icon and flag change even when the
   * action bar is null.
   */
  private void closeSearch() {
    android.support.v7.app.ActionBar bar = ((CollectionActivity) getActivity()).getSupportActionBar();

    if (bar != null) {
      // Disable custom view and re-enable title
      bar.setDisplayShowTitleEnabled(true);
      bar.setDisplayShowCustomEnabled(false);
    }

    // Update menu item and variable
    searchMenuItem.setIcon(searchIcon);
    searchOpen = false;

    // Reset adapter with no search text
    if (adapter != null && !searchQuery.contentEquals("")) {
      searchQuery = "";
      adapter.getFilter().filter(searchQuery);
    }
  }

}
