/*
 * Fetches court availability for one product and day. It turns the REST response into an
 * Availability model of courts whose state is a map of time ranges. StateChanged is posted on the
 * bus whenever the loading flag or the data changes. load bumps requestId and hands the work to a
 * background call, and the result or error comes back on the UI thread. There it is dropped unless
 * its id matches the latest request, so only the newest load can end loading. Times are integers
 * in hhmm form, e.g. 930 for 09:30.
 */
package pl.telraria.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;

import pl.telraria.model.Availability;
import pl.telraria.model.AvailabilityResponse;
import pl.telraria.model.Court;
import pl.telraria.network.RestClient;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToStringHelper;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

@EBean(scope = EBean.Scope.Singleton)
public class AvailabilityManager {
    @Bean
    RestClient restClient;
    @Bean
    EventBus bus;
    @Bean
    ToastUtils toastUtils;
    @Bean
    GaTracker tracker;
    /**
     * True from load until the matching response or error has been handled.
     */
    boolean loading;
    /**
     * Incremented on each load. Background work carries the value it started with, which is how
     * stale results are recognised.
     */
    long requestId = 0;
    /**
     * Dates go to the API and the tracker as yyyy-MM-dd.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Availability availability;

    public boolean isLoading() {
        return loading;
    }

    /**
     * The id bump and loading flag come before the background call, so any response still in
     * flight from an older request will be ignored.
     */
    public void load(String productId, Date date) {
        requestId++;
        loading = true;
        notifyChanged();
        tracker.onEvent("GetAvailability " + productId + " " + formatDate(date), productId, formatDate(date));
        loadInBkg(requestId, productId, formatDate(date));
    }

    /**
     * Any exception from the request or the transform goes to onLoadError with the same id. On
     * success, the built model goes to updateData.
     */
    @Background
    protected void loadInBkg(long localRequestId, String productId, String date) {
        try {
            final AvailabilityResponse response = restClient.getApi().getReservations(productId, date);
            updateData(localRequestId, transformResponse(response));
        } catch (Exception e) {
            onLoadError(localRequestId, e);
        }
    }

    /**
     * Stale errors are ignored. A current one clears loading but leaves the previous availability
     * in place.
     */
    @UiThread
    protected void onLoadError(long localRequestId, Exception e) {
        if (requestId != localRequestId) {
            // a newer request is still running
            return;
        }
        loading = false;
        notifyChanged();
    }

    /**
     * openFrom/To come straight from the response. realTimeFrom/To span the earliest start and the
     * latest end found in any court's ranges.
     */
    @SupposeBackground
    protected Availability transformResponse(AvailabilityResponse response) {
        // combine courts
        List<Court> courts = combineCourts(response.getCourtNames(), response.getAvailabilityMap());
        return Availability.builder()
                .openFrom(response.getOpenTime())
                .openTo(response.getCloseTime())
                .realTimeFrom(getMinTime(courts, response.getOpenTime()))
                .realTimeTo(getMaxTime(courts, response.getCloseTime()))
                .courts(courts)
                .build();
    }

    /**
     * Lowest getMinRange across the courts. With no courts the result stays Integer.MAX_VALUE.
     */
    private int getMinTime(List<Court> courts, int openTime) {
        int result = Integer.MAX_VALUE;
        for (Court c : courts) {
            int min = c.getMinRange();
            if (min < result) {
                result = min;
            }
        }
        return result;
    }

    /**
     * Highest getMaxRange across the courts. With no courts the result stays Integer.MIN_VALUE.
     */
    private int getMaxTime(List<Court> courts, int closeTime) {
        int result = Integer.MIN_VALUE;
        for (Court c : courts) {
            int max = c.getMaxRange();
            if (max > result) {
                result = max;
            }
        }
        return result;
    }

    /**
     * Combine court names with their availability statuses.
     */
    private List<Court> combineCourts(List<String> names, Map<String, List<Integer>> availabilities) {
        List<Court> result = Lists.newArrayList();
        int count = names.size();
        // Court i takes names[i] and the i-th status from every time slot, so each status list
        // needs at least names.size() entries.
        for (int i = 0; i < count; i++) {
            Court court = Court.builder()
                    .name(names.get(i))
                    .state(toTimeRanges(availabilities, i))
                    .build();
            result.add(court);
        }
        return result;
    }

    /**
     * Keys are time slots and values are the status of the court at pos. If two slot ranges
     * overlap, the later put in key-set order overwrites the shared part.
     */
    private RangeMap<Integer, Integer> toTimeRanges(Map<String, List<Integer>> availabilities, int pos) {
        RangeMap<Integer, Integer> result = TreeRangeMap.create();
        // for every entry of availability statuses...
        for (String s : availabilities.keySet()) {
            List<Integer> entries = availabilities.get(s);
            int entry = entries.get(pos);
            // convert s ("09:00-10:30") to Range<Integer>
            result.put(timeToRange(s), entry);
        }
        return result;
    }

    private Range<Integer> timeToRange(String s) {
        // Expects a "-" between start and end. Without one, arr[1] does not exist.
        String[] arr = s.split("-");
        int min = AvailabilityResponse.parseTime(arr[0]);
        int max = AvailabilityResponse.parseTime(arr[1]);
        // Example: "23:30-00:00" parses to min 2330 and max 0, so max becomes 2400 (midnight in the
        // hhmm form), greater than min for the half-open range.
        if (max < min) {
            // correct range issue when starting range is 23:30 and the end is set at 00:00
            max += 2400;
        }
        // closedOpen means "09:00-10:30" covers 900 up to but not including 1030, so adjacent
        // slots such as "10:30-11:00" do not overlap.
        return Range.closedOpen(min, max);
    }

    public Availability getAvailability() {
        return availability;
    }

    @UiThread
    protected void updateData(long localRequestId, Availability availability) {
        // Stale results are dropped without touching loading, because a newer request is still
        // running.
        if (requestId != localRequestId) {
            // response of obsolete request was received
            return;
        }
        loading = false;
        Timber.i("Transformed response:\n" + ToStringHelper.toJson(availability));
        // Logs only the first court, when there is one.
        if (availability.countCourts() > 0) {
            print(availability, 0);
        }

        this.availability = availability;
        notifyChanged();
    }

    /**
     * Samples the court's state every 10 from 0 to 2400 inclusive, giving 241 log lines.
     */
    private void print(Availability transformed, int pos) {
        Court court = transformed.getCourts().get(pos);
        log("Name: " + court.getName());
        for (int i = 0; i <= 2400; i += 10) {
            log(" " + i + " - " + court.getState(i));
        }
    }

    private void log(String s) {
        Timber.i("COURT: " + s);
    }

    private void notifyChanged() {
        bus.post(new StateChanged());
    }

    private String formatDate(Date date) {
        return sdf.format(date);
    }

    /**
     * Clears only the data. loading and requestId are left untouched and no event is posted.
     */
    public void reset() {
        availability = null;
    }

    /**
     * Carries no data. Listeners read isLoading and getAvailability.
     */
    public class StateChanged {
        public StateChanged() {
        }
    }
}
