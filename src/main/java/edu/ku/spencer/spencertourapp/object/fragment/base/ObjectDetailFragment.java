/*
 * Abstract base for an object detail screen: it inflates the subclass's layout, finds its title
 * view and starts a loader under loaderId, while subclasses create that loader and handle its
 * results. Once a subclass fills artObject, updateTitle shows the title or hides the view.
 * onLoaderReset drops artObject, so updateTitle does nothing until new data arrives. createArgs
 * packs the three argument keys subclasses read back with getArguments.
 */
package edu.ku.spencer.spencertourapp.object.fragment.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;

public abstract class ObjectDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected final int loaderId = 203;
    protected View rootView;
    protected ArtObjectDetailQuery artObject;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        // The inflated tree is kept in rootView, so a later onCreateView on the same instance
        // returns the same views instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        titleView = (TextView) rootView.findViewById(getTitleResId());

        // initLoader reuses an existing loader with this id, so a recreated view gets the earlier
        // result instead of a new query.
        getLoaderManager().initLoader(loaderId, null, this);

        return rootView;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        artObject = null;
    }

    protected abstract int getLayoutResId();
    protected abstract int getTitleResId();

    protected Bundle createArgs(long objectId, long collId, String collType) {
        Bundle args = new Bundle();
        args.putLong("OBJECT_ID", objectId);
        args.putLong("COLLECTION_ID", collId);
        args.putString("COLLECTION_TYPE", collType);
        return args;
    }

    protected void updateTitle() {
        if (rootView != null && artObject != null && titleView != null) {
            // A title that is empty or the literal text "null" hides the view rather than showing
            // a blank or the word null.
            if (artObject.getTitle().isEmpty() ||
                    artObject.getTitle().equalsIgnoreCase("null")) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(artObject.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }
}
