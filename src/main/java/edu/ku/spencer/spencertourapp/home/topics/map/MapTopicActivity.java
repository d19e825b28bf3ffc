package edu.ku.spencer.spencertourapp.home.topics.map;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.home.topics.TopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicPageFragment;

/**
 * The list of maps, opened from the home screen's Maps button and the drawer's Maps entry.
 */
public class MapTopicActivity extends TopicActivity {

    @Override
    protected Fragment createFragment() {
        // "map" selects the "mapPageFragment/" query; a selection opens MapViewActivity with
        // MAP_ID and MAP_NAME.
        return TopicPageFragment.newInstance("map");
    }

    @Override
    protected String getScreenName() {
        return "Maps";
    }
}
