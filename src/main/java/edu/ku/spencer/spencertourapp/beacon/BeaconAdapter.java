/*
 * Binds rows of the nearby-items cursor, whose rows mix types such as object and map. Every row
 * shows its title, and object rows also show the desc column as a second line. Map rows load an
 * image from the base URL joined with the ext column. Other rows load from an asset URL built from
 * the row's id, link id, name and extension.
 */
package edu.ku.spencer.spencertourapp.beacon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.squareup.picasso.Picasso;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionObjectViewHolder;

class BeaconAdapter
        extends CollectionAdapter {

    BeaconAdapter(Context context) {
        this(context, null);
    }

    private BeaconAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    protected void bindItem(CollectionObjectViewHolder holder, Cursor data) {
        // A cursor positioned outside its rows leaves the holder unbound.
        if (!data.isAfterLast() && !data.isBeforeFirst()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(data, values);
            holder.title.setText(values.getAsString("title"));

            if ("object".equalsIgnoreCase(values.getAsString("type"))) {
                holder.artist.setText(values.getAsString("desc"));
            } else {
                // Other types get an empty string so a recycled holder does not keep text from an
                // earlier object row.
                holder.artist.setText("");
            }

            if ("map".equalsIgnoreCase(values.getAsString("type"))) {
                // The ext column is appended directly to RemoteApi.baseUrl(), and the image is not
                // resized or cropped.
                Picasso.with(getContext())
                        .load(RemoteApi.baseUrl() + values.getAsString("ext"))
                        .placeholder(R.color.Black_50)
                        .into(holder.previewImage);
            } else {
                // Non-map previews are resized to the thumbnail size and center-cropped.
                Picasso.with(getContext())
                        .load(RemoteApi.buildAssetUrl(
                                values.getAsLong("objectId"),       // id
                                values.getAsString("linkId"),       // linkId
                                values.getAsString("name"),         // filename
                                values.getAsString("ext")))
                        .placeholder(R.color.Black_50)
                        .resize(getThumbnailWidth(), getThumbnailHeight())
                        .centerCrop()
                        .into(holder.previewImage);
            }
        }
    }

    @Override
    public long[] getObjectIds() {
        // Returns no ids; BeaconFragment collects object ids itself when a row is tapped.
        return new long[0];
    }
}
