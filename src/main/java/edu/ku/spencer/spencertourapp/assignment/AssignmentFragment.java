/*
 * Shows the art objects linked to one assignment, plus a button that opens the assignment's PDF
 * when one exists. Two kinds of loader share this fragment's callbacks. Id 1010 loads the PDF
 * media row and toggles the button, and every other id is handed to CollectionFragment. The list
 * query built by createQuery and the PDF query both read the collection id that newInstance stores
 * in the arguments. Without it, both fall back to -1. Tapping a row opens object detail for that
 * index.
 */
package edu.ku.spencer.spencertourapp.assignment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.assignment.query.AssignmentQuery;
import edu.ku.spencer.spencertourapp.data.model.AssignmentMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

public class AssignmentFragment
        extends CollectionFragment
        implements CollectionAdapter.OnObjectClickListener {

    /**
     * Hidden until loader 1010 returns a row; its click handler reads fileQuery.
     */
    private View assignmentButton;
    /**
     * Filled from the first row of loader 1010 and cleared on its reset. Null means there is
     * nothing to open.
     */
    private AssignmentMedia fileQuery;


    public AssignmentFragment() {
        super();
    }

    /**
     * @param id - the ID of the collection which this Fragment will focus on
     * @return - a new Fragment
     */
    public static AssignmentFragment newInstance(long id) {
        AssignmentFragment fragment = new AssignmentFragment();
        Bundle args = new Bundle();
        // This key must match the one read in createQuery and createLoader, or both queries use
        // -1.
        args.putLong("COLLECTION_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Goes through the overridden createLoader so id 1010 gets the PDF query instead of the
        // parent's.
        return createLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup parent, Bundle bundle) {
        View view = super.onCreateView(li, parent, bundle);

        if (view != null) {
            assignmentButton = view.findViewById(R.id.view_assignment_button);
            // Starts hidden so it only appears once the PDF loader reports a row.
            assignmentButton.setVisibility(View.GONE);

            assignmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the PDF row has loaded, or after a reset, do nothing.
                    if (fileQuery != null) {
                        String url = RemoteApi.buildAssetUrl(
                                fileQuery.getAssignmentId(),       // id
                                fileQuery.getLinkId(),             // linkId
                                fileQuery.getName(),               // filename
                                fileQuery.getExt());               // extension

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "application/pdf");
                        // If no activity can be started for the intent, the catch below shows a
                        // toast instead of crashing.
                        intent = Intent.createChooser(intent, "Open File");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Unable to open PDF. Please download a PDF reader and try again.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        // loader for the assignment's PDF file
        getLoaderManager().initLoader(1010, null, this);

        return view;
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Only the PDF loader is handled here. Resetting it drops the media row and hides the
        // button, and all other loaders go to the parent.
        if (loader.getId() == 1010) {
            fileQuery = null;
            assignmentButton.setVisibility(View.GONE);
        } else {
            super.onLoaderReset(loader);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        if (loader.getId() == 1010) {
            // Only the first row is used, so with several pdf rows the AssignmentMedia sort order
            // decides which file opens.
            if (data.getCount() > 0) {
                data.moveToFirst();
                fileQuery = new AssignmentMedia(data);
                assignmentButton.setVisibility(View.VISIBLE);
            } else {
                assignmentButton.setVisibility(View.GONE);
            }

        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public CursorLoader createQuery() {
        // This instance only supplies URI, projection, selection and sort. AssignmentAdapter reads
        // rows with its own instances.
        AssignmentQuery query = new AssignmentQuery();
        // Example: collection id 42 gives selection link.assignmentId = ? with args {"42"}.
        return new CursorLoader(getActivity(), query.getUri(), query.getProjection(),
                query.getSelection(), query.argsForId(getArguments().getLong("COLLECTION_ID", -1L)),
                query.getSortOrder());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assignment_list_fragment;
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        CursorLoader loader;
        // Id 1010 selects media rows of this assignment whose ext is exactly pdf.
        if (id == 1010) {
            AssignmentMedia model = new AssignmentMedia();
            loader = new CursorLoader(getActivity(),
                    model.getUri(), model.getProjection(), "assignmentId = ? AND ext = ?",
                    new String[] {Long.toString(getArguments().getLong("COLLECTION_ID", -1L)), "pdf" },
                    model.getSortOrder());
        } else {
            loader = super.createLoader(id, bundle);
        }
        return loader;
    }

    @Override
    protected CollectionAdapter createAdapter() {
        // The fragment registers itself so row taps reach onObjectClick.
        AssignmentAdapter adapter = new AssignmentAdapter(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onObjectClick(int index) {
        // Passes the tapped index unchanged to openObjectDetail; no section headers are inserted
        // in this list.
        openObjectDetail(index);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
