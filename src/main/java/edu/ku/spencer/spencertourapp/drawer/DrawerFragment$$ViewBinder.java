/*
 * Wires six sidebar navigation views in DrawerFragment's layout to its staticNavigationItemClicked
 * handler. bind looks up each view by id through the supplied Finder and attaches a click listener
 * that passes the clicked view to the fragment, which then switches on its id. Because
 * findRequiredView is used, a layout that lacks any of the six ids fails when bind runs, not when
 * a view is clicked.
 */
package edu.ku.spencer.spencertourapp.drawer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import edu.ku.spencer.spencertourapp.R;

public class DrawerFragment$$ViewBinder<T extends edu.ku.spencer.spencertourapp.drawer.DrawerFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text names the handler in the error that findRequiredView raises if the id is
        // missing from source.
        view = finder.findRequiredView(source, R.id.sidebar_navigation_search, "method 'staticNavigationItemClicked'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap cannot start the
        // same activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
        // The other ids use the same lookup and forwarding; only the id differs, and the handler
        // tells them apart with getId.
        view = finder.findRequiredView(source, R.id.sidebar_navigation_maps, "method 'staticNavigationItemClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.sidebar_navigation_beacons, "method 'staticNavigationItemClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.sidebar_navigation_feedback, "method 'staticNavigationItemClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.sidebar_navigation_refresh, "method 'staticNavigationItemClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.sidebar_navigation_about, "method 'staticNavigationItemClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.staticNavigationItemClicked(clicked);
            }
        });
    }

    /**
     * Left empty because bind stores no view references on target, so there is nothing to clear.
     */
    @Override
    public void unbind(T target) {
    }
}
