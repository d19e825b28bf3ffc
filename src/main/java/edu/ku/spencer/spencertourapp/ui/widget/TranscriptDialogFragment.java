package edu.ku.spencer.spencertourapp.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

/**
 * Shows an audio file's transcript under the object's title and the media description; everything
 * it shows comes from its argument bundle, so it survives recreation.
 */
public class TranscriptDialogFragment extends DialogFragment {

    /**
     * A null string is stored as given and read back as "", since Bundle.getString returns the
     * default for a null value.
     */
    public static TranscriptDialogFragment newInstance(String objectTitle, String mediaDescription, String transcript) {
        TranscriptDialogFragment dialog = new TranscriptDialogFragment();

        Bundle args = new Bundle();
        args.putString("TITLE_KEY", objectTitle);
        args.putString("DESC_KEY", mediaDescription);
        args.putString("TRANSCRIPT_KEY", transcript);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Description and transcript are HTML; the description heads the transcript in bold.
        String message = "<b>" + getArguments().getString("DESC_KEY", "") + "</b><br /><br />"
                + getArguments().getString("TRANSCRIPT_KEY", "");

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("TITLE_KEY", ""))
                .setMessage(HtmlUtils.toSpanned(message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
