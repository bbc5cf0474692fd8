/*
 * Base for Robolectric tests that run the app against a BackendStub. Before each test a new stub
 * is started and its URL is published in the system property vamsystem.server; after each test the
 * property is cleared and the stub is stopped. In between, a subclass can take the backend away
 * with backendDown, wait for asynchronous work with waitUntil, and count rows in the app database
 * with rows. waitUntil pumps the main looper, because network answers are delivered there.
 */
package main.vamsystem.in.vamsystem.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import main.vamsystem.in.vamsystem.database.DatabaseHelper;
import main.vamsystem.in.vamsystem.stub.BackendStub;

/**
 * Runs each test against a fresh backend stand-in that the app reaches through "vamsystem.server".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Replaced before every test by startBackend, so no state carries over from one test to the
     * next.
     */
    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(0).start();
        // Set only after start returns, so the URL read here belongs to the running stub.
        System.setProperty("vamsystem.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("vamsystem.server");
        backend.stop();
    }

    /** The backend goes away: calls to it fail as they do without network. */
    protected void backendDown() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Deadline in wall-clock milliseconds, ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, such as the answers that ANRequest posts
            // through its main-thread Handler; without this they would never reach their
            // listeners.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background threads, such as OkHttp's, time to make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so it still passes if it became true
        // right at the deadline.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * The table name is pasted into the SQL as it is, so it must be a plain table name. Each call
     * opens a new DatabaseHelper on the Robolectric application, and the cursor is closed on
     * return.
     */
    protected static int rows(String table) {
        try (Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from " + table, null)) {
            return cursor.getCount();
        }
    }
}
