/*
 * Robolectric tests that drive MainActivity_ through its screens while server.data, the JSON the
 * app's requests are answered from, is edited per test. Each test starts the app, passes its
 * conditions to waitFor or calls idle so the asynchronous loads can land, then inspects the
 * fragment in R.id.container through screen() and the row helpers. openCity starts the app and
 * taps a city, and openedClubs returns the club RecyclerView once it has laid out more than one
 * row, so row() can reach holders by adapter position. Favourites are seeded and read back through
 * the PreferencesManager shared preferences. Map and dial intents are taken from the application's
 * queue of started activities.
 */
package pl.telraria;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import pl.telraria.activity.GalleryActivity_;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.fragment.AvailabilityFragment_;
import pl.telraria.fragment.CitiesFragment_;
import pl.telraria.fragment.FacilitiesFragment_;
import pl.telraria.fragment.FavoritesFragment_;
import pl.telraria.fragment.GalleryFragment_;
import pl.telraria.fragment.ProfileFragment_;
import pl.telraria.manager.FavoritesManager;
import pl.telraria.manager.FavoritesManager_;
import pl.telraria.view.FavoriteButton;

/** The cities, clubs, favourites and club profile screens, from MainActivity_ against the booking
 * server stand-in. */
public class ScreensTest extends AppTest {
    /**
     * Replaced by every startApp or openCity call and read by visibility, screen and openedClubs,
     * so those helpers need a started app first.
     */
    private MainActivity_ activity;

    @Test
    public void startListsCitiesWithLoadingViewAndFavoritesShortcut() {
        synchronized (server.data) { // the stand-in answers once this is released
            // The app is started while this test holds the lock, so the first screen is checked
            // before any answer arrives and the loading view is still VISIBLE.
            activity = startApp().get();
            assertTrue(screen() instanceof CitiesFragment_);
            assertEquals(VISIBLE, visibility(R.id.loading));
        }
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The city list fills only after the answer, hence the wait; the data gives Warszawa and
        // Kraków in that order.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Warszawa", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals("Kraków", text(list.getAdapter().getView(1, null, list), R.id.name));
        assertEquals(GONE, visibility(R.id.loading));
        assertEquals(GONE, visibility(R.id.error));
        // With no favourites stored the shortcut on the cities screen is hidden. Marking kortowo
        // through the manager's singleton then shows it after idle, so the screen follows the
        // manager.
        assertEquals(GONE, visibility(R.id.favorites));
        FavoritesManager_.getInstance_(activity).toggleState("kortowo");
        idle();
        assertEquals(VISIBLE, visibility(R.id.favorites));
    }

