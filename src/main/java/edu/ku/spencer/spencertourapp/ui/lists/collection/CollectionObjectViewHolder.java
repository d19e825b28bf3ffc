/*
 * Row view holder for collection lists. Taps are forwarded through its base class, and ButterKnife
 * fills the title, artist and preview image fields from the row's view ids at construction.
 */
package edu.ku.spencer.spencertourapp.ui.lists.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixdevio.ui.holder.click.ClickableViewHolder;

import edu.ku.spencer.spencertourapp.R;

public class CollectionObjectViewHolder extends ClickableViewHolder {

  @Bind(R.id.title)
  public TextView title;
  @Bind(R.id.artist)
  public TextView artist;
  @Bind(R.id.previewImage)
  public ImageView previewImage;

  public CollectionObjectViewHolder(View itemView, ClickableViewHolder.OnItemClickListener listener) {
    super(itemView, listener);
    ButterKnife.bind(this, itemView);
  }

}
