/*
 * Binds a PlaybackState and a PlaybackClickHandler to the ten views of the audio player card. The
 * setters and the PlaybackState field notifications record which parts changed as bits in
 * dirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and updates only the views whose bits are set. The state drives the texts, the loading
 * views and three buttons, one each for the paused, playing and stopped states, while the handler
 * is wrapped in three cached click listeners. invalidateAll sets a bit that every mask includes,
 * which forces a full pass.
 */
package edu.ku.spencer.spencertourapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.object.fragment.audioplayer.AudioPlayerFragment;
import edu.ku.spencer.spencertourapp.object.fragment.audioplayer.PlaybackState;

public class ArtObjectAudioPlayerBinding extends ViewDataBinding {
    /**
     * Null tables tell mapBindings there are no included layouts and no id-only views, so the ten
     * views are found through their binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final SeekBar seekBar;
    public final CardView cardView;
    private final TextView descriptionView;
    private final ProgressBar progressView;
    private final ImageButton previousButton;
    private final ImageButton playButton;
    private final ImageButton nextButton;
    private final TextView elapsedTimeView;
    private final TextView remainingTimeView;
    private final TextView titleView;
    /**
     * The bound state; its field changes arrive through onFieldChange as local field 0.
     */
    private PlaybackState audioPlayer;
    private AudioPlayerFragment.PlaybackClickHandler presenter;
    private NextClickListener nextClickListener;
    private PrevClickListener prevClickListener;
    private PlayClickListener playClickListener;
    /**
     * Bit map of pending updates: 0x1 is the whole state, 0x2 the presenter, 0x4 to 0x100 single
     * state fields and 0x200 everything. It starts with all bits set, but the constructor's
     * invalidateAll resets it to 0x200.
     */
    private long dirtyFlags = -1;

    public ArtObjectAudioPlayerBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observable locals; only audioPlayer, local 0, is watched.
        super(bindingComponent, root, 1);
        // Fetches the 10 tagged views into slots 0 to 9, where slot 0 is the card that serves as
        // the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.descriptionView = (TextView) bindings[1];
        this.descriptionView.setTag(null);
        this.progressView = (ProgressBar) bindings[2];
        this.progressView.setTag(null);
        this.previousButton = (ImageButton) bindings[3];
        this.previousButton.setTag(null);
        this.playButton = (ImageButton) bindings[4];
        this.playButton.setTag(null);
        this.nextButton = (ImageButton) bindings[5];
        this.nextButton.setTag(null);
        this.elapsedTimeView = (TextView) bindings[7];
        this.elapsedTimeView.setTag(null);
        this.remainingTimeView = (TextView) bindings[8];
        this.remainingTimeView.setTag(null);
        this.titleView = (TextView) bindings[9];
        this.titleView.setTag(null);
        this.seekBar = (SeekBar) bindings[6];
        this.seekBar.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        setRootTag(root);
        // Sets 0x200 and schedules the first executeBindings, so every view is filled even if
        // state and presenter are still null.
        invalidateAll();
    }

    /**
     * Accepts only a view whose tag names this layout; any other tag, including null, throws.
     */
    public static ArtObjectAudioPlayerBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/artobject_fragment_audio_player_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArtObjectAudioPlayerBinding(bindingComponent, view);
    }

    /**
     * Maps a PlaybackState field id to one dirty bit and returns true so that a rebind is
     * scheduled; an unmapped id returns false and changes nothing. Field 0 marks the whole state,
     * as setting a new one does. Example: field 7 sets 0x10, which of the view masks only the
     * paused mask 0x211 contains, so only previousButton's visibility is reapplied.
     */
    private boolean onAudioPlayerChanged(PlaybackState AudioPlayer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 8) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 6) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    public void setPresenter(AudioPlayerFragment.PlaybackClickHandler presenter) {
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Reports the presenter variable (id 4) as changed; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setAudioPlayer(PlaybackState AudioPlayer) {
        // Subscribes to the new state's field changes as local field 0, which onFieldChange routes
        // to onAudioPlayerChanged.
        updateRegistration(0, AudioPlayer);
        this.audioPlayer = AudioPlayer;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Sets a variable by the binding id its setter passes on: 1 is audioPlayer, 4 is presenter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 1:
                setAudioPlayer((PlaybackState) variable);
                return true;
            case 4:
                setPresenter((AudioPlayerFragment.PlaybackClickHandler) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local 0 exists, so any other id returns false.
        switch (localFieldId) {
            case 0:
                return onAudioPlayerChanged((PlaybackState) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock, so changes that arrive while views are
        // being updated set fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String durationText = null;
        Spanned description = null;
        PlaybackState audioPlayer = this.audioPlayer;
        int pausedVisibility = 0;
        int stoppedVisibility = 0;
        int idleVisibility = 0;
        AudioPlayerFragment.PlaybackClickHandler presenter = this.presenter;
        String positionText;
        int notLoadingVisibility;
        int loadingVisibility;
        int seekBarVisibility;

        // 0x3fd covers every state bit and 0x200 but not 0x2, so a change to the presenter alone
        // skips reading the state.
        if ((dirtyFlags & 0x3fdL) != 0) {
            // Each state mask is 0x200 (full) plus 0x1 (new state) plus the field's own bit, for
            // example 0x281 = 0x200 + 0x80 + 0x1 for positionText.
            if ((dirtyFlags & 0x281L) != 0 && audioPlayer != null) {
                positionText = audioPlayer.getPositionText();
            } else {
                positionText = null;
            }
            if ((dirtyFlags & 0x209L) != 0) {
                boolean loading = false;
                if (audioPlayer != null) {
                    loading = audioPlayer.isPreparing();
                }
                if ((dirtyFlags & 0x209L) != 0) {
                    if (loading) {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x100000L;
                    }
                }

                notLoadingVisibility = loading ? View.GONE : View.VISIBLE;
                loadingVisibility = loading ? View.VISIBLE : View.GONE;
                seekBarVisibility = loading ? View.INVISIBLE : View.VISIBLE;
            } else {
                // These zeros are never applied, because the visibility updates below run only
                // when a 0x209 bit is set.
                notLoadingVisibility = 0;
                loadingVisibility = 0;
                seekBarVisibility = 0;
            }
            // When the state is null, durationText and description stay null, so null text is
            // bound.
            if ((dirtyFlags & 0x301L) != 0 && audioPlayer != null) {
                durationText = audioPlayer.getDurationText();
            }
            if ((dirtyFlags & 0x205L) != 0 && audioPlayer != null) {
                description = audioPlayer.getInfoText();
            }
            if ((dirtyFlags & 0x241L) != 0) {
                boolean stopped = false;
                if (audioPlayer != null) {
                    stopped = audioPlayer.isStopped();
                }
                if ((dirtyFlags & 0x241L) != 0) {
                    if (stopped) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }

                // stopped, idle and paused each set the visibility of one button; with a null
                // state all three are false, so all three buttons are GONE.
                stoppedVisibility = stopped ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x221L) != 0) {
                boolean idle = false;
                if (audioPlayer != null) {
                    idle = audioPlayer.isPlaying();
                }
                if ((dirtyFlags & 0x221L) != 0) {
                    if (idle) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }

                idleVisibility = idle ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x211L) != 0) {
                boolean paused = false;
                if (audioPlayer != null) {
                    paused = audioPlayer.isPaused();
                }
                if ((dirtyFlags & 0x211L) != 0) {
                    if (paused) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }

                pausedVisibility = paused ? View.VISIBLE : View.GONE;
            }
        } else {
            // These defaults are placeholders: with no state bit set, none of the state-driven
            // view updates below run.
            positionText = null;
            notLoadingVisibility = 0;
            loadingVisibility = 0;
            seekBarVisibility = 0;
        }

        NextClickListener toggleListener;
        PrevClickListener pauseListener;
        PlayClickListener playListener;
        // With a null presenter all three listeners are null, so the buttons lose their click
        // handlers.
        if ((dirtyFlags & 0x202L) != 0 && presenter != null) {
            // Listener instances are cached and re-pointed at the current presenter.
            if (this.nextClickListener == null) {
                this.nextClickListener = new NextClickListener();
            }
            toggleListener = this.nextClickListener.setListener(presenter);
            if (this.prevClickListener == null) {
                this.prevClickListener = new PrevClickListener();
            }
            pauseListener = this.prevClickListener.setListener(presenter);
            if (this.playClickListener == null) {
                this.playClickListener = new PlayClickListener();
            }
            playListener = this.playClickListener.setListener(presenter);
        } else {
            playListener = null;
            pauseListener = null;
            toggleListener = null;
        }

        if ((dirtyFlags & 0x205L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionView, description);
        }
        // While preparing, the progress view and remainingTimeView show and elapsedTimeView and
        // titleView hide; seekBar turns INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if ((dirtyFlags & 0x209L) != 0) {
            this.progressView.setVisibility(loadingVisibility);
            this.elapsedTimeView.setVisibility(notLoadingVisibility);
            this.remainingTimeView.setVisibility(loadingVisibility);
            this.titleView.setVisibility(notLoadingVisibility);
            this.seekBar.setVisibility(seekBarVisibility);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            // Each button does the action of the state it is shown in: previousButton (paused)
            // plays, playButton (playing) pauses, nextButton (stopped) toggles, which plays again.
            this.previousButton.setOnClickListener(playListener);
            this.playButton.setOnClickListener(pauseListener);
            this.nextButton.setOnClickListener(toggleListener);
        }
        if ((dirtyFlags & 0x211L) != 0) {
            this.previousButton.setVisibility(pausedVisibility);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            this.playButton.setVisibility(idleVisibility);
        }
        if ((dirtyFlags & 0x241L) != 0) {
            this.nextButton.setVisibility(stoppedVisibility);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            TextViewBindingAdapter.setText(this.elapsedTimeView, positionText);
        }
        // titleView shows the duration text.
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, durationText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Replaces the pending bits with 0x200 rather than adding to them; every view mask includes
     * 0x200, so the next pass updates every view.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Forwards a click to the handler's onPlayClicked. setListener returns null for a null
     * handler, so the binding can pass its result straight to setOnClickListener.
     */
    public static class PlayClickListener implements View.OnClickListener {
        private AudioPlayerFragment.PlaybackClickHandler listener;

        public PlayClickListener setListener(AudioPlayerFragment.PlaybackClickHandler listener) {
            this.listener = listener;
            return (listener == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onPlayClicked(view);
        }
    }

    /**
     * Follows the same pattern as PlayClickListener, forwarding to onToggleClicked.
     */
    public static class NextClickListener implements View.OnClickListener {
        private AudioPlayerFragment.PlaybackClickHandler listener;

        public NextClickListener setListener(AudioPlayerFragment.PlaybackClickHandler listener) {
            this.listener = listener;
            return (listener == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onToggleClicked(view);
        }
    }

    /**
     * Follows the same pattern as PlayClickListener, forwarding to onPauseClicked.
     */
    public static class PrevClickListener implements View.OnClickListener {
        private AudioPlayerFragment.PlaybackClickHandler listener;

        public PrevClickListener setListener(AudioPlayerFragment.PlaybackClickHandler listener) {
            this.listener = listener;
            return (listener == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.listener.onPauseClicked(view);
        }
    }

}
