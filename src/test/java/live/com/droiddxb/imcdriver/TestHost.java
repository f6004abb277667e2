package live.com.droiddxb.imcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.odoo.OdooServer;
import server.tracking.TrackingServer;

/**
 * Base of the Robolectric tests: starts the stand-in servers once, points the app at them (system
 * properties, read when a request is sent) and gives each test the servers' seed state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {

    /** How long waitUntil waits, in steps of 10 ms. */
    private static final int WAIT_STEPS = 2000;

    /** The Odoo stand-in, holding stubs/server/odoo/seed.json. */
    public static final OdooServer ODOO;

    /** The tracking API stand-in, in place of https://api.dranetec.com and the logs URL. */
    public static final TrackingServer TRACKING;

    static {
        try {
            ODOO = OdooServer.start(OdooServer.bundledSeed());
            System.setProperty("odoo.url", ODOO.url());
            TRACKING = TrackingServer.start();
            System.setProperty("dranetec.api.url", TRACKING.url());
            System.setProperty("dranetec.logs.url", TRACKING.logsUrl());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void resetServers() throws Exception {
        ODOO.reset();
        System.setProperty("odoo.url", ODOO.url());
        TRACKING.reset();
        System.setProperty("dranetec.api.url", TRACKING.url());
        System.setProperty("dranetec.logs.url", TRACKING.logsUrl());
    }

    /**
     * Ends the test as a process would end: Odoo requests still running finish within this test,
     * and a trip sheet left open is closed, which clears the statics the app keeps it in.
     */
    @After
    public void finishBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the test's background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        TripSheetDialog sheet = TripSheetDialog.getInstance();
        if (sheet.isAdded()) {
            sheet.dismissAllowingStateLoss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        sheet.resetState();
    }

    /**
     * Robolectric makes a new application for each test but keeps static fields: the tracking
     * library's singletons bound to this test's application are dropped, so the next test's
     * MyAppController builds them afresh.
     */
    @After
    public void dropTrackingLibrarySingletons() throws Exception {
        clearStatic("com.dranetec.lib.internal.common.util.UserPreferencesImpl", "sInstance");
        clearStatic("com.dranetec.lib.databases.SDKDatabaseHelper", "SDKDatabaseHelper");
        clearStatic("android.support.v4.content.LocalBroadcastManager", "mInstance");
        MyAppController.isDebug = false;
    }

    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the TextView with that id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's tasks (AsyncTask results among them) until cond holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        for (int step = 0; step < WAIT_STEPS; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
}
