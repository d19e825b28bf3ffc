/*
 * Shows audio media rows from a cursor. It reuses the base adapter's title rule and adds a
 * transcript button and a single highlighted row. Holder creation always uses the audio layout, so
 * the cast in bindRow always receives an AudioRowHolder. Callers mark a row with
 * setSelectedPosition, which rebinds every row so the old highlight is cleared and the new one is
 * drawn. Button taps go to the listener field inherited from the base adapter.
 */
package edu.ku.spencer.spencertourapp.object.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

public class AudioRowAdapter extends MediaRowAdapter {


  /**
   * Cursor positions start at 0, so -1 means no row is highlighted.
   */
  private int selectedPosition = -1;

  public AudioRowAdapter(Cursor cursor) {
    super(cursor);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.createAudioHolder(parent, viewType);
  }

  @Override
  public void bindRow(MediaRowHolder holder, Cursor cursor) {

    AudioRowHolder audioHolder = (AudioRowHolder) holder;
    ArtObjectMedia media = new ArtObjectMedia(cursor);

    // A description that is empty or is the text "null" in any case falls back to the file
    // extension, for example "Media (mp3)".
    audioHolder.titleView.setText(
        !media.getDescription().equalsIgnoreCase("null") && media.getDescription().length() > 0 ?
            HtmlUtils.toSpanned(media.getDescription()) :
            "Media (" + media.getExt() + ")"
    );

    // Uses the same empty-or-"null" check as the title; GONE takes the button out of the layout
    // rather than leaving a blank gap.
    audioHolder.transcribeButton.setVisibility(
        !media.getTranscript().equalsIgnoreCase("null") && media.getTranscript().length() > 0 ?
            View.VISIBLE :
            View.GONE
    );

    Context context = audioHolder.wrapperView.getContext();
    // Both branches set the background and the text colour, because a recycled holder keeps
    // whatever an earlier bind gave it, including the blue highlight.
    if (selectedPosition == cursor.getPosition()) {
      audioHolder.wrapperView.setBackgroundResource(R.color.Android_Blue);
      audioHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.Grey_Light));
    } else {
      // The theme's selectableItemBackground attribute is resolved to a resource id, so unselected
      // rows get the standard touch feedback.
      TypedValue value = new TypedValue();
      context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
      audioHolder.wrapperView.setBackgroundResource(value.resourceId);
      audioHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.Black_87));
    }
  }

  public AudioRowHolder createAudioHolder(ViewGroup parent, int viewType) {

    return new AudioRowHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.artobject_media_row_audio, parent, false));
  }

  /**
   * Overriding this as well means the base adapter's creation path also yields audio holders,
   * which the cast in bindRow relies on.
   */
  @Override
  public MediaRowHolder createMediaHolder(ViewGroup parent, int viewType) {
    return this.createAudioHolder(parent, viewType);
  }

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    // A full refresh is needed because both the previously selected row and the newly selected row
    // must rebind.
    this.notifyDataSetChanged();
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  private class AudioRowHolder extends MediaRowHolder {

    View wrapperView;
    ImageButton transcribeButton;

    AudioRowHolder(View itemView) {
      super(itemView);
      this.wrapperView = itemView.findViewById(R.id.wrapper);
      this.transcribeButton = (ImageButton) itemView.findViewById(R.id.audio_transcribe);
      this.transcribeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition gives the holder's position in the adapter at the moment of the
          // tap, so the listener can look the row up with getItem.
          if (listener != null) {
            listener.onAudioTranscribeRequested(getAdapterPosition());
          }
        }
      });
    }
  }
}
