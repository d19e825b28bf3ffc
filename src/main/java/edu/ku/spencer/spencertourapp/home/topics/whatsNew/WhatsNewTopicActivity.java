/*
 * Lists What's New: TopicPageFragment gets "whatsNew" and queries "whatsNewPageFragment/"; a
 * selected entry opens the screen for the type and id that entry names.
 */
package edu.ku.spencer.spencertourapp.home.topics.whatsNew;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.home.topics.TopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicPageFragment;

public class WhatsNewTopicActivity extends TopicActivity {

    @Override
    protected Fragment createFragment() {
        return TopicPageFragment.newInstance("whatsNew");
    }

    @Override
    protected String getScreenName() {
        return "What's New";
    }
}
