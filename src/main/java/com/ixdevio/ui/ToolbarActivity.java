package com.ixdevio.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

/**
 * Activity that sets its layout and, when the layout holds one, its Toolbar as action bar with the
 * Up arrow shown; subclasses answer Up (android.R.id.home) in onOptionsItemSelected.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    /**
     * The Toolbar's view id; View.NO_ID for a screen without one.
     */
    protected int getToolbarId() {
        return View.NO_ID;
    }

    /**
     * The options menu resource; -1 (or any id not above 0) for none.
     */
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // View.NO_ID matches no view, so a screen without a toolbar gets null here.
        Toolbar toolbar = (Toolbar) findViewById(getToolbarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids of zero or below skip inflation, so the default -1 means no menu.
        if (getMenuResId() > 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
