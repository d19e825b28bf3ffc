package edu.ku.spencer.spencertourapp.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout that never scrolls by itself, for a list inside a view that scrolls as a
 * whole.
 */
public class NoScrollLayoutManager extends LinearLayoutManager {

    public NoScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical drags are left to the enclosing scrolling view.
        return false;
    }
}
