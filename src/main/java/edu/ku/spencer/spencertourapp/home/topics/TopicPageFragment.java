package edu.ku.spencer.spencertourapp.home.topics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.Locale;

import edu.ku.spencer.spencertourapp.assignment.AssignmentActivity;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.data.model.WhatsNew;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.map.view.MapViewActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;

/**
 * The list of one topic, loaded from the provider's "<topic>PageFragment/" query; a selection opens
 * the screen of the topic's type. The topic is kept in the arguments so it survives recreation.
 */
public class TopicPageFragment extends TopicListFragment {

    /**
     * A topic that onCollectionSelected does not name still lists rows, but selecting one opens
     * nothing.
     */
    public static TopicPageFragment newInstance(String topic) {
        TopicPageFragment fragment = new TopicPageFragment();
        Bundle args = new Bundle();
        args.putString("TOPIC", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CursorLoader createLoader() {
        // E.g. topic "tour" queries "tourPageFragment/".
        Uri uri = TourContentProvider.buildUri(getCollectionType() + "PageFragment/");
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    protected String getCollectionType() {
        return getArguments().getString("TOPIC");
    }

    @Override
    public void onCollectionSelected(String title, long id) {
        String type = getCollectionType();

        // A What's New row carries the entry's own row id; the entry names its target's type
        // and id.
        if (type.equals("whatsNew")) {
            WhatsNew entry = new WhatsNew(id);
            // Locale.US keeps lowercasing independent of the device language, so the switch cases
            // match whatever case the entry stores.
            type = entry.getType().toLowerCase(Locale.US);
            id = entry.getTargetId();
        }

        Intent intent;
        switch (type) {
            case "exhibition":
                intent = new Intent(getActivity(), ExhibitionActivity.class);
                break;
            case "tour":
                intent = new Intent(getActivity(), TourActivity.class);
                break;
            case "assignment":
                intent = new Intent(getActivity(), AssignmentActivity.class);
                break;
            case "map":
                // Maps and objects take their own extras instead of the COLLECTION_* ones, so they
                // start and return here.
                startActivity(new Intent(getActivity(), MapViewActivity.class)
                        .putExtra("MAP_ID", id)
                        .putExtra("MAP_NAME", title));
                return;
            case "object":
                // The object opens as a family of one, titled with its own title.
                startActivity(new Intent(getActivity(), ArtObjectActivity.class)
                        .putExtra("COLLECTION_TITLE", title)
                        .putExtra("OBJECT_FAMILY", new long[] {id}));
                return;
            default:
                // An unknown type opens nothing.
                return;
        }
        // After a What's New redirect, type is the target's type, not "whatsNew".
        startActivity(intent.putExtra("COLLECTION_ID", id)
                .putExtra("COLLECTION_NAME", title)
                .putExtra("COLLECTION_TYPE", type));
    }
}
