package edu.ku.spencer.spencertourapp.survey;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixdevio.ui.EmptyRecyclerView;
import com.ixdevio.ui.Dialogs;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.SurveyQuestion;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads survey questions through a CursorLoader and posts the collected answers as JSON when
 * submit is tapped.
 */
public class SurveyFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    SurveyAdapter adapter;
    @Bind(R.id.progress_overlay) View progressOverlay;

    public static SurveyFragment newInstance() { return new SurveyFragment(); }

    @Override public Loader onCreateLoader(int id, Bundle args) {
        SurveyQuestion surveyQuestion = new SurveyQuestion();
        return new CursorLoader(
                getActivity(),
                surveyQuestion.getUri(),
                surveyQuestion.getProjection(),
                null, null,
                surveyQuestion.getSortOrder());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.survey_fragment, container, false);
        ButterKnife.bind(this, root);

        // Create the custom adapter
        adapter = new SurveyAdapter(null);

        // Set up the list view
        EmptyRecyclerView recycler = (EmptyRecyclerView)root.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setEmptyView(root.findViewById(R.id.empty));
        recycler.setAdapter(adapter);

        // Kick off the Cursor Loader
        getLoaderManager().initLoader(800, null, this);

        return root;
    }

    /**
     * Drops the cursor so the adapter stops reading a cursor the loader is about to close.
     */
    @Override public void onLoaderReset(Loader loader) { adapter.swapCursor(null); }
    @Override public void onLoadFinished(Loader loader, Object data) {
        // Swap in the cursor
        if (data instanceof Cursor) {
            adapter.swapCursor((Cursor) data);
        }
    }

    @OnClick(R.id.submit)
    public void submitSurvey() {
        // Show the progress indicator
        progressOverlay.setVisibility(View.VISIBLE);

        // Submit
        new SubmitTask().execute();
    }

    private class SubmitTask extends AsyncTask<Void, Void, Void> {
        private HashMap<Long, String> answers;
        // Set once the server has answered the post.
        private boolean sent;

        @Override protected void onPreExecute() {
            // Capture answers
            answers = adapter.answers;
        }

        @Override protected Void doInBackground(Void... voids) {
            URL url;

            OutputStreamWriter wr = null;
            BufferedReader reader = null;
            try {
                // Build our POST parameters
                JSONArray postArray = new JSONArray();
                // Body example: {"response":[{"qid":3,"data":"true"}]}. Questions never shown have
                // no entry and are left out.
                for (Map.Entry<Long, String> answer : answers.entrySet()) {
                    JSONObject object = new JSONObject();
                    object.put("qid", (long)answer.getKey());
                    object.put("data", answer.getValue());
                    postArray.put(object);
                }
                JSONObject postParams = new JSONObject();
                postParams.put("response", postArray);

                // POST to the remote API
                url = new URL(RemoteApi.surveyUrl());
                URLConnection urlConnection = url.openConnection();

                // Set up the connection so that we can
                // write to the output stream
                urlConnection.setDoOutput(true);

                // Set up the stream writer and write our parameters
                wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(postParams.toString());
                wr.flush();

                // Get the input stream, so that we can process the response
                reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                // Read in the response and log it
                String value;
                StringBuilder response = new StringBuilder();
                while ((value = reader.readLine()) != null) {
                    response.append(value).append("\n");
                }
                Log.d("RETURN", response.toString());
                sent = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (wr != null) {
                        wr.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignore) { }

            }

            return null;
        }

        /**
         * Runs on the UI thread after the upload attempt; nothing is shown if the fragment was
         * detached meanwhile. A failed upload keeps the survey open, so it can be sent again.
         */
        @Override protected void onPostExecute(Void aVoid) {
            if (getActivity() == null) {
                return;
            }
            if (!sent) {
                progressOverlay.setVisibility(View.GONE);
                Dialogs.show(getActivity(), null, "The survey could not be sent. Please try again.", null, "OK");
                return;
            }
            // Thank the user
            Dialogs.show(
                    getActivity(), null, "Thank You!",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Close the survey
                            getActivity().finish();
                        }
                    }, "OK");
        }
    }
}
