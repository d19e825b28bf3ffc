/*
 * Binds cursor rows to square cards, each showing a title and an image, in a RecyclerView. Map
 * rows load their image from the remote base URL plus the ext column, unscaled. Other rows load
 * from RemoteApi.assetUrl and are resized to the card size and center-cropped. The adapter starts
 * without a cursor; TopicListFragment supplies one later through changeCursor. Card taps are
 * forwarded as adapter positions to the listener set with setListener, and long presses do
 * nothing.
 */
package edu.ku.spencer.spencertourapp.home.topics;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdevio.ui.recycler.adapter.CursorRecyclerAdapter;
import com.ixdevio.ui.holder.click.ClickableViewHolder;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;

/**
 * Adapter for populating the collection cards for the currently selected topic
 */
public class CollectionAdapter extends CursorRecyclerAdapter {


    // Used for establishing a customized ItemClickListener
    public interface OnItemClickListener {
        /**
         * Receives the adapter position passed up by ClickableViewHolder.
         */
        void onItemClick(int position);
    }

    /**
     * May be null, in which case taps are dropped.
     */
    private OnItemClickListener listener;
    private Context context;
    /**
     * 150dp converted to pixels with the display density and truncated by the cast; at density 2.0
     * this gives 300 px. cardHeight is computed the same way.
     */
    private int cardWidth;
    private int cardHeight;

    CollectionAdapter(Context context) {
        // Public entry point; it passes a null cursor until one is delivered.
        this(context, null);
    }

    private CollectionAdapter(Context context, Cursor c) {
        super(c);
        this.context = context;
        Resources resources = context.getResources();
        cardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, resources.getDisplayMetrics());
        cardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, resources.getDisplayMetrics());

        // Turns off Picasso's debug source indicators on the shared instance used by the loads
        // below.
        Picasso.with(context).setIndicatorsEnabled(false);

    }



    /* ************************************************************************************************************
     *
     * View Holder
     *
     ************************************************************************************************************ */

    class CollectionViewHolder extends ClickableViewHolder {
        CardView cardView;
        TextView titleView;
        ImageView imageView;

        CollectionViewHolder(View view, ClickableViewHolder.ClickListener listener) {
            super(view, listener);
            // Assumes the root of collection_card is a CardView.
            cardView = (CardView) view;
            imageView = (ImageView) view.findViewById(R.id.icon);
            titleView = (TextView) view.findViewById(R.id.name);
        }

    }


    /* ************************************************************************************************************
     *
     * Adapter Methods
     *
     ************************************************************************************************************ */

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Every holder here comes from newViewHolder, so the cast holds.
        bindCard((CollectionViewHolder) holder, cursor);
    }


    /* ************************************************************************************************************
     *
     * Public Methods
     *
     ************************************************************************************************************ */

    public void bindCard(CollectionViewHolder holder, Cursor cursor) {
        // Binds only when the cursor sits on a real row.
        if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {

            ContentValues values = new ContentValues();
            // Copies the row so columns can be read by name; any column the query lacks reads back
            // as null.
            DatabaseUtils.cursorRowToContentValues(cursor, values);

            holder.titleView.setText(values.getAsString("title"));

            // Map rows store an image path relative to the base URL and are loaded without
            // resizing.
            if (values.containsKey("type") && "map".equalsIgnoreCase(values.getAsString("type"))) {
                Picasso.with(context)
                        .load(RemoteApi.baseUrl() + values.getAsString("ext"))
                        .placeholder(R.color.Black_50)
                        .into(holder.imageView);
            } else {
                // Resizing to the card's pixel size and center-cropping keeps every card image the
                // same dimensions.
                Picasso.with(context)
                        .load(RemoteApi.assetUrl(values.getAsLong("objectId"),
                                values.getAsString("linkId"),
                                values.getAsString("name"),
                                values.getAsString("ext")))
                        .placeholder(R.drawable.default_image)
                        .resize(cardWidth, cardHeight)
                        .centerCrop()
                        .into(holder.imageView);
            }

        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CollectionViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection_card, parent, false);

        return new CollectionViewHolder(view, new ClickableViewHolder.ClickListener() {
            @Override public void onClick(View v, int position) {
                // Taps are forwarded only when a listener is set.
                if (listener != null)
                    listener.onItemClick(position);
            }

            @Override public void onLongClick(View v, int position) {

            }
        });
    }
}
