/*
 * Lists exhibitions: TopicPageFragment gets "exhibition", which builds its
 * "exhibitionPageFragment/" query and opens ExhibitionActivity for a selected row.
 */
package edu.ku.spencer.spencertourapp.home.topics.exhibition;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.home.topics.TopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicPageFragment;

public class ExhibitionTopicActivity extends TopicActivity {

    @Override
    protected Fragment createFragment() {
        return TopicPageFragment.newInstance("exhibition");
    }

    @Override
    protected String getScreenName() {
        return "Exhibitions";
    }
}
