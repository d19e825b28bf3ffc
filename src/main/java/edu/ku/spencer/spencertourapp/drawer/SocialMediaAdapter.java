/*
 * Binds social media rows from a cursor into drawer tiles, each showing an outlet name over a
 * remote image. newViewHolder inflates each tile and sends its clicks to the OnItemClickListener
 * set through setOnItemClickListener. bindItem reads one row into a SocialMedia and loads its
 * asset with Picasso at a fixed size. Cursor swapping and positions come from
 * CursorRecyclerAdapter.
 */
package edu.ku.spencer.spencertourapp.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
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
import edu.ku.spencer.spencertourapp.data.model.SocialMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;

public class SocialMediaAdapter extends CursorRecyclerAdapter
{
  private OnItemClickListener listener;
  private Context context;
  /**
   * Pixel size of the 150dp square that each image is resized and center-cropped to; on a display
   * with density 2.0, both sizes are 300.
   */
  private int itemWidth;
  private int itemHeight;

  public SocialMediaAdapter(Context context)
  {
    this(context, null);
  }

  public SocialMediaAdapter(Context context, Cursor cursor)
  {
    super(cursor);

    this.context = context;

    Resources resources = this.context.getResources();

    // applyDimension turns dp into pixels using the display metrics, and the int cast truncates
    // any fraction.
    itemWidth = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        150,
        resources.getDisplayMetrics()
    );

    itemHeight = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        150,
        resources.getDisplayMetrics()
    );

    // Picasso.with returns a shared instance, so turning off its debug indicators here affects
    // every image load in the app.
    Picasso.with(this.context).setIndicatorsEnabled(false);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType)
  {
    return newViewHolder(vg, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor)
  {
    // The cast holds because every holder is created by newViewHolder.
    bindItem((SocialMediaViewHolder) viewHolder, cursor);
  }

  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.listener = listener;
  }

  public class SocialMediaViewHolder extends ClickableViewHolder
  {
    TextView title;
    ImageView image;

    public SocialMediaViewHolder(View v, ClickableViewHolder.ClickListener listener)
    {
      super(v, listener);

      title = (TextView) v.findViewById(R.id.social_media_item);
      image = (ImageView) v.findViewById(R.id.social_media_background);
    }
  }

  public interface OnItemClickListener
  {
    void onItemClick(int position);
  }

  public void bindItem(SocialMediaViewHolder viewHolder, Cursor item)
  {
    // A cursor that is not on a row is skipped, and the holder is left unchanged.
    if (item.isAfterLast() || item.isBeforeFirst()) {
      return;
    }

    SocialMedia socialMedia = new SocialMedia();
    socialMedia.readCursor(item);

    // The image URL comes from the row's objectId, linkId, name and ext, and centerCrop fills the
    // square while keeping the image's aspect ratio.
    viewHolder.title.setText(socialMedia.getOutlet());

    // The tile's image is its media record's asset: objectId, linkId, name and ext, as for any
    // other media file.
    Picasso.with(context)
        .load(RemoteApi.assetUrl(
            socialMedia.getObjectId(),
            socialMedia.getLinkId(),
            socialMedia.getName(),
            socialMedia.getExt()
            )
        )
        .resize(itemWidth, itemHeight)
        .centerCrop()
        .into(viewHolder.image);
  }

  public SocialMediaViewHolder newViewHolder(ViewGroup vg, int viewType)
  {
    View root = LayoutInflater.from(vg.getContext()).inflate(
        R.layout.sidebar_social_media,
        vg,
        false
    );

    // The listener field is read when a click happens, so a listener set after the holders exist
    // still gets clicks; while it is null, clicks do nothing, and long clicks are always ignored.
    return new SocialMediaViewHolder(root, new ClickableViewHolder.ClickListener() {
      @Override
      public void onClick(View view, int position)
      {
        if (null != listener) {
          listener.onItemClick(position);
        }
      }

      @Override
      public void onLongClick(View view, int position)
      {
      }
    });
  }
}
