/*
 * Lists links from one art object to others. Each cursor row is read into an ArtObjectLink,
 * showing the target object's title above an HTML-rendered description. Holders are inflated from
 * the link row layout, and a tap on a row passes its position to an optional ObjectLinkListener.
 * getItem lets that listener turn the position back into the link shown there.
 */
package edu.ku.spencer.spencertourapp.object.fragment.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevio.ui.recycler.adapter.CursorRecyclerAdapter;
import com.ixdevio.ui.holder.click.ClickableViewHolder;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectLink;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

public class ObjectLinkAdapter extends CursorRecyclerAdapter {

  /**
   * Null until setListener is called; the click handler checks for that, so taps before then do
   * nothing.
   */
  private ObjectLinkListener listener;

  public ObjectLinkAdapter(Cursor cursor) {
    super(cursor);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.createObjectLinkHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
    this.bindRow((ObjectLinkHolder) holder, cursor);
  }

  public void setListener(ObjectLinkListener listener) {
    this.listener = listener;
  }

  /**
   * Unlike the media rows, the description has no "null" or empty fallback and goes straight to
   * HtmlUtils.
   */
  public void bindRow(ObjectLinkHolder holder, Cursor cursor) {
    ArtObjectLink link = new ArtObjectLink(cursor);
    holder.titleView.setText(link.getTargetObjectTitle());
    holder.descriptionView.setText(HtmlUtils.toSpanned(link.getDescription()));
  }

  public ObjectLinkHolder createObjectLinkHolder(ViewGroup parent, int viewType) {
    return new ObjectLinkHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.artobject_objectlink_row, parent, false));
  }

  /**
   * Returns null when no cursor row is available for the position; otherwise returns a new
   * ArtObjectLink read from that row.
   */
  public ArtObjectLink getItem(int position) {
    return getCursorAt(position) != null ? new ArtObjectLink((Cursor) getCursorAt(position)) : null;
  }

  class ObjectLinkHolder extends ClickableViewHolder {

    TextView titleView;
    TextView descriptionView;

    ObjectLinkHolder(View itemView) {
      // Without a listener, taps do nothing; long presses are always ignored.
      super(itemView, new ClickableViewHolder.ClickListener() {
        @Override
        public void onItemClick(View v, int position) {
          if (ObjectLinkAdapter.this.listener != null) {
            ObjectLinkAdapter.this.listener.onItemSelected(position);
          }
        }

        @Override
        public void onItemLongClick(View v, int position) {
        }
      });
      this.titleView = (TextView) itemView.findViewById(R.id.title);
      this.descriptionView = (TextView) itemView.findViewById(R.id.description);
    }
  }

  public interface ObjectLinkListener {

    void onItemSelected(int position);
  }
}
