/*
 * Runs IndexManager, FavoritesManager and ProfileManager against the data held in server.data and
 * counts real requests by reading Retrofit's log lines. The tests cover the retry after a failed
 * index load, the guard against overlapping loads, keeping data across a reload, a favorites store
 * that won't parse, and loading profiles one id at a time.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pl.telraria.manager.FavoritesManager;
import pl.telraria.manager.FavoritesManager_;
import pl.telraria.manager.IndexManager;
import pl.telraria.manager.IndexManager_;
import pl.telraria.manager.ProfileManager;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.network.RestClient;

/** Rules of the managers that the screens rest on. */
public class ManagerRulesTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Requests sent to a path, as the app's REST client logs them. */
    private static int sent(String path) {
        // Only exact matches count, so a GET with a query string or another method on the same
        // path is not included. For example, sent("start") counts the lines reading "---> HTTP GET
        // " followed by BASE_URL and "start".
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Retrofit")) {
            if (item.msg.equals("---> HTTP GET " + RestClient.BASE_URL + path)) count++;
        }
        return count;
    }

    @Test
    public void indexManagerErrorRetryGuardAndMessage() {
        IndexManager index = IndexManager_.getInstance_(context);
        JsonElement cities;
        synchronized (server.data) {
            // The removed entry is kept in cities so that it can be put back before the retry.
            cities = server.data.remove("miasta_i_kluby"); // the stand-in answers 500
        }
        index.loadIfNeeded();
        assertTrue(index.isLoading());
        // While the first load is still in flight, neither reload nor a second loadIfNeeded sends
        // another request, which is why exactly one GET of start is counted.
        index.reload();
        index.loadIfNeeded();
        waitFor(() -> !index.isLoading());
        assertEquals(1, sent("start"));
        // A failed load leaves the index empty.
        assertEquals(0, index.count());

        server.data.add("miasta_i_kluby", cities);
        index.loadIfNeeded(); // nothing loaded yet: loads again
        waitFor(() -> !index.isLoading());
        assertEquals(2, index.count());
        assertEquals("Kraków", index.getCityById(2).getName());
        assertEquals("Kraków", index.getFacilityById("korty-blonia").getCity());
        assertEquals("22 100 20 30", index.getPhoneNumber());
        index.loadIfNeeded(); // data there: no request
        assertFalse(index.isLoading());
        // One failed request and one successful request make two in all.
        assertEquals(2, sent("start"));

        // The message is added at the top level of the response. After the reload the index shows
        // it and still has the same two entries and names.
        server.data.addProperty("message", "Przerwa techniczna");
        index.reload();
        waitFor(() -> !index.isLoading());
        assertEquals("Przerwa techniczna", index.getMessage());
        assertEquals(2, index.count());
        assertEquals("Korty Błonia", index.getFacilityById("korty-blonia").getName());
    }

    @Test
    public void favoritesManagerIgnoresABrokenStoreAndWritesOnlyOnChange() {
        SharedPreferences prefs = context.getSharedPreferences("PreferencesManager", Context.MODE_PRIVATE);
        // The stored text is truncated JSON. The manager reads it as zero favorites instead of
        // failing.
        prefs.edit().putString("favorites", "{\"items\":[").commit();
        IndexManager index = IndexManager_.getInstance_(context);
        FavoritesManager favorites = FavoritesManager_.getInstance_(context);
        assertEquals(0, favorites.getCount());
        index.reload();
        waitFor(() -> !index.isLoading());
        // The index reload makes the favorites manager check its entries, and it writes the store
        // back only when it removes one.
        assertEquals("{\"items\":[", prefs.getString("favorites", null)); // nothing pruned: not written
        favorites.toggleState("kortowo");
        assertEquals(1, favorites.getCount());
        // A toggle writes the whole store again, with the club under its adres_www_klubu field.
        assertTrue(prefs.getString("favorites", null).contains("\"adres_www_klubu\":\"kortowo\""));
    }

    @Test
    public void profileManagerLoadsAnIdOnceAtATime() {
        ProfileManager profiles = ProfileManager_.getInstance_(context);
        profiles.load("kortowo");
        // The second call comes while the first is still loading, so it shares that request.
        profiles.load("kortowo");
        assertTrue(profiles.isLoading("kortowo"));
        waitFor(() -> !profiles.isLoading("kortowo"));
        assertEquals("Kortowo Mokotów", profiles.get("kortowo").getName());
        assertEquals(3, profiles.get("kortowo").getPhotos().size());
        profiles.load("kortowo"); // a loaded id is fetched again
        waitFor(() -> !profiles.isLoading("kortowo"));
        // One request serves the first pair of calls, and the call after loading has finished
        // makes the second.
        assertEquals(2, sent("klub/kortowo"));
    }
}
