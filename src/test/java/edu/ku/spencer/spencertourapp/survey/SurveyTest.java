/*
 * Tests the feedback survey: how each question shows its input, what the upload carries, and the
 * dialogs after success and failure. questions() waits until both questions are bound. submit()
 * taps Submit, waits for a dialog to show, checks that exactly one survey arrived at the test
 * server, and decodes it into answers by question id. The failure test reroutes uploads by
 * changing the tourapp.baseUrl system property. It later puts the property back, since a system
 * property outlives the test that set it.
 */
package edu.ku.spencer.spencertourapp.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.home.HomeActivity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Test
    public void surveyShowsQuestionsInOrderPostsAnswersAndThanks() throws Exception {
        TestSupport.sync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.sidebar_navigation_feedback).performClick();
        final SurveyActivity survey = TestSupport.next(home, SurveyActivity.class);
        final RecyclerView list = questions(survey);

        // The first question is a yes/no toggle, so its free-text field is GONE.
        final View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Is this your first visit?", ((TextView) first.findViewById(R.id.question)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.toggle).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.text).getVisibility());
        // The second is free text, the reverse of the first.
        final View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("What did you enjoy most?", ((TextView) second.findViewById(R.id.question)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.toggle).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.text).getVisibility());

        ((Switch) first.findViewById(R.id.toggle)).performClick();
        ((EditText) second.findViewById(R.id.text)).setText("The prints");
        // The toggled switch is posted as "true" and the text as typed; the TreeMap orders by qid,
        // so the string form is stable.
        assertEquals("{1=true, 2=The prints}", submit(survey).toString());

        final AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank You!", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // Accepting the thank-you closes the survey.
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(survey.isFinishing());
    }

    @Test
    public void questionsLeftUntouchedArePostedAsNoAndEmpty() throws Exception {
        TestSupport.sync();
        final SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        questions(survey);
        // Untouched questions still post: the toggle as "false" and the text as an empty string.
        assertEquals("{1=false, 2=}", submit(survey).toString());
    }

    @Test
    public void aFailedUploadKeepsTheSurveyOpenAndLeavingDuringOneShowsNothing() throws Exception {
        TestSupport.sync();
        final String api = TestSupport.server().baseUrl();
        final ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class).setup();
        final SurveyActivity survey = controller.get();
        questions(survey);
        // Submitting against the "gone/" path makes the upload fail, so a dialog appears without a
        // thank-you.
        System.setProperty("tourapp.baseUrl", api + "gone/");
        survey.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        final AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The survey could not be sent. Please try again.", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Accepting the failure dialog keeps the survey open and hides the progress overlay, so
        // the user can submit again.
        assertFalse(survey.isFinishing());
        assertEquals(View.GONE, survey.findViewById(R.id.progress_overlay).getVisibility());

        // The base URL is restored before the retry so this upload succeeds.
        System.setProperty("tourapp.baseUrl", api);
        final List<String> received = TestSupport.server().surveys();
        final int before = received.size();
        survey.findViewById(R.id.submit).performClick();
        // The activity is destroyed while the upload is still pending, and the wait below still
        // sees the survey arrive.
        controller.pause().stop().destroy();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == before + 1;
            }
        });
        TestSupport.settle();
        // The latest dialog is still the earlier failure dialog, so no thank-you was shown once
        // the activity had gone.
        assertEquals(failed, ShadowDialog.getLatestDialog());
    }

    private static RecyclerView questions(SurveyActivity survey) throws Exception {
        final RecyclerView list = (RecyclerView) survey.findViewById(R.id.recycler);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for a holder at position 1 ensures both rows are laid out, since the
                // tests read their views through findViewHolderForAdapterPosition.
                return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        return list;
    }

    /**
     * Taps Submit and returns the answers the stand-in received, by question id, once the thank-you
     * shows.
     */
    private static Map<Long, String> submit(SurveyActivity survey) throws Exception {
        final List<String> received = TestSupport.server().surveys();
        final int before = received.size();
        survey.findViewById(R.id.submit).performClick();
        // The overlay must be visible right after the tap, before the upload finishes.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.progress_overlay).getVisibility());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog stays reported after it is dismissed, so isShowing() keeps an
                // old dialog from ending the wait.
                return dialog != null && dialog.isShowing();
            }
        });
        assertEquals(before + 1, received.size());
        // The posted JSON holds a "response" array of {qid, data}. For example, entries with qid 1
        // and data "true" and qid 2 and data "The prints" become {1=true, 2=The prints}.
        final JSONArray response = new JSONObject(received.get(before)).getJSONArray("response");
        final Map<Long, String> answers = new TreeMap<>();
        for (int i = 0; i < response.length(); i++) {
            answers.put(response.getJSONObject(i).getLong("qid"), response.getJSONObject(i).getString("data"));
        }
        return answers;
    }
}
