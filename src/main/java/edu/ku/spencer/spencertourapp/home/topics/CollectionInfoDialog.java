package edu.ku.spencer.spencertourapp.home.topics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.b.a.t;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

/**
 * Preview of a collection; everything it shows comes from its argument bundle, so it survives
 * recreation.
 */
public class CollectionInfoDialog extends h {
    public interface OnCollectionSelectedListener {
        void onCollectionSelected(String title, long id);
    }

    private OnCollectionSelectedListener listener;
    public static CollectionInfoDialog newInstance(String title, String description, String image, long id, String type) {
        CollectionInfoDialog dialog = new CollectionInfoDialog();

        Bundle args = new Bundle();
        args.putString("TITLE_KEY", title);
        args.putString("DESC_KEY", description);
        args.putString("IMAGE_KEY", image);
        args.putLong("ID_KEY", id);
        args.putString("TYPE_KEY", type);
        dialog.g(args);

        return dialog;
    }

    public void setListener(OnCollectionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(l());

        LayoutInflater inflater = l().getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.collection_info_fragment, null);

        TextView type = ButterKnife.findById(layout, R.id.collection_type);
        // Falls back to " collection" only when the type key is missing, not when it is null.
        type.setText("view " + i().getString("TYPE_KEY", " collection"));

        TextView title = ButterKnife.findById(layout, R.id.collection_title);
        title.setText(i().getString("TITLE_KEY", ""));

        TextView description = ButterKnife.findById(layout, R.id.collection_description);
        description.setText(HtmlUtils.toSpanned(i().getString("DESC_KEY", "")));

        ImageView image = ButterKnife.findById(layout, R.id.collection_image);

        // An empty URL hides the image view instead of loading nothing.
        if (i().getString("IMAGE_KEY", "").length() > 0) {
            t.a(k()).a(false);
            t.a(k()).a(i().getString("IMAGE_KEY", "")).a(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        Button dismiss = ButterKnife.findById(layout, R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                b();
            }
        });

        View collectionInfoFooter = ButterKnife.findById(layout, R.id.collection_info_footer);
        // Tapping the footer forwards the selection when there is a listener and otherwise only
        // closes the dialog. With a listener, the dialog stays open. The listener is not in the
        // bundle, so after recreation it is null.
        collectionInfoFooter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener!=null) {
                    // -1 is the fallback id when the bundle has none.
                    listener.onCollectionSelected(i().getString("TITLE_KEY", ""), i().getLong("ID_KEY", -1L));
                } else {
                    // Close the dialog
                    b();
                }
            }
        });

        builder.b(layout);
        return builder.b();
    }
}
