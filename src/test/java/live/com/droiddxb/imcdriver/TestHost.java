package live.com.droiddxb.imcdriver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.odoo.OdooServer;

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

    static {
        try {
            ODOO = OdooServer.start(OdooServer.bundledSeed());
            System.setProperty("odoo.url", ODOO.url());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void resetServers() throws Exception {
        ODOO.reset();
        System.setProperty("odoo.url", ODOO.url());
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