    @Test
    public void startShowsServerMessageAndNoFavoritesShortcut() {
        // One stored favourite plus a message in the start data. The error view shows the message
        // and the city list stays empty. The stored id still answers isFavorite, but getCount is
        // 0, so the shortcut stays hidden.
        storeFavorites("{\"items\":[{\"adres_www_klubu\":\"kortowo\"}]}");
        server.data.addProperty("message", "Przerwa techniczna");
        activity = startApp().get();
        TextView error = (TextView) activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == VISIBLE);
        assertEquals("Przerwa techniczna", error.getText().toString());
        assertEquals(GONE, visibility(R.id.loading));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        FavoritesManager favorites = FavoritesManager_.getInstance_(activity);
        assertTrue(favorites.isFavorite("kortowo"));
        assertEquals(0, favorites.getCount());
        assertEquals(GONE, visibility(R.id.favorites));
    }

    @Test
    public void cityListsItsClubsAndToolbarBackReturns() {
        // Position 0 is Warszawa, whose first club in the data is Kortowo Mokotów; the toolbar
        // takes the city name as its title.
        RecyclerView clubs = openCity(0);
        assertTrue(screen() instanceof FacilitiesFragment_);
        assertEquals("Warszawa", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(3, clubs.getAdapter().getItemCount());
        View row = row(clubs, 0);
        assertEquals("Kortowo Mokotów", text(row, R.id.name));
        assertEquals("ul. Puławska 120", text(row, R.id.street));
        // The list row prefixes the phone with "Tel: ", unlike the profile, which shows the bare
        // number.
        assertEquals("Tel: 22 123 45 67", text(row, R.id.phone));
        // The star button carries the club's adres_www_klubu value, the same id the favourites and
        // profile checks use.
        assertEquals("kortowo", ((FavoriteButton) row.findViewById(R.id.favorite)).getProductId());
        ImageView logo = (ImageView) row.findViewById(R.id.logo);
        // The logo is fetched over the network, so its drawable appears only later.
        waitFor(() -> logo.getDrawable() != null);

        ViewGroup tags = (ViewGroup) row.findViewById(R.id.tagBoxes);
        assertEquals(2, tags.getChildCount());
        View a = tags.getChildAt(0);
        View b = tags.getChildAt(1);
        assertEquals("Tenis", ((TextView) a).getText().toString());
        assertEquals("Squash", ((TextView) b).getText().toString());
        // At full row width both tags sit on one line, the second to the right of the first.
        assertEquals(a.getTop(), b.getTop());
        assertTrue(b.getLeft() >= a.getRight());
        // Narrower than both tags with their margins: the second one starts a new line.
        int width = a.getMeasuredWidth() + b.getMeasuredWidth();
        // Re-measuring with EXACTLY the sum of the two measured widths, margins left out, is what
        // forces the wrap.
        tags.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // layout must follow measure, or getLeft and getTop would still report the old one-line
        // positions.
        tags.layout(0, 0, width, tags.getMeasuredHeight());
        assertEquals(a.getLeft(), b.getLeft());
        assertTrue(b.getTop() >= a.getBottom());
        // The box's own measured height has to grow to cover the wrapped tag.
        assertTrue(tags.getMeasuredHeight() >= b.getBottom());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, which is how the test reaches its
        // navigation button without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(screen() instanceof CitiesFragment_);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1000dp-h800dp")
    public void tabletShowsClubsInColumns() {
        RecyclerView clubs = openCity(1);
        int columns = ((GridLayoutManager) clubs.getLayoutManager()).getSpanCount();
        assertTrue(columns > 1);
        // Columns are the list width divided by facility_width with the remainder dropped. For
        // example, 1000 px over 300 px gives 3 columns.
        assertEquals(clubs.getWidth() / activity.getResources().getDimensionPixelSize(R.dimen.facility_width), columns);
    }

    @Test
    public void clubRowActions() {
        // The phone is removed from the second Warszawa club before the app starts, so that row's
        // call button has no number to dial.
        club(1).remove("tel");
        RecyclerView clubs = openCity(0);
        View row = row(clubs, 0);
        // With no app that handles a geo URI, the map button only shows a toast.
        row.findViewById(R.id.map).performClick();
        assertEquals("Brak aplikacji Google Maps", ShadowToast.getTextOfLatestToast());
        addMapsApp();
        row.findViewById(R.id.map).performClick();
        Intent geo = started();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo query is built from the club's latitude and longitude with its name in
        // parentheses as the label.
        assertEquals("geo:0,0?q=52.1905,21.0225(Kortowo Mokotów)", geo.getDataString());

        row.findViewById(R.id.call).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:22 123 45 67", dial.getDataString());
        row(clubs, 1).findViewById(R.id.call).performClick();
        // A club without a phone gets this toast instead of a dial intent.
        assertEquals("Niedostępne", ShadowToast.getTextOfLatestToast());

        // A row click opens the profile with the club id as the profileId argument, while the
        // avail button passes the same id as objectId.
        row.performClick();
        idle();
        assertTrue(screen() instanceof ProfileFragment_);
        assertEquals("kortowo", screen().getArguments().getString("profileId"));
        activity.onBackPressed();
        // Going back recreates the list's holders, so the rows are fetched again through
        // openedClubs.
        row(openedClubs(), 0).findViewById(R.id.avail).performClick();
        idle();
        assertTrue(screen() instanceof AvailabilityFragment_);
        assertEquals("kortowo", screen().getArguments().getString("objectId"));
        activity.onBackPressed();
        assertTrue(screen() instanceof FacilitiesFragment_);
    }

    @Test
    public void favoritesStarStoreRestorePruneAndScreen() {
        // The stored list holds a null entry and a club, gone, that is absent from the data.
        // Opening a city drops both: only kortowo stays, in memory and in the stored JSON.
        storeFavorites("{\"items\":[null,{\"adres_www_klubu\":\"kortowo\",\"nazwa_klubu\":\"Kortowo Mokotów\"},"
                + "{\"adres_www_klubu\":\"gone\",\"nazwa_klubu\":\"Zamknięty\"}]}");
        RecyclerView clubs = openCity(0);
        FavoritesManager favorites = FavoritesManager_.getInstance_(activity);
        assertTrue(favorites.isFavorite("kortowo"));
        assertFalse(favorites.isFavorite("gone"));
        assertEquals(1, favorites.getCount());
        assertTrue(storedFavorites().contains("kortowo"));
        assertFalse(storedFavorites().contains("gone"));
        // star() compares the drawable's source resource: a filled star for a favourite, an
        // outlined one otherwise.
        assertEquals(R.drawable.ic_star_black_24dp, star(row(clubs, 0)));
        assertEquals(R.drawable.ic_star_border_black_24dp, star(row(clubs, 1)));

        // Starring the second row, smecz-wola, shows the toast, fills the star and writes the id
        // to preferences at once.
        row(clubs, 1).findViewById(R.id.favorite).performClick();
        idle();
        assertEquals("Dodałeś klub do ulubionych", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_black_24dp, star(row(clubs, 1)));
        assertTrue(storedFavorites().contains("smecz-wola"));

        activity.onBackPressed();
        // Back on the cities screen the shortcut now shows, since two favourites exist.
        assertEquals(VISIBLE, visibility(R.id.favorites));
        activity.findViewById(R.id.favorites).performClick();
        idle();
        assertTrue(screen() instanceof FavoritesFragment_);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The favourites screen lists the stored clubs in the order they were added.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Kortowo Mokotów", text(row(list, 0), R.id.name));
        assertEquals("Smecz Wola", text(row(list, 1), R.id.name));
        row(list, 0).findViewById(R.id.favorite).performClick();
        idle();
        assertEquals("Usunąłeś klub z ulubionych", ShadowToast.getTextOfLatestToast());
        // Unstarring removes the row while the screen stays open as long as one favourite is left.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(screen() instanceof FavoritesFragment_);
        row(list, 0).findViewById(R.id.favorite).performClick();
        // Removing the last favourite leaves the screen by itself, hides the shortcut and stores
        // an empty items array.
        waitFor(() -> screen() instanceof CitiesFragment_);
        assertEquals(GONE, visibility(R.id.favorites));
        assertEquals("{\"items\":[]}", storedFavorites());
    }

    @Test
    public void clubProfile() {
        row(openCity(0), 0).performClick();
        idle();
        View profile = screen().getView();
        TextView name = (TextView) profile.findViewById(R.id.name);
        // The profile's details load asynchronously, so the name is awaited before the other
        // fields are read.
        waitFor(() -> name.getText().toString().equals("Kortowo Mokotów"));
        assertEquals("Kameralny klub tenisowy na Mokotowie.\nCztery korty, w tym kort do squasha. Parking dla gości.",
                text(profile, R.id.description));
        assertEquals("ul. Puławska 120", text(profile, R.id.street));
        assertEquals("22 123 45 67", text(profile, R.id.phone));
        ViewGroup tags = (ViewGroup) profile.findViewById(R.id.tagBoxes);
        assertEquals(2, tags.getChildCount());
        assertEquals("Squash", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("kortowo", ((FavoriteButton) profile.findViewById(R.id.favorite)).getProductId());
        ImageView logo = (ImageView) profile.findViewById(R.id.logo);
        waitFor(() -> logo.getDrawable() != null);
        ImageView map = (ImageView) profile.findViewById(R.id.mapImage);
        // The static map image is fetched separately from the logo, so both are awaited.
        waitFor(() -> map.getDrawable() != null);

        profile.findViewById(R.id.call).performClick();
        assertEquals("tel:22 123 45 67", started().getDataString());
        profile.findViewById(R.id.drive).performClick();
        // No maps handler is registered yet in this test, so the drive button only shows the
        // toast.
        assertEquals("Brak aplikacji Google Maps", ShadowToast.getTextOfLatestToast());
        addMapsApp();
        profile.findViewById(R.id.mapImage).performClick();
        // Tapping the map image, once a handler exists, starts the same geo intent as the list
        // row's map button.
        assertEquals("geo:0,0?q=52.1905,21.0225(Kortowo Mokotów)", started().getDataString());

        // The photo gallery is a child fragment of the profile, hosted in R.id.photos.
        Fragment gallery = screen().getChildFragmentManager().findFragmentById(R.id.photos);
        assertTrue(gallery instanceof GalleryFragment_);
        RecyclerView photos = (RecyclerView) gallery.getView();
        assertEquals(3, photos.getAdapter().getItemCount());
        // The third photo's holder exists only once the RecyclerView has laid it out.
        waitFor(() -> photos.findViewHolderForAdapterPosition(2) != null);
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = started();
        assertEquals(GalleryActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("kortowo", open.getStringExtra("objectId"));
        // The gallery activity gets the club id and the tapped photo's index, 2 here.
        assertEquals(2, open.getIntExtra("firstImage", -1));

        profile.findViewById(R.id.avail).performClick();
        idle();
        assertEquals("kortowo", screen().getArguments().getString("objectId"));
        activity.onBackPressed();
        assertTrue(screen() instanceof ProfileFragment_);
        // Two backs leave availability, then the profile, and return to the club list.
        activity.onBackPressed();

        // No data for a club of the index (an empty list): the profile leaves by itself.
        RecyclerView clubs = openedClubs();
        // The second club is deleted from the data and its row tapped while the lock is held. The
        // profile is therefore still shown when checked, and the empty answer for the now unknown
        // club arrives only after release.
        synchronized (server.data) {
            server.data.getAsJsonArray("miasta_i_kluby").get(0).getAsJsonObject().getAsJsonArray("kluby").remove(1);
            row(clubs, 1).performClick();
            idle();
            assertTrue(screen() instanceof ProfileFragment_);
        }
        waitFor(() -> screen() instanceof FacilitiesFragment_);
    }

    /**
     * Starts a fresh app each time, replacing activity, and taps the city at this ListView
     * position.
     */
    private RecyclerView openCity(int position) {
        activity = startApp().get();
        shadowOf(cities(activity)).performItemClick(position);
        idle();
        return openedClubs();
    }

    /**
     * Needs at least two laid-out rows; a list with a single club would never satisfy the wait.
     */
    private RecyclerView openedClubs() {
        RecyclerView clubs = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(() -> clubs.getChildCount() > 1);
        return clubs;
    }

    /**
     * Works only for positions that currently have a holder; an off-screen position gives null and
     * the itemView call fails.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The fragment currently in the main container, which the tests treat as the visible screen.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The resource id the star's drawable was created from, as recorded by Robolectric's shadow.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.star)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the live object for the first city's club at this index, so edits change what later
     * requests are answered with.
     */
    private JsonObject club(int index) {
        return server.data.getAsJsonArray("miasta_i_kluby").get(0).getAsJsonObject()
                .getAsJsonArray("kluby").get(index).getAsJsonObject();
    }

    /**
     * Registers an activity in the Google Maps package with a VIEW, DEFAULT and geo filter, so geo
     * intents resolve to a handler.
     */
    private static void addMapsApp() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, filter);
    }

    /**
     * Each call takes the next activity start off the queue, so every click that starts one needs
     * its own call.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * commit writes synchronously, so the value is in place before the app reads it.
     */
    private static void storeFavorites(String json) {
        prefs().edit().putString("favorites", json).commit();
    }

    private static String storedFavorites() {
        return prefs().getString("favorites", null);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesManager", Context.MODE_PRIVATE);
    }
}
