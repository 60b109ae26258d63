/*
 * Shows the user's favorite facilities in the same grid layout as the city list, with items read
 * from FavoritesManager by position. setup gives the toolbar a fixed title and a back button, then
 * attaches the adapter; on tablets the columns are sized after layout. While resumed, each
 * FavoritesManager.ItemStateChanged event refreshes the list. When no favorites are left, the
 * screen closes itself by posting a back press. Item taps go to Helper or the main activity, as in
 * the city list.
 */
package pl.telraria.fragment;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.FacilitiesAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager;
import pl.telraria.model.Facility;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.ToastUtils;

@EFragment(R.layout.facilities)
public class FavoritesFragment extends BaseFragment implements FacilitiesAdapter.FacilitiesProvider {
    @ViewById
    RecyclerView recyclerView;
    @DimensionRes(R.dimen.facility_width)
    float facilityWidth;
    @ViewById
    Toolbar toolbar;
    @Bean
    FacilitiesAdapter adapter;
    @Bean
    FavoritesManager favoritesManager;
    @Bean
    EventBus bus;
    @Bean
    ToastUtils toastUtils;
    @Bean
    Helper helper;

    @AfterViews
    protected void setup() {
        adapter.setProvider(this);

        toolbar.setTitle(R.string.favorites);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (isTablet()) {
            // Posted so the list has been measured and getWidth() is no longer zero when the
            // column count is taken.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Skips the work if the fragment was detached before the task ran.
                    if (getActivity() == null) return;

                    // Truncated column count, for example 900px / 300px gives 3; a width under
                    // facilityWidth gives 1 column, as GridLayoutManager rejects 0.
                    int columns = Math.max(1, (int) (recyclerView.getWidth() / facilityWidth));
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    recyclerView.setAdapter(adapter);
                }
            });
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events sent while paused are not received, so update() also runs here. This closes the
        // screen if the favorites were emptied elsewhere.
        bus.register(this);
        update();
    }

    @Subscribe
    public void onFavoritesManagerStateChanged(FavoritesManager.ItemStateChanged state) {
        update();
    }

    private void update() {
        // An empty list has nothing to show. For example, removing the last favorite sends an
        // event with a count of 0, and the screen leaves.
        if (favoritesManager.getCount() == 0) {
            // The back press is posted so it runs after the current lifecycle or event callback
            // returns, not inside it. The activity check covers a detach that happens in between.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public int getCount() {
        return favoritesManager.getCount();
    }

    @Override
    public Facility getFacility(int position) {
        // The position must be below getCount(), which the adapter uses as its bound.
        return favoritesManager.get(position);
    }

    @Override
    public void mapClicked(Facility facility) {
        helper.driveTo(facility.getId(), facility.getLat(), facility.getLng(), facility.getName());
    }

    @Override
    public void callClicked(Facility facility) {
        helper.dial(facility.getPhoneNumber());
    }

    @Override
    public void onClicked(Facility facility) {
        getMainActivity().showProfile(facility.getId());
    }

    @Override
    public void availClicked(Facility facility) {
        getMainActivity().showAvailability(facility.getId());
    }

    @Override
    protected String getViewNameForTracker() {
        return "Favorites";
    }
}
