/*
 * Drives the audio tab of an object page in Robolectric and checks the player card against the
 * media player's state. Setup empties the database, binds the audio service and syncs. It then
 * registers a 90-second talk for the asset URL, opens the first exhibition object, and finds the
 * talk's row and the player fragment. The tests tap rows and advance the main looper's clock with
 * play(). They read the card's views by reflection on the fragment's binding. controls() reduces
 * the card to the names of whichever of four control views are visible, so each playback state is
 * checked as one string.
 */
package edu.ku.spencer.spencertourapp.object.fragment.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectTest;
import edu.ku.spencer.spencertourapp.object.fragment.AudioFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The audio tab of object 1001 (River Bend); ShadowMediaPlayer stands in for the audio device. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * The bound service whose mediaPlayer the first test inspects through its Robolectric shadow.
     */
    private AudioService service;
    private RecyclerView rows;
    private AudioPlayerFragment player;
    private ShadowMediaPlayer.MediaInfo talk;
    /**
     * Adapter position of the talk's row, found by its media_title text; if no row has that title,
     * indexOf yields -1 and the later taps find no holder.
     */
    private int talkRow;

    @Before
    public void openAudioTab() throws Exception {
        TestSupport.emptyDatabase();
        service = ArtObjectTest.bindAudioService();
        TestSupport.sync();
        // The curator's talk lasts 1:30 and takes a second to prepare.
        talk = new ShadowMediaPlayer.MediaInfo(90000, 1000);
        // ShadowMediaPlayer matches media info by data source, so this key has to be the exact URL
        // the app builds from the server's base URL for this asset.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.server().baseUrl() + "api/v4/asset/1001/5021/river-bend-talk.mp3"), talk);
        final ArtObjectActivity pager = ArtObjectTest.openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        final AudioFragment audio = ArtObjectTest.tab(ArtObjectTest.page(pager, 0), "Audio", AudioFragment.class);
        rows = ArtObjectTest.rows(audio, 2);
        talkRow = TestSupport.texts(rows, R.id.media_title).indexOf("The curator on River Bend");
        // The player card is a child fragment of the audio tab, held in the control_wrapper
        // container.
        player = (AudioPlayerFragment) audio.getChildFragmentManager().findFragmentById(R.id.control_wrapper);
    }

    /** A view of the player card, by its field in ArtObjectAudioPlayerBinding. */
    private View card(String field) {
        // Reads the fragment's private binding and then the named view field from it, so a renamed
        // binding field breaks these tests only when they run.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "binding"), field);
    }

    private String text(String field) {
        return ((TextView) card(field)).getText().toString();
    }

    /** Lets the clock run, and with it the player, the progress updates and the card's bindings. */
    private static void play(long millis) {
        // The main looper is idle until this advances its clock. Tasks due within the span run
        // here, such as preparation, completion, progress updates and rebinding, so playback only
        // moves while a test calls this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The elapsed time the card shows, in whole seconds. */
    private int elapsed() {
        // Parses "m:ss", so "1:05" gives 1 * 60 + 5 = 65; text without a colon throws instead of
        // returning.
        final String[] minutesAndSeconds = text("elapsedTimeView").split(":");
        return Integer.parseInt(minutesAndSeconds[0]) * 60 + Integer.parseInt(minutesAndSeconds[1]);
    }

    /** Which of spinner, play, pause and play-again the card shows. */
    private String controls() {
        String shown = "";
        // The order is fixed, so a single visible control yields just its name and several yield
        // them space-separated in this order.
        for (String field : new String[] {"progressView", "previousButton", "playButton", "nextButton"}) {
            shown += card(field).getVisibility() == View.VISIBLE ? field + " " : "";
        }
        return shown.trim();
    }

    @Test
    public void tappingAnAudioRowPlaysItWithTheControlsOfEachState() throws Exception {
        rows.findViewHolderForAdapterPosition(talkRow).itemView.performClick();
        // Only 100 ms of the 1000 ms preparation have passed, so the card shows the spinner alone
        // and hides the seek bar.
        play(100);
        assertEquals(View.VISIBLE, card("cardView").getVisibility());
        assertEquals("The curator on River Bend", text("descriptionView"));
        assertEquals("progressView", controls());
        assertEquals(View.INVISIBLE, card("seekBar").getVisibility());

        // After 1100 ms in all, preparation is over and playback starts. The title shows the 90000
        // ms duration as "1:30" and the seek bar counts whole seconds, max 90.
        play(1000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals("playButton", controls());
        assertEquals(View.VISIBLE, card("seekBar").getVisibility());
        assertEquals("1:30", text("titleView"));
        assertEquals(90, ((SeekBar) card("seekBar")).getMax());
        play(5000);
        // Five seconds of clock are checked only as at least four, allowing for when the last
        // progress update ran.
        assertTrue(elapsed() >= 4);

        card("playButton").performClick();
        play(100);
        assertEquals("previousButton", controls());
        final int paused = elapsed();
        // While paused, three more seconds of clock must not move the elapsed time.
        play(3000);
        assertEquals(paused, elapsed());

        card("previousButton").performClick();
        play(2600);
        assertEquals("playButton", controls());
        // Resuming for 2.6 s must add at least two whole seconds to the paused position.
        assertTrue(elapsed() >= paused + 2);

        // Ninety seconds more runs well past the remaining talk, so playback completes and only
        // the play-again control shows.
        play(90000);
        assertEquals("nextButton", controls());
        // Play-again prepares the talk anew: the spinner shows first, then after 1100 ms only 100
        // ms have played, which displays as "0:00".
        card("nextButton").performClick();
        play(100);
        assertEquals("progressView", controls());
        play(1000);
        assertEquals("playButton", controls());
        assertEquals("0:00", text("elapsedTimeView"));
    }

    @Test
    public void aRowTappedBeforeTheServiceConnectsShowsTheCard() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Makes binding to AudioService fail, so the pager opened below never gets a connected
        // service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        final ArtObjectActivity pager = ArtObjectTest.openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        final AudioFragment audio = ArtObjectTest.tab(ArtObjectTest.page(pager, 0), "Audio", AudioFragment.class);
        // Reuses the row position found in setup, which relies on this second pager listing its
        // rows in the same order.
        ArtObjectTest.rows(audio, 2).findViewHolderForAdapterPosition(talkRow).itemView.performClick();
        play(100);
        // The card belongs to the new pager's fragment, so the field is repointed before card()
        // reads it.
        player = (AudioPlayerFragment) audio.getChildFragmentManager().findFragmentById(R.id.control_wrapper);
        assertEquals(View.VISIBLE, card("cardView").getVisibility());
        assertEquals("The curator on River Bend", text("descriptionView"));
        // Without a service, the card still shows the talk's title and the play-again control.
        assertEquals("nextButton", controls());
    }

    @Test
    public void transcriptButtonShowsTheTranscriptAndAMediaErrorShowsTheToast() throws Exception {
        // The transcript button sits inside the row, so clicking it opens a dialog instead of
        // starting playback.
        rows.findViewHolderForAdapterPosition(talkRow).itemView.findViewById(R.id.audio_transcribe).performClick();
        TestSupport.settle();
        final AlertDialog transcript = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("River Bend", ((TextView) transcript.findViewById(R.id.alertTitle)).getText().toString());
        final String message = ((TextView) transcript.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith("The curator on River Bend"));
        assertTrue(message.endsWith("This painting shows a ferry crossing at the bend of the river."));
        transcript.dismiss();

        // The media server dies two seconds into the talk.
        talk.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        rows.findViewHolderForAdapterPosition(talkRow).itemView.performClick();
        play(3500);
        assertEquals("The system encountered an error while playing The curator on River Bend.", ShadowToast.getTextOfLatestToast());
        // After the error the card falls back to the play-again control.
        assertEquals("nextButton", controls());
    }
}
