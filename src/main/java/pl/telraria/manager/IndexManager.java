/*
 * Holds the start data: a city list, lookups by city id and facility id, and contact details. A
 * reload marks the manager as loading, fetches in the background and applies the result on the UI
 * thread, where a loading check drops results that arrive after reset. Every state change posts an
 * empty StateChanged event, so listeners re-read the getters.
 */
package pl.telraria.manager;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import pl.telraria.model.City;
import pl.telraria.model.Facility;
import pl.telraria.model.StartResponse;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;

@EBean(scope = EBean.Scope.Singleton)
public class IndexManager {

    @Bean
    RestClient client;

    @Bean
    EventBus bus;

    /**
     * Keeps the server's city order for index access. The two lookup maps are rebuilt from the
     * same items on each successful load.
     */
    private final List<City> data = Lists.newArrayList();

    private final Map<Integer, City> map = Maps.newHashMap();

    private final Map<String, Facility> facilityMap = Maps.newHashMap();

    public Facility getFacilityById(String id) {
        return facilityMap.get(id);
    }

    public City getData(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count() minus one.
        return data.get(index);
    }

    public int count() {
        return data.size();
    }

    @Bean
    FavoritesManager favoritesManager;

    public void loadIfNeeded() {
        // Fetches only when nothing is held and no request is running, so repeated calls start at
        // most one fetch at a time.
        if (isLoading()) { return; }
        if (data.isEmpty()) {
            reload();
        }
    }

    public void reload() {
        if (isLoading()) { return; }
        loading = true;
        // Error and message are cleared first, so hasError and hasMessage report only the outcome
        // of this attempt.
        error = null;
        message = null;
        notifyStateChanged();
        loadInBkg();
    }

    @Background
    protected void loadInBkg() {
        try {
            onDataLoaded(client.getApi().getStart());
        } catch (ApiException e) {
            onDataLoadError(e);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    private String error;

    private String message;

    private String phoneNumber;

    private String email;

    private String siteUrl;

    public String getError() {
        return error;
    }

    public boolean hasError() {
        // Null and empty both count as no error, so an exception without a message ends loading
        // without reporting one.
        return !TextUtils.isEmpty(error);
    }

    @UiThread
    protected void onDataLoadError(ApiException e) {
        // Cities loaded earlier stay in place; only the error and the loading flag change.
        if (!isLoading()) { return; }
        error = getErrorString(e);
        loading = false;
        notifyStateChanged();
    }

    private String getErrorString(ApiException e) {
        return e.getMessage();
    }

    private boolean loading;

    public void reset() {
        // Clearing loading makes any in-flight result hit the isLoading guard and be discarded.
        loading = false;
        data.clear();
        map.clear();
        notifyStateChanged();
    }

    public String getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(message);
    }

    @UiThread
    protected void onDataLoaded(StartResponse response) {
        if (!isLoading()) { return; }
        // A server message ends the attempt without touching cities or contact details from an
        // earlier load.
        if (response.hasMessage()) {
            message = response.getMessage();
            loading = false;
            notifyStateChanged();
            return;
        }
        List<City> items = response.getCities();
        data.clear();
        map.clear();
        facilityMap.clear();
        data.addAll(items);
        for (City city : items) {
            // With duplicate ids the later city or facility wins in the lookup maps, while data
            // keeps every entry.
            map.put(city.getId(), city);
            for (Facility facility : city.getFacilities()) {
                facility.setCity(city.getName());
                facilityMap.put(facility.getId(), facility);
            }
        }
        // Hands favorites the id set of the facilities just loaded.
        favoritesManager.removeOther(facilityMap.keySet());
        phoneNumber = response.getPhoneNumber();
        email = response.getEmail();
        siteUrl = response.getSiteUrl();
        loading = false;
        notifyStateChanged();
    }

    public City getCityById(int id) {
        return map.get(id);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(phoneNumber);
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    private void notifyStateChanged() {
        bus.post(new StateChanged());
    }

    public class StateChanged {

    }

}
