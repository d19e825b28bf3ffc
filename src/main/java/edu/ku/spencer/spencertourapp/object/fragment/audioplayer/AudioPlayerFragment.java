/*
 * Plays mp3 media for an art object through AudioService and mirrors its state in a data-bound
 * card with play, pause and toggle controls and a seek bar. onStart starts and binds the service
 * once, and on connection the fragment registers itself as the service listener. setMedia shows
 * the card and prepares the media; onAudioPrepared then starts playback and a 500 ms progress
 * loop, and completion or errors come back through the other listener callbacks. The seek bar
 * counts whole seconds while the service counts milliseconds. setMedia needs onCreateView to have
 * run first, since it writes to the binding and to PlaybackState.
 */
package edu.ku.spencer.spencertourapp.object.fragment.audioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.Toast;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.databinding.ArtObjectAudioPlayerBinding;

public class AudioPlayerFragment extends Fragment implements MediaController.MediaPlayerControl,
    AudioService.AudioServiceListener {

  Intent serviceIntent;
  AudioService audioService;
  boolean serviceBound = false;
  private ArtObjectAudioPlayerBinding binding;
  private PlaybackState playbackState;
  private ArtObjectMedia currentMedia;

  /**
   * The connection arrives after onStart returns, so media set before then waits with the card in
   * its stopped state.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Bound to AudioService; get the service instance from the binder
      AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
      audioService = binder.getService();
      audioService.setListener(AudioPlayerFragment.this);
      serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };

  private Handler handler = new Handler();
  /**
   * Reposts itself every 500 ms only while the player is playing. The loop therefore ends on pause
   * or completion, and onAudioPrepared or onPlayClicked must start it again.
   */
  private Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      updateProgress();
      if (isPlaying()) {
        handler.postDelayed(this, 500);
      }
    }
  };

  /**
   * Only drags by the user seek; setProgress calls from updateProgress report fromUser as false,
   * so they never loop back into the player. For example, a drag to 75 seeks to 75000 ms and shows
   * "1:15".
   */
  private void seekFromUser(int progress, boolean isFromUser) {
    if (isFromUser) {
      seekTo(progress * 1000);
      playbackState.setPosition(progress * 1000);
    }
  }

  /**
   * Calls audioService directly, so it needs a bound service; every caller checks isServiceReady
   * first.
   */
  private void togglePlayback() {

    // The state is marked preparing before the branch, even when the branch then pauses.
    playbackState.markPreparing();

    // If the same media is playing, it is paused. If other media is playing, that is paused and
    // the new media is prepared. When nothing is playing, the media is prepared from the start, so
    // a paused track restarts here, while onPlayClicked resumes it in place.
    if (isPlaying()) {

      if (audioService.isDifferentMedia(currentMedia)) {
        pause();
        audioService.prepareMedia(currentMedia);
      } else {
        pause();
      }

    } else {
      audioService.prepareMedia(currentMedia);
    }
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return false;
  }

  @Override
  public boolean canSeekForward() {
    return false;
  }

  @Override
  public int getAudioSessionId() {
    return 0;
  }

  @Override
  public int getBufferPercentage() {
    return 0;
  }

  /**
   * Positions and durations are in milliseconds and read as 0 while the service is unbound.
   */
  @Override
  public int getCurrentPosition() {
    return isServiceReady() ? audioService.getPosition() : 0;
  }

  @Override
  public int getDuration() {
    return isServiceReady() ? audioService.getDuration() : 0;
  }

  @Override
  public boolean isPlaying() {
    return isServiceReady() && audioService.isPlaying();
  }

  @Override
  public void onAudioCompleted() {
    // The card is marked stopped first; the service is told to stop only if the player still
    // reports that it is playing.
    playbackState.markStopped();
    if (isPlaying()) {
      audioService.stopPlayback();
    }
  }

  @Override
  public void onAudioError(String streamTitle) {

    // The service can call back after the fragment is detached, when getActivity returns null.
    if (getActivity() != null) {
      Toast.makeText(getActivity(), "The system encountered an error while playing " + streamTitle + ".",
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onAudioPrepared() {

    // If the binding was lost while preparing, the card resets to 0:00 of 0:00 and shows stopped.
    if (!isServiceReady()) {
      binding.seekBar.setProgress(0);
      binding.seekBar.setMax(0);
      playbackState.setPosition(0);
      playbackState.setDuration(0);
      playbackState.markStopped();
    } else {
      start();
      playbackState.markPlaying();
      // The maximum is in whole seconds: a 185000 ms track gives 185 steps and the text "3:05".
      binding.seekBar.setMax(getDuration() / 1000);
      playbackState.setDuration(getDuration());
      // Runs the first progress update at once and starts the repost loop.
      getActivity().runOnUiThread(progressRunnable);
    }
  }

  /**
   * pause and start call the service without a readiness check, so their callers guard them.
   */
  @Override
  public void pause() {
    audioService.pausePlayback();
    playbackState.markPaused();
  }

  @Override
  public void seekTo(int pos) {
    if (isServiceReady()) {
      audioService.seekTo(pos);
    }
  }

  @Override
  public void start() {
    audioService.startPlayback();
    playbackState.markPlaying();
  }

  private void updateProgress() {
    // Integer division truncates, so 61999 ms puts the bar at 61 and shows "1:01".
    binding.seekBar.setProgress(getCurrentPosition() / 1000);
    playbackState.setPosition(getCurrentPosition());
  }

  private boolean isServiceReady() {
    return audioService != null && serviceBound;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The binding survives view recreation, but a fresh PlaybackState is bound each time, so the
    // displayed state starts over at 0:00 with no flag set.
    if (binding == null) {
      binding = DataBindingUtil.inflate(
          inflater, R.layout.artobject_fragment_audio_player, container, false
      );
    }

    playbackState = new PlaybackState();
    binding.setAudioPlayer(playbackState);
    binding.setPresenter(new PlaybackClickHandler());

    // Stays hidden until setMedia receives mp3 media.
    binding.cardView.setVisibility(View.GONE);

    binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekFromUser(progress, fromUser);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onDestroy() {

    // The service was both started and bound, so it keeps running after unbinding until
    // stopService is called.
    if (serviceConnection != null) {
      getActivity().unbindService(serviceConnection);
    }

    if (serviceIntent != null) {
      getActivity().stopService(serviceIntent);
    }

    // Clearing the reference makes isServiceReady false for any call that arrives after
    // destruction.
    audioService = null;

    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();

    // onStart runs each time the fragment becomes visible; the intent doubles as a flag, so the
    // service is bound and started only once for each fragment instance.
    if (serviceIntent == null) {
      serviceIntent = new Intent(getActivity(), AudioService.class);
      getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      // Starting the service as well as binding it keeps it alive apart from the binding, until
      // onDestroy stops it.
      getActivity().startService(serviceIntent);
    }
  }

  public void setMedia(ArtObjectMedia media) {
    this.currentMedia = media;

    // Only an "mp3" extension, in any case, is played. Null or other media stop any current
    // playback when the service is bound, and leave the card as it was.
    if (this.currentMedia != null && this.currentMedia.getExt().equalsIgnoreCase("mp3")) {
      playbackState.setInfo(this.currentMedia.getDescription());

      binding.cardView.setVisibility(View.VISIBLE);

      // Before the service connects, the card shows its play-again button, which starts the media.
      if (isServiceReady()) {
        this.togglePlayback();
      } else {
        playbackState.markStopped();
      }
    } else if (isServiceReady()) {
      audioService.stopPlayback();
    }
  }

  /**
   * Its methods are called from the layout through binding.setPresenter.
   */
  public class PlaybackClickHandler {

    /**
     * Resumes from where the player paused and restarts the progress loop, which stops on pause.
     */
    public void onPlayClicked(View view) {
      if (isServiceReady()) {
        start();
        getActivity().runOnUiThread(progressRunnable);
      }
    }

    public void onPauseClicked(View view) {
      if (isPlaying()) {
        pause();
      }
    }

    public void onToggleClicked(View view) {
      if (isServiceReady()) {
        togglePlayback();
      }
    }
  }
}
