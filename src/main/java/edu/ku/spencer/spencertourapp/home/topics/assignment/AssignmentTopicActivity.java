/*
 * Lists assignments: TopicPageFragment gets "assignment", which builds its
 * "assignmentPageFragment/" query and opens AssignmentActivity for a selected row.
 */
package edu.ku.spencer.spencertourapp.home.topics.assignment;

import android.support.v4.app.Fragment;

import edu.ku.spencer.spencertourapp.home.topics.TopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicPageFragment;

public class AssignmentTopicActivity extends TopicActivity {

    @Override
    protected Fragment createFragment() {
        return TopicPageFragment.newInstance("assignment");
    }

    @Override
    protected String getScreenName() {
        return "Assignments";
    }
}
