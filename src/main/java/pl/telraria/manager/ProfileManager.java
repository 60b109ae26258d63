/*
 * Fetches facility details per id on demand and caches them by id. Each load marks its id as
 * pending, logs an analytics event, fetches in the background and delivers on the UI thread. The
 * pending set both blocks duplicate requests and lets reset discard late results. All ids share
 * one error field, so getError returns the last failure for any id.
 */
package pl.telraria.manager;

import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import pl.telraria.model.FacilityDetails;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;

@EBean(scope = EBean.Scope.Singleton)
public class ProfileManager {

    @Bean
    RestClient client;

    @Bean
    EventBus bus;

    @Bean
    GaTracker tracker;

    private final Map<String, FacilityDetails> map = Maps.newHashMap();

    public FacilityDetails get(String id) {
        return map.get(id);
    }

    public boolean has(String id) {
        return map.containsKey(id);
    }

    public void load(String id) {
        // Only a repeat of the same id is blocked; loads for different ids may run together.
        if (isLoading(id)) { return; }
        pendingOperations.add(id);
        // Clears the shared error even if a failure for another id set it.
        error = null;
        // Uses "GetProfile" plus the id as category, the id as action and an empty label.
        tracker.onEvent("GetProfile " + id, id, "");
        loadInBkg(id);
    }

    @Background
    protected void loadInBkg(String id) {
        try {
            // Only the first element of the returned list is used; an empty list means no details.
            onDataLoaded(id, client.getApi().getFacilityDetails(id).get(0));
        } catch (ApiException e) {
            onDataLoadError(id, e);
        } catch (IndexOutOfBoundsException e) {
            // An empty result list surfaces as a NotFound ApiException, so callers see it as an
            // ordinary load error.
            onDataLoadError(id, new ApiException(ApiException.Type.NotFound, e));
        }
    }

    private Set<String> pendingOperations = Sets.newHashSet();

    public boolean isLoading(String id) {
        return pendingOperations.contains(id);
    }

    private String error;

    public String getError() {
        return error;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }

    @UiThread
    protected void onDataLoadError(String id, ApiException e) {
        // Drops results for ids cleared by reset.
        if (!isLoading(id)) { return; }
        error = getErrorString(e);
        pendingOperations.remove(id);
        notifyStateChanged();
    }

    private String getErrorString(ApiException e) {
        return e.getMessage();
    }

    public void reset() {
        pendingOperations.clear();
        map.clear();
        notifyStateChanged();
    }

    @UiThread
    protected void onDataLoaded(String id, FacilityDetails details) {
        if (!isLoading(id)) { return; }
        // Replaces any cached entry, so calling load for an id that is already cached refreshes
        // it.
        map.put(id, details);
        pendingOperations.remove(id);
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        bus.post(new StateChanged());
    }

    public class StateChanged {

    }

}
