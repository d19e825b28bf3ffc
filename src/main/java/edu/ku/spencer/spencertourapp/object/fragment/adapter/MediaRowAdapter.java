/*
 * Binds cursor rows of media to simple title rows and reports taps to an optional listener. Each
 * bind wraps the cursor's current row in an ArtObjectMedia and shows its HTML description, falling
 * back to the file extension. Subclasses can swap the row layout through createMediaHolder and
 * extend bindRow, and they share the package-private listener field.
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
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

public class MediaRowAdapter extends CursorRecyclerAdapter {

  /**
   * Package-private, so AudioRowAdapter's holders read it as well. It stays null until setListener
   * is called, and every use checks for null.
   */
  MediaRowListener listener;

  public MediaRowAdapter(Cursor cursor) {
    super(cursor);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.createMediaHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
    this.bindRow((MediaRowHolder) holder, cursor);
  }

  public void setListener(MediaRowListener listener) {
    this.listener = listener;
  }

  /**
   * An empty description, or the literal text "null" in any case, shows the extension instead, for
   * example "Media (mp3)".
   */
  public void bindRow(MediaRowHolder holder, Cursor cursor) {
    ArtObjectMedia media = new ArtObjectMedia(cursor);
    holder.titleView.setText(
        !media.getDescription().equalsIgnoreCase("null") && media.getDescription().length() > 0 ?
            HtmlUtils.toSpanned(media.getDescription()) :
            "Media (" + media.getExt() + ")"
    );
  }

  public MediaRowHolder createMediaHolder(ViewGroup parent, int viewType) {
    return new MediaRowHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.artobject_media_row, parent, false));
  }

  /**
   * Returns null when no cursor row is available for the position; otherwise returns a fresh
   * ArtObjectMedia read from that row.
   */
  public ArtObjectMedia getItem(int position) {
    return getCursorAt(position) != null ? new ArtObjectMedia((Cursor) getCursorAt(position)) : null;
  }

  class MediaRowHolder extends ClickableViewHolder {

    TextView titleView;

    MediaRowHolder(View itemView) {
      // Row taps forward their position to onRowSelected when a listener is set; long presses are
      // ignored.
      super(itemView, new ClickableViewHolder.ClickListener() {
        @Override
        public void onItemClick(View v, int position) {
          if (MediaRowAdapter.this.listener != null) {
            MediaRowAdapter.this.listener.onRowSelected(position);
          }
        }

        @Override
        public void onItemLongClick(View v, int position) {
        }
      });
      this.titleView = (TextView) itemView.findViewById(R.id.media_title);
    }
  }

  /**
   * onRowSelected comes from row taps in this adapter, while onAudioTranscribeRequested is raised
   * only by the audio subclass's transcript button.
   */
  public interface MediaRowListener {

    void onAudioTranscribeRequested(int position);

    void onRowSelected(int position);
  }
}
