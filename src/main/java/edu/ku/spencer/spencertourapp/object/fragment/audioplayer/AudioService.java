/*
 * Holds one MediaPlayer, created in onCreate, and exposes the service to a bound client through
 * LocalBinder. prepareMedia resets the player, records the media's title and key, points the
 * player at the remote asset URL and prepares it asynchronously. When preparation finishes,
 * onPrepared moves the service to the foreground with an ongoing notification that reopens
 * ArtObjectActivity, then tells the listener, which starts playback. Completion and server errors
 * go back through AudioServiceListener. The remaining methods pass straight to the player.
 */
package edu.ku.spencer.spencertourapp.object.fragment.audioplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

  /**
   * Created in onCreate and released in onUnbind.
   */
  MediaPlayer mediaPlayer;
  private AudioServiceListener listener;
  private final IBinder binder = new LocalBinder();

  // Current media
  private String currentTitle = "";
  /**
   * Starts empty, and every built key contains "|", so isDifferentMedia returns true until the
   * first prepareMedia call.
   */
  private String currentKey = "";

  // The key identifies the current media source
  private String buildMediaKey(ArtObjectMedia media) {
    // Joins the object id and the row id; for example, object 12 and row 3 give "12|3".
    return media.getObjectId() + "|" + media.getRowId();
  }

  // Notify the caller that an error has been encountered
  private void notifyPlaybackError() {
    if (this.listener != null) {
      this.listener.onAudioError(this.currentTitle);
    }
  }

  public int getPosition() {
    return this.mediaPlayer.getCurrentPosition();
  }

  public void seekTo(int pos) {
    this.mediaPlayer.seekTo(pos);
  }

  public void prepareMedia(ArtObjectMedia media) {

    // reset returns the player to its idle state, the only state in which setDataSource is
    // allowed, whatever it was doing before.
    this.mediaPlayer.reset();
    // The title and key are stored before loading, so an error reports the media that failed.
    this.currentTitle = media.getDescription();
    this.currentKey = this.buildMediaKey(media);

    try {
      this.mediaPlayer.setDataSource(RemoteApi.assetUrl(media));
      this.mediaPlayer.prepareAsync();
    } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
      // A failed load is reported to the listener and logged, and onPrepared is not reached for
      // it.
      this.notifyPlaybackError();
      Log.e("AudioService", e.getLocalizedMessage());
    }
  }

  public void setListener(AudioServiceListener listener) {
    this.listener = listener;
  }

  public int getDuration() {
    return mediaPlayer.getDuration();
  }

  /**
   * Compares, ignoring case, against the key stored by the last prepareMedia call.
   */
  public boolean isDifferentMedia(ArtObjectMedia media) {
    return !this.currentKey.equalsIgnoreCase(this.buildMediaKey(media));
  }

  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  public void startPlayback() {
    this.mediaPlayer.start();
  }

  public void pausePlayback() {
    this.mediaPlayer.pause();
  }

  public void stopPlayback() {
    this.mediaPlayer.stop();
    // Passing true to stopForeground also removes the ongoing notification.
    stopForeground(true);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stopForeground(true);
    if (listener != null) {
      listener.onAudioCompleted();
    }
  }

  // Configure the mediaplayer
  @Override
  public void onCreate() {

    super.onCreate();
    this.mediaPlayer = new MediaPlayer();
    this.mediaPlayer.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    this.mediaPlayer.setOnPreparedListener(this);
    this.mediaPlayer.setOnCompletionListener(this);
    this.mediaPlayer.setOnErrorListener(this);
  }

  @Override
  public void onDestroy() {
    stopForeground(true);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {

    // Resetting puts the player back in its idle state so the next prepareMedia can load. Only a
    // dead media server is reported to the listener. Returning false makes MediaPlayer call
    // onCompletion afterwards, which leaves the foreground and reports completion.
    mediaPlayer.reset();
    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      // The media server died
      this.notifyPlaybackError();
    }
    return false;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {

    Intent notificationIntent = new Intent(this, ArtObjectActivity.class);
    // CLEAR_TOP brings an existing ArtObjectActivity forward instead of stacking a new one, and
    // FLAG_UPDATE_CURRENT reuses the pending intent with updated contents.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Notification.Builder builder = new Notification.Builder(this);
    builder.setContentIntent(pendingIntent)
        .setSmallIcon(R.drawable.media_play)
        .setTicker("Ticker")
        .setOngoing(true)
        .setContentTitle("Playing")
        .setContentText(this.currentTitle);

    Notification notification = builder.build();

    // Running in the foreground keeps the service alive while audio plays; because every prepare
    // uses the same id, each call replaces the previous notification.
    startForeground(342, notification);

    if (this.listener != null) {
      this.listener.onAudioPrepared();
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Returning false means later binds do not receive onRebind.
    mediaPlayer.stop();
    mediaPlayer.release();
    return false;
  }

  interface AudioServiceListener {

    void onAudioPrepared();

    void onAudioError(String streamTitle);

    void onAudioCompleted();
  }

  class LocalBinder extends Binder {

    AudioService getService() {
      return AudioService.this;
    }
  }
}
