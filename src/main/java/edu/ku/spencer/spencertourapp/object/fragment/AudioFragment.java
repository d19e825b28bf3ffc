/*
 * Lists an object's audio media rows and feeds the chosen row into an embedded player fragment.
 * The base media fragment drives loading and row clicks. This subclass supplies the extension, the
 * layout and the row adapter, and it looks up the player once the base view is built. A row is
 * handed to the player only when it differs from the row already marked selected.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.object.fragment.adapter.AudioRowAdapter;
import edu.ku.spencer.spencertourapp.object.fragment.adapter.MediaRowAdapter;
import edu.ku.spencer.spencertourapp.object.fragment.audioplayer.AudioPlayerFragment;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectMediaFragment;

public class AudioFragment extends ObjectMediaFragment {
  /**
   * Player fragment found in the inflated layout. It stays null if the layout holds no fragment at
   * that id, which onRowSelected checks for.
   */
  AudioPlayerFragment audioPlayer;

  public static AudioFragment newInstance(long objectId, long collectionId, String collectionType) {
    AudioFragment fragment = new AudioFragment();
    Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
    fragment.setArguments(data);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Looked up after super.onCreateView, so the layout and any fragment it declares already
    // exist.
    audioPlayer = ( AudioPlayerFragment ) getChildFragmentManager().findFragmentById(R.id.control_wrapper);

    return view;
  }

  @Override
  protected String getMediaExtension() {
    return "mp3";
  }

  @Override
  protected MediaRowAdapter createAdapter() {
    // Starts without a cursor; rows appear once the base class supplies data.
    return new AudioRowAdapter(null);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.artobject_fragment_audio;
  }

  @Override
  public void onRowSelected(int position)
  {
    ArtObjectMedia item = mediaAdapter.getItem(position);
    if (item != null)
    {
      AudioRowAdapter adapter = (AudioRowAdapter) mediaAdapter;
      // Comparing against the selected position means tapping the row already playing leaves the
      // player alone instead of reloading it. The selection only moves when the player has taken
      // the new item.
      if (audioPlayer != null && adapter.getSelectedPosition() != position) {
        audioPlayer.setMedia( item );
        adapter.setSelectedPosition(position);
      }
    }
  }
}
