/*
 * Home screen with one button per content topic. Each topic button is shown only when a COUNT
 * query on that topic's URI returns more than zero rows, while the search button is never hidden
 * here. Visibility is computed synchronously once, in onCreate. While the screen is resumed, a
 * BeaconManager runs and an indefinite snackbar offers a "View" action into the beacon screen.
 * Both are stopped or dismissed in onPause. The snackbar field is non-null only while a snackbar
 * is showing, which keeps onResume from stacking them.
 */
package edu.ku.spencer.spencertourapp.home;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.beacon.BeaconActivity;
import edu.ku.spencer.spencertourapp.beacon.BeaconManager;
import edu.ku.spencer.spencertourapp.data.model.Assignment;
import edu.ku.spencer.spencertourapp.data.model.Exhibition;
import edu.ku.spencer.spencertourapp.data.model.TourMap;
import edu.ku.spencer.spencertourapp.data.model.Tour;
import edu.ku.spencer.spencertourapp.data.model.WhatsNew;
import edu.ku.spencer.spencertourapp.home.topics.assignment.AssignmentTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.exhibition.ExhibitionTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.tour.TourTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.whatsNew.WhatsNewTopicActivity;
import edu.ku.spencer.spencertourapp.search.SearchActivity;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedFragment;

public class HomeActivity extends BaseTrackedFragment {
    /**
     * Created in onCreate, started in onResume and stopped in onPause.
     */
    private BeaconManager beaconHelper;

    /* ************************************************************************************************************
     *
     * Private Methods
     *
     ************************************************************************************************************ */

    private int countItems(Uri uri) {
        // Asks the provider for one aggregate column, numItems, rather than fetching rows.
        Cursor cursor = getContentResolver().query(uri, new String[] {"COUNT( * ) AS numItems"}, null, null, null);

        // Stays 0 when the cursor is null.
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            // If no row exists or numItems is absent, getColumnIndex gives -1 or the cursor has no
            // row, getInt throws, and the count falls back to 0. The finally block closes the
            // cursor on both paths.
            try {
                count = cursor.getInt(cursor.getColumnIndex("numItems"));
            } catch (Exception e) {
                count = 0;
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    private void setupTopicButtons() {

        // Threshold: a topic button appears only when its count is above 0, so an empty or
        // unreadable topic is hidden.
        int emptyCount = 0;

        View whatsNewBtn = findViewById(R.id.whats_new);
        // Each topic check runs one synchronous provider query on the calling thread. These checks
        // are not repeated in onResume.
        whatsNewBtn.setVisibility(countItems(new WhatsNew().getUri()) > emptyCount ? View.VISIBLE : View.GONE);
        whatsNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, WhatsNewTopicActivity.class);
                startActivity(intent);
            }
        });


        View toursBtn = findViewById(R.id.tours);
        toursBtn.setVisibility(countItems(new Tour().getUri()) > emptyCount ? View.VISIBLE : View.GONE);
        toursBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, TourTopicActivity.class);
                startActivity(intent);

            }
        });

        View exhibitionsBtn = findViewById(R.id.exhibitions);
        exhibitionsBtn.setVisibility(countItems(new Exhibition().getUri()) > emptyCount ? View.VISIBLE : View.GONE);
        exhibitionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ExhibitionTopicActivity.class);
                startActivity(intent);
            }
        });

        View mapsBtn = findViewById(R.id.maps);
        mapsBtn.setVisibility(countItems(new TourMap().getUri()) > emptyCount ? View.VISIBLE : View.GONE);
        mapsBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MapTopicActivity.class);
                startActivity(intent);
            }
        });

        View assignmentsBtn = findViewById(R.id.assignment);
        assignmentsBtn.setVisibility(countItems(new Assignment().getUri()) > emptyCount ? View.VISIBLE : View.GONE);
        assignmentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AssignmentTopicActivity.class);
                startActivity(intent);
            }
        });

        // Search gets no count check, so its visibility is whatever the layout sets.
        View searchBtn = findViewById(R.id.search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Non-null only while a snackbar is on screen; cleared by the dismissal callback.
     */
    private Snackbar snackbar;


    private void showBeaconSnackbar() {
        // The snackbar has an empty message and carries only the "View" action. LENGTH_INDEFINITE
        // keeps it up until it is dismissed.
        snackbar = Snackbar.make(findViewById(R.id.wrapper), "", Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.White));
        snackbar.setAction("View", new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, BeaconActivity.class);
                startActivity(intent);
            }
        });
        // Clearing the field on any dismissal lets the next onResume create a fresh snackbar.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                HomeActivity.this.snackbar = null;

            }
        });
        snackbar.show();
    }

    /* ************************************************************************************************************
     *
     * Overrides
     *
     ************************************************************************************************************ */

    @Override protected int getLayoutId() {
        return R.layout.home_layout;
    }

    @Override protected int getTitleId() {
        return R.string.app_name;
    }

    @Override protected int getSubtitleId() {
        return R.string.home_activity;
    }

    @Override protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override protected int getDrawerId() {
        return R.id.drawer;
    }

    @Override protected String getScreenName() {
        // The screen name for tracking reuses the subtitle string.
        return getResources().getString(R.string.home_activity);
    }

    /* ************************************************************************************************************
     *
     * Life Cycle
     *
     ************************************************************************************************************ */

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onResume and onPause call start and stop on it.
        beaconHelper = new BeaconManager(this);

        setupTopicButtons();
    }

    @Override protected void onPause() {
        super.onPause();
        // Beacon ranging is stopped and the snackbar dismissed whenever the screen leaves the
        // foreground.
        beaconHelper.stop();
        if (snackbar != null) snackbar.dismiss();
    }

    @Override protected void onResume() {
        super.onResume();
        beaconHelper.start(this);
        // Only creates a snackbar when none is showing, so repeated resumes do not stack them.
        if(snackbar == null) showBeaconSnackbar();
    }
}
