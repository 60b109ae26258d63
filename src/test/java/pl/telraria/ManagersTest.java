/*
 * Switches Google Analytics to dry run and parses the hits it logs to check what GaTracker_
 * records, then checks AppConnectivityManager_ against connectivity broadcasts. The test registers
 * itself on the app's EventBus so that it can count the Changed events the manager posts.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pl.telraria.manager.AppConnectivityManager;
import pl.telraria.manager.AppConnectivityManager_;
import pl.telraria.manager.GaTracker_;
import pl.telraria.utils.EventBus_;

/** Analytics hits and connectivity tracking. */
public class ManagersTest extends AppTest {
    /**
     * Marks the log lines of GAv4 that carry a hit, which dry run writes in place of a network
     * send.
     */
    private static final String DRY_RUN = "Would have sent hit: ";
    /**
     * Filled by onChanged while this instance is registered on the bus. JUnit makes a new instance
     * for each test, so the list starts empty each time.
     */
    private final List<Object> changes = new ArrayList<>();

    @Subscribe
    public void onChanged(AppConnectivityManager.Changed event) {
        changes.add(event);
    }

    /** The hits GA logged in dry run (instead of sending them) for the given screen. */
    private static List<Map<String, String>> hits(String screen) {
        List<Map<String, String>> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            int start = item.msg.indexOf(DRY_RUN);
            if (start < 0) continue;
            Map<String, String> hit = new HashMap<>();
            // The text after the marker is split on ", " into pairs, and each pair is split at its
            // first "=" only. For example, "t=event, cd=GaScreen" becomes {t=event, cd=GaScreen}.
            for (String pair : item.msg.substring(start + DRY_RUN.length()).split(", ")) {
                String[] kv = pair.split("=", 2);
                hit.put(kv[0], kv[1]);
            }
            // Hits for other screens are dropped, which keeps other logged hits from disturbing
            // the counts.
            if (screen.equals(hit.get("cd"))) hits.add(hit);
        }
        return hits;
    }

    @Test
    public void trackerSendsScreenViewsAndEvents() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Dry run is set before the tracker singleton is obtained, so its hits are logged instead
        // of sent.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        GaTracker_ ga = GaTracker_.getInstance_(app);

        ga.onScreenOpen("GaScreen");
        assertEquals("GaScreen", ga.getTracker().get("&cd"));
        ga.onEvent("Refresh");
        ga.onEvent("Dial", "123");
        ga.onEvent("Net", "Get", "start");
        // Hits are logged asynchronously, so the test waits until all four have appeared: one
        // screen view and three events.
        waitFor(() -> hits("GaScreen").size() == 4);

        List<Map<String, String>> hits = hits("GaScreen");
        Map<String, String> screen = hits.get(0);
        assertEquals("screenview", screen.get("t"));
        assertEquals("GaScreen", screen.get("cd"));
        // With one argument the event gets category Action and no label, with two the second
        // argument is the label, and with three the category is given. A null expects the el key
        // to be absent.
        String[][] events = {{"Action", "Refresh", null}, {"Action", "Dial", "123"}, {"Net", "Get", "start"}};
        for (int i = 0; i < events.length; i++) {
            Map<String, String> hit = hits.get(i + 1);
            assertEquals("event", hit.get("t"));
            assertEquals(events[i][0], hit.get("ec"));
            assertEquals(events[i][1], hit.get("ea"));
            assertEquals(events[i][2], hit.get("el"));
            assertEquals("GaScreen", hit.get("cd"));
        }
    }

    @Test
    public void connectivityBroadcastsSetStateAndPostChanged() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the first broadcast so that no Changed event is missed, and
        // unregistered at the end.
        EventBus_.getInstance_(app).register(this);
        AppConnectivityManager_ manager = AppConnectivityManager_.getInstance_(app);
        assertFalse(manager.isConnected());

        // Without EXTRA_NO_CONNECTIVITY the broadcast marks the manager as connected, and each
        // broadcast posts one Changed event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(manager.isConnected());
        assertEquals(1, changes.size());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertFalse(manager.isConnected());
        assertEquals(2, changes.size());
        EventBus_.getInstance_(app).unregister(this);
    }
}
