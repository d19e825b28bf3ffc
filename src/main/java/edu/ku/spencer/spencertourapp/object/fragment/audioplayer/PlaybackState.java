/*
 * Observable model that the audio player layout binds to. It holds the formatted position and
 * duration, the HTML info text and one of four playback states. Each mark method sets exactly one
 * of playing, preparing, paused and stopped, clears the other three and notifies the binding. The
 * package-private setters are called by the fragment in the same package, which passes
 * milliseconds.
 */
package edu.ku.spencer.spencertourapp.object.fragment.audioplayer;

import android.databinding.BaseObservable;
import android.text.Spanned;

import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

import java.util.Locale;

public class PlaybackState extends BaseObservable {

  // Formats milliseconds as m:ss
  private String formatTime(int millis) {
    // For example, 185000 ms gives 3 minutes and 5 seconds, shown as "3:05". Minutes wrap at 60,
    // so hours are dropped, and Locale.US keeps the digits ASCII.
    int seconds = (millis / 1000) % 60;
    int minutes = (millis / (1000 * 60)) % 60;
    return String.format(Locale.US, "%d:%02d", minutes, seconds);
  }

  // Keep track of the playback state
  private boolean playing = false;
  private boolean preparing = false;
  private boolean paused = false;
  private boolean stopped = false;

  private String positionText;
  private String durationText;

  private Spanned infoText;

  /**
   * Starts at 0:00 of 0:00 with empty info and, until the first mark call, none of the four flags
   * set.
   */
  PlaybackState() {
    this.setPosition(0);
    this.setDuration(0);
    this.setInfo("");
  }

  // Notify the binding that the state properties changed
  private void refreshBindings() {
    // Every state change raises notifications for the same four binding ids, whichever flags
    // actually changed.
    notifyPropertyChanged(5);
    notifyPropertyChanged(8);
    notifyPropertyChanged(7);
    notifyPropertyChanged(9);
  }

  public String getPositionText() {
    return positionText;
  }

  void setInfo(String text) {
    // Stored as Spanned, so the bound view shows the description's HTML formatting rather than raw
    // tags.
    this.infoText = HtmlUtils.toSpanned(text);
    notifyPropertyChanged(2);
  }

  public String getDurationText() {
    return durationText;
  }

  void setPosition(int position) {
    // Only the formatted text is kept; the raw milliseconds are not stored.
    this.positionText = this.formatTime(position);
    notifyPropertyChanged(3);
  }

  public Spanned getInfoText() {
    return this.infoText;
  }

  void setDuration(int duration) {
    this.durationText = this.formatTime(duration);
    notifyPropertyChanged(6);
  }

  // Predicate Getter/Setters

  public boolean isPlaying() {
    return playing;
  }

  public void markPlaying() {
    this.playing = true;
    this.preparing = false;
    this.paused = false;
    this.stopped = false;
    this.refreshBindings();
  }

  public boolean isPreparing() {
    return preparing;
  }

  void markPreparing() {
    this.playing = false;
    this.preparing = true;
    this.paused = false;
    this.stopped = false;
    this.refreshBindings();
  }

  public boolean isPaused() {
    return paused;
  }

  void markPaused() {
    this.playing = false;
    this.preparing = false;
    this.paused = true;
    this.stopped = false;
    this.refreshBindings();
  }

  public boolean isStopped() {
    return stopped;
  }

  void markStopped() {
    this.playing = false;
    this.preparing = false;
    this.paused = false;
    this.stopped = true;
    this.refreshBindings();
  }
}
