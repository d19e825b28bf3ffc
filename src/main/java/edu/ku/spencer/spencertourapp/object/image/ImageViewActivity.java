/*
 * Shows an object's jpg images full screen in a ViewPager. onCreate reads OBJECT_ID from the
 * intent and starts loader 300. That loader queries media rows for the object with ext "jpg", and
 * onLoadFinished turns each row into an asset URL for an ImagePagerAdapter. A result with no rows
 * closes the activity. The toolbar title comes from the OBJECT_NAME extra.
 */
package edu.ku.spencer.spencertourapp.object.image;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

public class ImageViewActivity extends BaseTrackedActivity
        implements LoaderManager.LoaderCallbacks {

    @Bind(R.id.pager)
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter = null;

    /**
     * Stays -1 until onCreate reads the OBJECT_ID extra. A negative value means no object was
     * given.
     */
    private long objectId = -1;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Only id 300 yields a loader; any other id returns null.
        switch (id) {
            case 300:
                ArtObjectMedia objectMediaQuery = new ArtObjectMedia();
                loader = new CursorLoader(this, objectMediaQuery.getUri(),
                        objectMediaQuery.getProjection(),
                        "objectId = ? AND ext = ?",
                        new String[] { Long.toString(objectId), "jpg" },
                        objectMediaQuery.getSortOrder());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (data instanceof Cursor) {
            Cursor cursor = (Cursor)data;
            // An object with no jpg media closes the screen instead of showing an empty pager.
            if (cursor.getCount() <= 0) {
                finish();
            } else {
                String[] urls = new String[cursor.getCount()];
                // Rewinding to -1 makes moveToNext start at row 0 even if the cursor was read
                // before. getPosition then indexes urls directly, so three rows fill urls[0] to
                // urls[2].
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    urls[cursor.getPosition()] = RemoteApi.assetUrl(new ArtObjectMedia(cursor));
                }
                // The adapter is built once and reused on later loads; setUrls notifies the pager
                // of the new array.
                if (pagerAdapter == null) {
                    pagerAdapter = new ImagePagerAdapter(this, urls);
                } else {
                    pagerAdapter.setUrls(urls);
                }

                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_widget_pager;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getScreenName() {
        String objName = getIntent().getExtras().getString("OBJECT_NAME", "");
        return (objName.length() > 0) ? objName : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        objectId = args.getLong("OBJECT_ID", -1);
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (objectId < 0) finish();

        // Set the title text for the toolbar
        setTitle(getScreenName());

        // Binding comes before initLoader, so viewPager is assigned before any load result calls
        // setAdapter on it.
        ButterKnife.bind(this);
        getSupportLoaderManager().initLoader(300, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            // The toolbar's up button closes the screen just as back would.
            case android.R.id.home:
                // close this activity and return to the previous activity (if there is any)
                finish();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
