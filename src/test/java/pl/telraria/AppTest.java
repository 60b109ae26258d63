package pl.telraria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.stub.BookingServer;

/**
 * Runs the app under Robolectric against the booking server stand-in; each test starts with new
 * singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        server = BookingServer.start();
        // Singletons would otherwise outlive a test; clearing them makes each test build them
        // anew.
        for (String bean : new String[]{"manager.IndexManager_", "manager.FavoritesManager_",
                "manager.ProfileManager_", "manager.AvailabilityManager_", "manager.AppConnectivityManager_",
                "manager.GaTracker_", "network.RestClient_", "utils.EventBus_", "utils.Helper_",
                "utils.ToastUtils_", "utils.Strings_"}) {
            clearSingleton(Class.forName("pl.telraria." + bean));
        }
        // Picasso keeps its singleton the same way.
        clearSingleton(com.squareup.picasso.Picasso.class);
    }

    private static void clearSingleton(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            // Only static fields of the class's own type are cleared, which is where the singleton
            // is held.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work and the server answer. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time in all; each round also moves the looper clock 50 ms so delayed
        // posts run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                // The real sleep lets background threads and the server make progress between
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper with its clock advanced by the given time. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ActivityController<MainActivity_> startApp() {
        // setup() runs the activity through create, start, resume and visible, so the first screen
        // is in place on return.
        return Robolectric.buildActivity(MainActivity_.class).setup();
    }

    /** The first screen's city list, once it lists the cities. */
    protected static ListView cities(MainActivity_ activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The list fills only once the index has come from the server.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }
}
