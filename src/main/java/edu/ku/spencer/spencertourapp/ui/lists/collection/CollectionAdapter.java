/*
 * Base cursor adapter for collection lists. Each row is inflated from the object row layout, and
 * bindRow passes only rows the cursor actually points at to the subclass's bindItem. The subclass
 * hands title, artist and image URL to bindDetails, which fills the holder and loads a square
 * thumbnail with Picasso. Row taps go to a listener set from outside. getObjectIds collects the
 * object id of every row so a detail screen can page through the list.
 */
package edu.ku.spencer.spencertourapp.ui.lists.collection;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdevio.ui.recycler.adapter.CursorRecyclerAdapter;
import com.ixdevio.ui.holder.click.ClickableViewHolder;

import edu.ku.spencer.spencertourapp.R;

import java.util.ArrayList;

public abstract class CollectionAdapter extends CursorRecyclerAdapter {

  private Context context;
  private int thumbnailWidth, thumbnailHeight;
  /**
   * Receives row taps; while it is null, taps are ignored.
   */
  private OnObjectClickListener listener;

  public CollectionAdapter(Context context, Cursor cursor) {
    super(cursor);
    // Store context
    this.context = context;

    // Find thumbnail dimens in density independent pixels
    Resources resources = this.context.getResources();
    // 50dp converted to pixels for the screen density, e.g. 100 px at density 2.0; the int cast
    // drops any fraction.
    this.thumbnailWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
    this.thumbnailHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

    // Turns off Picasso's debug colour indicators on loaded images.
    Picasso.with(this.context).setIndicatorsEnabled(false);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
    bindRow((CollectionObjectViewHolder) holder, cursor);
  }

  protected abstract void bindItem(CollectionObjectViewHolder holder, Cursor cursor);

  protected void bindDetails(CollectionObjectViewHolder holder, String title, String artist, String image) {
    // Bind values to title and artist label
    holder.title.setText(title);
    // An empty artist hides the label instead of leaving a blank line. artist must not be null,
    // since isEmpty is called on it.
    if (!artist.isEmpty()) {
      holder.artist.setText(artist);
      holder.artist.setVisibility(View.VISIBLE);
    }
    else holder.artist.setVisibility(View.GONE);

    // Load the preview image at thumbnail size into the view
    Picasso.with(getContext())
      .load(image)
      .placeholder(R.color.Black_50)
      .resize(getThumbnailWidth(), getThumbnailHeight())
      .centerCrop()
      .into(holder.previewImage);
  }

  public void setListener(OnObjectClickListener listener) {
    this.listener = listener;
  }

  public void bindRow(CollectionObjectViewHolder holder, Cursor cursor) {
    // Only attempt to bind if cursor points to an item
    if (!cursor.isAfterLast() && !cursor.isBeforeFirst())
      bindItem(holder, cursor);
  }

  public CollectionObjectViewHolder newViewHolder(ViewGroup parent, int viewType) {
    // Create new view and holder
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_row_item, parent, false);
    // The tap callback passes the tapped position to the listener; long presses do nothing.
    return new CollectionObjectViewHolder(itemView, new ClickableViewHolder.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Open object clicked
        if (listener != null)
          listener.onObjectClick(position);
      }

      @Override
      public void onItemLongClick(View view, int position) {
      }
    });
  }

  /**
   * Returns ids in cursor order. When every row has the column, index i is the id at list position
   * i, which matches the position given to onObjectClick.
   */
  public long[] getObjectIds() {
    Cursor cursor = getCursor();
    ArrayList<Long> ids = new ArrayList<>();

    // Save current position so we can restore it after
    int initialPos = cursor.getPosition();

    // On an empty cursor moveToFirst is false and the result is an empty array. Either way the
    // earlier position is restored below so binding is not disturbed.
    if (cursor.moveToFirst()) {
      do {
        // Rows without an object_objectId column are skipped, so the array can then be shorter
        // than the row count.
        int columnIndex = cursor.getColumnIndex("object_objectId");
        if (columnIndex >= 0)
          ids.add(cursor.getLong(columnIndex));
      } while (cursor.moveToNext());
    }

    // Go back to past position
    cursor.moveToPosition(initialPos);

    // Put ArrayList contents into array and return
    long[] idArray = new long[ids.size()];
    for (int i = 0; i < idArray.length; i++)
      idArray[i] = ids.get(i);
    return idArray;
  }

  protected Context getContext() {
    return context;
  }

  protected int getThumbnailWidth() {
    return thumbnailWidth;
  }

  protected int getThumbnailHeight() {
    return thumbnailHeight;
  }

  // Used to open selected object in detail view
  public interface OnObjectClickListener {
    void onObjectClick(int position);
  }

}
