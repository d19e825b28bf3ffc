/*
 * Lists tours: TopicPageFragment gets "tour", which builds its "tourPageFragment/" query and opens
 * TourActivity for a selected row.
 */
package edu.ku.spencer.spencertourapp.home.topics.tour;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.home.topics.TopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicPageFragment;

public class TourTopicActivity extends TopicActivity {

    @Override
    protected Fragment createFragment() {
        return TopicPageFragment.newInstance("tour");
    }

    @Override
    protected String getScreenName() {
        return "Tours";
    }
}
