/*
 * Checks the assignment screen for "Looking Closely", opened from home through the assignment
 * topic list. When the synced content has a PDF for the assignment, the screen's button opens that
 * PDF through a chooser; when the PDF entry is dropped, the button stays hidden.
 */
package edu.ku.spencer.spencertourapp.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.home.topics.TopicListTest;
import edu.ku.spencer.spencertourapp.home.topics.assignment.AssignmentTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {
    private static AssignmentActivity open() throws Exception {
        return TopicListTest.openCollection(R.id.assignment, AssignmentTopicActivity.class, "Looking Closely", AssignmentActivity.class);
    }

    @Test
    public void theButtonOpensTheAssignmentPdf() throws Exception {
        TestSupport.sync();
        final AssignmentActivity assignment = open();
        final View button = assignment.findViewById(R.id.view_assignment_button);
        // The button is shown only after the assignment's data has loaded.
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        final Intent chooser = shadowOf(assignment).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The path holds assignment 30 and link 7002, the ids of the assignment and of its pdf
        // media row in the sample content.
        assertEquals(TestSupport.server().baseUrl() + "api/v4/asset/30/7002/looking-closely.pdf", view.getDataString());
    }

    @Test
    public void withoutAPdfTheButtonStaysHidden() throws Exception {
        // Drops the second AssignmentMedia entry, which this test expects to be the PDF.
        TestSupport.sync(data -> data.getJSONArray("AssignmentMedia").remove(1));
        final AssignmentActivity assignment = open();
        TestSupport.list(assignment, 2);
        // Waits for the two-row list and then for loaders to settle, so a button that was going to
        // be shown would be visible by now.
        TestSupport.settle();
        assertEquals(View.GONE, assignment.findViewById(R.id.view_assignment_button).getVisibility());
    }
}
