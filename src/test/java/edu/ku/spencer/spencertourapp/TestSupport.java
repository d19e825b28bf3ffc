package edu.ku.spencer.spencertourapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import edu.ku.spencer.spencertourapp.data.sync.ContentSyncTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tourapi.TourApiServer;

/**
 * Shared by the tests: the web API stand-in with its sample content, syncing it, and waiting for
 * work that the app does on background threads.
 */
public final class TestSupport {
    public static final File CONTENT = new File("stubs/tourapi");
    private static TourApiServer server;

    private TestSupport() {
    }

    /**
     * The stand-in, serving the sample content; RemoteApi is pointed at it.
     */
    public static synchronized TourApiServer server() throws IOException {
        if (server == null) {
            server = TourApiServer.start(CONTENT);
        }
        server.setContentDir(CONTENT);
        System.setProperty("tourapp.baseUrl", server.baseUrl());
        return server;
    }

    /**
     * Idles the main looper until the condition holds, while background threads go on.
     */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        final long deadline = System.currentTimeMillis() + 20000;
        while (true) {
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
        final ContentSyncTask task = new ContentSyncTask(RuntimeEnvironment.getApplication());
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
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Waits for loaders and the main looper to settle.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
