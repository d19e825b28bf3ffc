/*
 * Dialog showing a collection's type, title, HTML description and optional image, all read from
 * the arguments bundle that newInstance fills. Tapping the footer reports the title and id to the
 * listener. With no listener, the footer tap only closes the dialog. The listener lives in a plain
 * field, not in the arguments, so a dialog the framework recreates has none and its footer just
 * dismisses.
 */
package edu.ku.spencer.spencertourapp.home.topics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

public class CollectionInfoDialog extends DialogFragment {
    public interface OnCollectionSelectedListener {
        void onCollectionSelected(String title, long id);
    }

    private OnCollectionSelectedListener listener;
    /**
     * Values go into the arguments bundle so they survive fragment recreation; the keys here must
     * match the reads in onCreateDialog.
     */
    public static CollectionInfoDialog newInstance(String title, String description, String image, long id, String type) {
        CollectionInfoDialog dialog = new CollectionInfoDialog();

        Bundle args = new Bundle();
        args.putString("TITLE_KEY", title);
        args.putString("DESC_KEY", description);
        args.putString("IMAGE_KEY", image);
        args.putLong("ID_KEY", id);
        args.putString("TYPE_KEY", type);
        dialog.setArguments(args);

        return dialog;
    }

    public void setListener(OnCollectionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.collection_info_fragment, null);

        TextView type = ButterKnife.findById(layout, R.id.collection_type);
        // A missing or null type falls back to " collection", which yields "view  collection" with
        // two spaces.
        type.setText("view " + getArguments().getString("TYPE_KEY", " collection"));

        TextView title = ButterKnife.findById(layout, R.id.collection_title);
        title.setText(getArguments().getString("TITLE_KEY", ""));

        TextView description = ButterKnife.findById(layout, R.id.collection_description);
        // The description is rendered as HTML through HtmlUtils.
        description.setText(HtmlUtils.toSpanned(getArguments().getString("DESC_KEY", "")));

        ImageView image = ButterKnife.findById(layout, R.id.collection_image);

        // A null image falls back to "", so a null or empty URL hides the image view instead of
        // loading.
        if (getArguments().getString("IMAGE_KEY", "").length() > 0) {
            Picasso.with(getContext()).setIndicatorsEnabled(false);
            Picasso.with(getContext()).load(getArguments().getString("IMAGE_KEY", "")).into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        Button dismiss = ButterKnife.findById(layout, R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        View collectionInfoFooter = ButterKnife.findById(layout, R.id.collection_info_footer);
        collectionInfoFooter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener!=null) {
                    // The id defaults to -1 if absent. This path does not dismiss the dialog, so
                    // closing it is left to the listener.
                    listener.onCollectionSelected(getArguments().getString("TITLE_KEY", ""), getArguments().getLong("ID_KEY", -1L));
                } else {
                    // Close the dialog
                    dismiss();
                }
            }
        });

        // The custom layout becomes the whole dialog body.
        builder.setView(layout);
        return builder.create();
    }
}
