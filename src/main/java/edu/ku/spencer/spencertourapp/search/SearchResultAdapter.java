package edu.ku.spencer.spencertourapp.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

/**
 * Binds search result rows to the collection card layout: a title, a second line and a thumbnail
 * loaded by Picasso. The thumbnail URL comes from RemoteApi.assetUrl.
 */
class SearchResultAdapter extends CollectionAdapter {

    SearchResultAdapter(Context context) {
        this(context, null);
    }

    private SearchResultAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected void bindItem(CollectionObjectViewHolder holder, Cursor cursor) {
        // A row outside the cursor's range binds nothing, and the holder keeps whatever it showed
        // before.
        if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);

            holder.title.setText(row.getAsString("title"));

            // this field is not used for all results, only objects
            if ("object".equalsIgnoreCase(row.getAsString("type"))) {
                holder.artist.setText(row.getAsString("desc"));
            } else {
                // Holders are reused, so other types clear the line; otherwise a tour could show
                // an earlier object's text.
                holder.artist.setText("");
            }

            // The URL is built from the row's objectId, linkId, name and ext, then resized and
            // center-cropped to the adapter's thumbnail size.
            String url = RemoteApi.assetUrl(row.getAsLong("objectId"), row.getAsString("linkId"),
                    row.getAsString("name"), row.getAsString("ext"));
            Picasso.with(getContext())
                    .load(url).placeholder(R.color.Black_50)
                    .resize(getThumbnailWidth(), getThumbnailHeight()).centerCrop()
                    .into(holder.previewImage);
        }
    }

    @Override
    public long[] getObjectIds() {
        // Always empty, so callers get no object ids from search results.
        return new long[0];
    }
}
