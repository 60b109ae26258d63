package pl.telraria.activity;

import android.support.v4.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import pl.telraria.app.R;
import pl.telraria.fragment.AvailabilityFragment_;
import pl.telraria.fragment.CitiesFragment_;
import pl.telraria.fragment.FacilitiesFragment_;
import pl.telraria.fragment.FavoritesFragment_;
import pl.telraria.fragment.ProfileFragment_;

/**
 * The app's start: shows the cities, and puts each screen that they lead to in their place on the
 * back stack, so that back returns to the screen before it.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Adds the city list as the bottom screen without a back stack entry, so back from it leaves
     * the activity.
     */
    @AfterViews
    void setup() {
        // After a restore the fragment manager has already put the screens back.
        if (isFirstRun()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CitiesFragment_.builder().build())
                    .commit();
        }
    }

    public void showFavorites() {
        show(FavoritesFragment_.builder().build());
    }

    public void openCity(int cityId) {
        show(FacilitiesFragment_.builder().cityId(cityId).build());
    }

    public void showProfile(String id) {
        show(ProfileFragment_.builder().profileId(id).build());
    }

    public void showAvailability(String id) {
        show(AvailabilityFragment_.builder().objectId(id).build());
    }

    /**
     * Each screen replaces the current one under no name, so back pops exactly one screen; the
     * city list, added without an entry, stays underneath.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
