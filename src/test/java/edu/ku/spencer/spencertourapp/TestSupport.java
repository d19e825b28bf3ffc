package edu.ku.spencer.spencertourapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.data.sync.ContentSyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tourapi.TourApiServer;

/**
 * Shared by the tests: the web API stand-in with its sample content, syncing it, and waiting for
 * work that the app does on background threads.
 */
public final class TestSupport {
    /**
     * This is a relative path, so it is resolved against the working directory. Tests must run
     * from the directory that holds stubs/.
     */
    public static final File CONTENT = new File("stubs/tourapi");
    private static TourApiServer server;

    private TestSupport() {
    }

    /**
     * The stand-in, serving the sample content; RemoteApi is pointed at it.
     */
    public static synchronized TourApiServer server() throws IOException {
        // Started once per JVM and shared by all tests. Being synchronized keeps a second server
        // from starting.
        if (server == null) {
            server = TourApiServer.start(CONTENT);
        }
        // Each call points it back at the sample content, undoing a setContentDir left by an
        // earlier test.
        server.setContentDir(CONTENT);
        System.setProperty("tourapp.baseUrl", server.baseUrl());
        return server;
    }

    /**
     * Idles the main looper until the condition holds, while background threads go on.
     */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        // 20 s deadline. The condition is checked before the deadline, so one met in the last
        // round still passes.
        final long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs everything queued on the main looper before each check, since conditions
            // usually depend on posted results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Syncs the stand-in's content into the provider, as the loading screen does.
     */
    public static void sync() throws Exception {
        server();
        runSync();
    }

    private static void runSync() throws Exception {
        final ContentSyncTask task = new ContentSyncTask(RuntimeEnvironment.getApplication());
        // AsyncTask reaches FINISHED only on the main thread. That happens through the idle calls
        // in waitFor, not by waiting alone.
        task.execute();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, final Class<T> expected) throws Exception {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so a screen that started nothing gives a failure message
        // instead of a NullPointerException.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        // Built from the started intent, so the new screen gets the extras the old one sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Lets the provider open a new, empty database in this test's files: the app's DatabaseHelper
     * singleton otherwise outlives a test, with the rows of earlier tests. Call it before the
     * first provider call of the test (e.g. in @Before).
     */
    public static void emptyDatabase() throws Exception {
        // Class and field are named as strings. Renaming DatabaseHelper or its instance field
        // breaks this only at run time.
        ReflectionHelpers.setStaticField(Class.forName("edu.ku.spencer.spencertourapp.data.DatabaseHelper"), "instance", null);
    }

    /**
     * Waits for loaders and the main looper to settle.
     */
    public static void settle() throws Exception {
        // A fixed 40 rounds of 5 ms, about 200 ms, with no condition. Work that takes longer can
        // still be pending afterwards.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * A change to the sample content's data.json.
     */
    public interface ContentEdit {
        void apply(JSONObject data) throws Exception;
    }

    /**
     * Syncs a copy of the sample content changed by the edit, as the loading screen does.
     */
    public static void sync(final ContentEdit edit) throws Exception {
        final File dir = Files.createTempDirectory("tourapi").toFile();
        // deleteOnExit deletes in reverse order of registration. The file registered below goes
        // first, and the emptied directory after it.
        dir.deleteOnExit();
        // Always reads the pristine sample, so edits from earlier calls do not pile up.
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(CONTENT, "data.json").toPath()), StandardCharsets.UTF_8));
        edit.apply(data);
        Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        new File(dir, "data.json").deleteOnExit();
        // server() first resets to the sample content; the copy then takes its place.
        server().setContentDir(dir);
        runSync();
    }

    /**
     * Waits until the screen's list (R.id.recycler) is laid out with the given number of rows, and
     * returns it.
     */
    public static RecyclerView list(final Activity activity, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts are checked, because the adapter can have its rows before layout has
                // made their views.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
        return list;
    }

    /**
     * The text of the view with the given id in each row of the list, in row order.
     */
    public static List<String> texts(final RecyclerView list, final int id) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition is null for a row that is not laid out. Call this
            // only on a fully laid-out list, as list() waits for.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Waits until the screen's list (R.id.recycler) is laid out with rows, and returns the row whose
     * view with the given id shows the text.
     */
    public static View row(final Activity activity, final int id, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount();
            }
        });
        // indexOf gives -1 when no row shows the text. The holder lookup then is null, and
        // itemView throws.
        return list.findViewHolderForAdapterPosition(texts(list, id).indexOf(text)).itemView;
    }

    /**
     * Like waitFor, but moves the clock on in each round, for work handed over by delayed messages
     * (Picasso delivers its downloads in batches, 200 ms apart).
     */
    public static void waitForTimed(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Moves the looper clock 50 ms per round, so four rounds cover one 200 ms batch
                // delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    /**
     * Waits until Picasso has shown a downloaded image (not its placeholder) in the view.
     */
    public static void waitForImage(final ImageView view) throws Exception {
        waitForTimed(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compared by class name because Picasso does not make PicassoDrawable public.
                return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
    }
}
