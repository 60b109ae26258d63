/*
 * Shows the facilities of one city, picked by cityId, as a grid fed by IndexManager. setup wires
 * the toolbar, builds the grid and asks IndexManager to load. The adapter then pulls rows through
 * the FacilitiesProvider methods, and each of those looks the city up again. While resumed, the
 * fragment listens on the bus and redraws the title, spinner and list on each IndexManager state
 * change. Item taps go to Helper for driving or dialing, or to the main activity for the profile
 * and availability screens.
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
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.FacilitiesAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.IndexManager;
import pl.telraria.model.City;
import pl.telraria.model.Facility;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.ToastUtils;

@EFragment(R.layout.facilities)
public class FacilitiesFragment extends BaseFragment implements FacilitiesAdapter.FacilitiesProvider {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    View loading;
    @DimensionRes(R.dimen.facility_width)
    float facilityWidth;
    @Bean
    FacilitiesAdapter adapter;
    @FragmentArg
    int cityId;
    @Bean
    EventBus bus;
    @Bean
    IndexManager indexManager;
    @Bean
    ToastUtils toastUtils;
    @Bean
    Helper helper;

    @AfterViews
    protected void setup() {
        adapter.setProvider(this);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (isTablet()) {
            // On tablets the column count needs the list's measured width, which is zero until
            // layout has run. Posting defers the work past the current pass, so the adapter is
            // also attached only then.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached before the posted task runs; without this check
                    // getActivity() would be null when the GridLayoutManager is built.
                    if (getActivity() == null) return;

                    // Whole columns that fit, truncated: for example 1000px / 300px gives 3. A
                    // view narrower than facilityWidth still gets 1, as GridLayoutManager rejects 0.
                    int columns = Math.max(1, (int) (recyclerView.getWidth() / facilityWidth));
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    recyclerView.setAdapter(adapter);
                }
            });
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
        }

        // Starts the index load if required; progress arrives as IndexManager.StateChanged events,
        // which update() turns into the spinner state.
        indexManager.loadIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so changes made while paused are
        // missed; the update() call right after catches up on them.
        bus.register(this);
        update();
    }

    @Subscribe
    public void onIndexManagerStateChanged(IndexManager.StateChanged state) {
        update();
    }

    private void update() {
        toolbar.setTitle(getCity().getName());
        loading.setVisibility(indexManager.isLoading() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Falls back to a new City when cityId is not in the index, for example before loading ends,
     * so callers never get null from here.
     */
    private City getCity() {
        City city = indexManager.getCityById(cityId);
        return city != null ? city : new City();
    }

    @Override
    public int getCount() {
        return getCity().getFacilities().size();
    }

    @Override
    public Facility getFacility(int position) {
        // The position comes from the adapter and must be below getCount(), which reads the same
        // city's list.
        return getCity().getFacilities().get(position);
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
    protected String getTrackerArgument() {
        return getCity().getName();
    }

    @Override
    protected String getViewNameForTracker() {
        return "Facilities";
    }
}
