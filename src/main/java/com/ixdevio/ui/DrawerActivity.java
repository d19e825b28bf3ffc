package com.ixdevio.ui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * ToolbarActivity whose layout holds a DrawerLayout: the toolbar shows the title and subtitle and
 * its navigation button opens and closes the drawer.
 */
public abstract class DrawerActivity extends ToolbarActivity {

    protected DrawerLayout drawerLayout;

    protected abstract int getTitleId();

    protected abstract int getSubtitleId();

    protected abstract int getDrawerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleId());
        // Needs the action bar that ToolbarActivity.onCreate sets, so it must follow the super
        // call.
        getSupportActionBar().setSubtitle(getSubtitleId());

        drawerLayout = (DrawerLayout) findViewById(getDrawerId());
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                (Toolbar) findViewById(getToolbarId()), 0, 0);
        drawerLayout.addDrawerListener(toggle);
        // Makes the navigation icon match the drawer's current state, e.g. after recreation.
        toggle.syncState();
    }
}
