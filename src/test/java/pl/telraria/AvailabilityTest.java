/*
 * Drives the availability screen and its manager under Robolectric, using the BookingServer's JSON
 * data, which tests edit before the screen loads it. Helpers find the screen now in the container
 * and read the chart's private adapter by reflection. They wait until a new adapter appears and
 * the manager is done loading, and they build one- or two-finger touch sequences on the chart. tap
 * reads the snackbar that a cell tap shows. availabilityScreen covers navigation, gestures, the
 * snackbar and switching days. The other tests cover the manager's time ranges, late responses and
 * failures, and how opening hours become chart rows.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.AvailabilityManager;
import pl.telraria.manager.AvailabilityManager_;
import pl.telraria.model.Availability;
import pl.telraria.model.Court;
import pl.telraria.view.chart.InteractiveLineGraphView;

/** Court availability, and the rules of its manager and chart rows. */
@Config(qualifiers = "w360dp-h640dp")
public class AvailabilityTest extends AppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private MainActivity_ activity;

    /**
     * Searches every city's clubs for the one whose adres_www_klubu matches; an unknown id fails
     * the test.
     */
    private JsonObject club(String id) {
        for (JsonElement city : server.data.getAsJsonArray("miasta_i_kluby")) {
            for (JsonElement club : city.getAsJsonObject().getAsJsonArray("kluby")) {
                if (club.getAsJsonObject().get("adres_www_klubu").getAsString().equals(id)) {
                    return club.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Also stores the activity that the other helpers read.
     */
    private ListView startWithIndex() {
        activity = startApp().get();
        return cities(activity);
    }

    /** A view of the screen now in the container. */
    private View v(int id) {
        // Looked up on each call because navigation replaces the screen in the container.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return screen.getView().findViewById(id);
    }

    private InteractiveLineGraphView.Adapter adapter() {
        try {
            // The chart keeps its adapter in a private field, so it is read by reflection; a
            // renamed field fails the test with an AssertionError.
            Field field = InteractiveLineGraphView.class.getDeclaredField("adapter");
            field.setAccessible(true);
            return (InteractiveLineGraphView.Adapter) field.get(v(R.id.chart));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the chart holds a new adapter with the loaded day. */
    private InteractiveLineGraphView.Adapter loaded(InteractiveLineGraphView.Adapter old) {
        // Comparing with the previous adapter makes this wait for the reload instead of returning
        // the day already shown. The loading flag must be clear too. With old null, any adapter
        // counts.
        waitFor(() -> adapter() != null && adapter() != old
                && !AvailabilityManager_.getInstance_(ctx).isLoading());
        return adapter();
    }

    private InteractiveLineGraphView.Adapter open(String id) {
        activity.showAvailability(id);
        // Runs the pending fragment transaction so the new screen exists before its chart is
        // polled.
        idle();
        return loaded(null);
    }

    private MotionEvent event(long t, int action, float x, float... ys) {
        // One pointer per y value, all at the same x, with ids 0 and 1. Two-finger events are
        // therefore spread only vertically.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = ys[i];
        }
        return MotionEvent.obtain(t, t, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Sends one finger (one y) or two fingers (two ys) along the steps, then lifts them. */
    private void touch(float x, float[]... steps) {
        View chart = v(R.id.chart);
        // Each later event comes 20 ms after the one before it, starting from the current uptime.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, steps[0][0]));
        // Shifting the index into the action bits names pointer 1 as the one going down or up,
        // e.g. ACTION_POINTER_DOWN | 1 << 8.
        int two = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (steps[0].length == 2) {
            chart.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | 1 << two, x, steps[0]));
        }
        // Every step, the first included, is sent as a move, so the pointers move even with a
        // single step.
        for (float[] step : steps) {
            chart.dispatchTouchEvent(event(t += 20, MotionEvent.ACTION_MOVE, x, step));
        }
        float[] last = steps[steps.length - 1];
        if (last.length == 2) {
            chart.dispatchTouchEvent(event(t += 20, MotionEvent.ACTION_POINTER_UP | 1 << two, x, last));
        }
        // The first finger lifts at its last y, so the gesture ends where it last moved.
        chart.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_UP, x, last[0]));
        idle(400); // past the double-tap timeout, so the next tap is a single tap again
    }

    /** Taps at a point of the chart; gives the snackbar's text, or null when it is hidden. */
    private String tap(float x, float y) {
        touch(x, new float[]{y});
        // Read right after the touch; a tap outside the cells or on a booked cell gives null.
        return v(R.id.callSnackbar).getVisibility() == View.VISIBLE
                ? ((TextView) v(R.id.snackbarText)).getText().toString() : null;
    }

    private String dateText(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // Expected date label for today plus the given days: the weekday name, then dd.MM.yy.
        return new SimpleDateFormat("EEEE, dd.MM.yy").format(day.getTime());
    }

    @Test
    public void availabilityScreen() {
        // court 1 booked all day on tomorrow's weekday, which is also the weekday of today + 50
        club("rakieta-nowa-huta").add("bookings", JsonParser.parseString("{\""
                + LocalDate.now().plusDays(1).getDayOfWeek() + "\": [{\"court\": 0, \"from\": \"07:00\", \"to\": \"22:00\"}]}"));
        ListView cities = startWithIndex();
        cities.performItemClick(null, 1, cities.getAdapter().getItemId(1)); // Kraków
        idle();
        RecyclerView clubs = (RecyclerView) v(R.id.recyclerView);
        // The club list fills asynchronously, so this waits until position 1 has a view holder
        // before clicking inside it.
        waitFor(() -> clubs.findViewHolderForAdapterPosition(1) != null);
        clubs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.avail).performClick();
        idle();

        InteractiveLineGraphView.Adapter grid = loaded(null);
        // One column per court and one row per half hour: 07:00 to 21:30 is 14.5 hours, 29 steps,
        // so 30 rows.
        assertEquals(2, grid.countCols());
        assertEquals("Kort 2", grid.getColLabel(1));
        assertEquals(30, grid.countRows());
        assertEquals("07:00", grid.getRowLabel(0));
        assertEquals("21:30", grid.getRowLabel(29));
        InteractiveLineGraphView chart = (InteractiveLineGraphView) v(R.id.chart);
        assertTrue(chart.isStartConfigured());
        assertEquals(dateText(0), ((TextView) v(R.id.date)).getText().toString());
        // The first day shown is today, so there is no earlier day and left is disabled.
        assertFalse(v(R.id.left).isEnabled());
        assertTrue(v(R.id.right).isEnabled());

        // start zoom: all courts across, part of the day down
        float left = ctx.getResources().getDimension(R.dimen.time_label_width) + 10;
        float right = chart.getWidth() - 10;
        float top = ctx.getResources().getDimension(R.dimen.name_label_height) + 5;
        float bottom = chart.getHeight() - 5;
        assertEquals("Zarezerwuj Kort 1 od 07:00", tap(left, top));
        assertEquals("Zarezerwuj Kort 2 od 07:00", tap(right, top));
        // At the start zoom only part of the day fits vertically, so the bottom tap misses the
        // last row.
        assertNotEquals("Zarezerwuj Kort 1 od 21:30", tap(left, bottom));
        // dragging up pans to the day's end, dragging down back to its start
        touch(left, new float[]{bottom}, new float[]{bottom - 100}, new float[]{bottom - 3000});
        assertEquals("Zarezerwuj Kort 1 od 21:30", tap(left, bottom));
        assertNotEquals("Zarezerwuj Kort 1 od 07:00", tap(left, top));
        touch(left, new float[]{top}, new float[]{top + 100}, new float[]{top + 3000});
        assertEquals("Zarezerwuj Kort 1 od 07:00", tap(left, top));
        // pinching the rows together fits the whole day
        float mid = (top + bottom) / 2;
        // Two fingers at one x close from 400 px to 180 px apart. Only the vertical span changes,
        // so only the row zoom drops, to the zoom that fits every row, and both the first and last
        // rows can then be tapped.
        touch(left, new float[]{mid - 200, mid + 200}, new float[]{mid - 180, mid + 180},
                new float[]{mid - 130, mid + 130}, new float[]{mid - 90, mid + 90});
        assertEquals("Zarezerwuj Kort 1 od 21:30", tap(left, bottom));
        assertEquals("Zarezerwuj Kort 1 od 07:00", tap(left, top));

        // the snackbar dials the club; its close button hides it
        v(R.id.callSnackbar).performClick();
        // Clicking the snackbar starts a dial intent with the club's number as a tel: URI.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12 567 89 01", dial.getData().toString());
        v(R.id.closeSnackbar).performClick();
        assertEquals(View.GONE, v(R.id.callSnackbar).getVisibility());

        // the next day is loaded anew: court 1 is booked there, and a tap on it hides the snackbar
        v(R.id.right).performClick();
        grid = loaded(grid);
        assertEquals(dateText(1), ((TextView) v(R.id.date)).getText().toString());
        // Leaving today enables going back; returning to today disables it again.
        assertTrue(v(R.id.left).isEnabled());
        assertEquals("Zarezerwuj Kort 2 od 07:00", tap(right, top));
        assertNull(tap(left, top));
        v(R.id.left).performClick();
        grid = loaded(grid);
        assertFalse(v(R.id.left).isEnabled());
        assertEquals("Zarezerwuj Kort 1 od 07:00", tap(left, top));

        // the date picker: the date toggles it, a chosen day hides it and loads that day
        View picker = v(R.id.datePicker);
        v(R.id.date).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        v(R.id.date).performClick();
        idle(300); // it fades out
        assertEquals(View.GONE, picker.getVisibility());
        v(R.id.date).performClick();
        MaterialCalendarView calendar = (MaterialCalendarView) v(R.id.calendar);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_YEAR, 50);
        calendar.setSelectedDate(last);
        ((OnDateSelectedListener) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .onDateSelected(calendar, calendar.getSelectedDate(), true);
        // The listener is called directly, as the calendar would do on a choice; loaded then waits
        // for the adapter of that day.
        loaded(grid);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(dateText(50), ((TextView) v(R.id.date)).getText().toString());
        // Today plus 50 is the last day offered, so right is disabled. Its weekday is tomorrow's,
        // since 49 days are seven weeks, so court 1 is booked again.
        assertFalse(v(R.id.right).isEnabled());
        assertTrue(v(R.id.left).isEnabled());
        assertEquals("Zarezerwuj Kort 2 od 07:00", tap(right, top));
        assertNull(tap(left, top));
    }

    /**
     * Fixed dates make each weekday, and with it the club's hours and bookings, independent of
     * when the test runs.
     */
    private static Date day(int dayOfMonth) {
        return new GregorianCalendar(2030, Calendar.JANUARY, dayOfMonth).getTime();
    }

    @Test
    public void managerRangesStaleResponsesAndErrors() throws Exception {
        AvailabilityManager_ manager = AvailabilityManager_.getInstance_(ctx);
        // 2030-01-01 is a Tuesday: smecz-wola opens 08:00-00:00, Kort 1 booked 20:00-00:00, Kort 3 08:00-09:00
        manager.load("smecz-wola", day(1));
        waitFor(() -> !manager.isLoading());
        Availability tuesday = manager.getAvailability();
        // Times are hhmm integers, e.g. 800 for 08:00.
        assertEquals(800, tuesday.getRealTimeFrom());
        assertEquals(2400, tuesday.getRealTimeTo()); // the "23:30-00:00" slot ends at 2400
        assertEquals(3, tuesday.countCourts());
        Court one = tuesday.getCourt(0);
        Court three = tuesday.getCourt(2);
        // Edges: 759 is before opening, 2000 starts the booking and 2400 lies past the last slot,
        // so it is closed.
        assertEquals(Court.State.Closed, one.getState(759));
        assertEquals(Court.State.Available, one.getState(800));
        assertEquals(Court.State.Available, one.getState(1959));
        assertEquals(Court.State.Unavailable, one.getState(2000));
        assertEquals(Court.State.Unavailable, one.getState(2330));
        assertEquals(Court.State.Closed, one.getState(2400));
        // Booking ends are exclusive: Kort 3 is booked until 09:00, so 859 is taken and 900 is
        // free.
        assertEquals(Court.State.Unavailable, three.getState(859));
        assertEquals(Court.State.Available, three.getState(900));

        // two loads in a row: only the newer one's data (Thursday: Kort 2 booked 18:30-21:00) is kept
        manager.load("smecz-wola", day(1));
        manager.load("smecz-wola", day(3));
        waitFor(() -> !manager.isLoading());
        Availability thursday = manager.getAvailability();
        // The 23:30 slot, booked on Tuesday, is free here, so Tuesday's response did not overwrite
        // Thursday's.
        assertEquals(Court.State.Available, thursday.getCourt(0).getState(2330));
        assertEquals(Court.State.Unavailable, thursday.getCourt(1).getState(1830));
        // a response of an older request arriving late is dropped
        Method updateData = AvailabilityManager.class.getDeclaredMethod("updateData", long.class, Availability.class);
        updateData.setAccessible(true);
        // Tuesday's data delivered under id 2, behind the latest of the three loads, must leave
        // Thursday's object in place; idle lets any posted update run first.
        updateData.invoke(manager, 2L, tuesday);
        idle(100);
        assertSame(thursday, manager.getAvailability());

        // a failed load (unknown club: 404) ends loading and its loading view
        startWithIndex();
        synchronized (server.data) { // the server answers only once this is released
            activity.showAvailability("nieznany-klub");
            idle();
            // The loading view is checked while the request is still held back.
            assertEquals(View.VISIBLE, v(R.id.loading).getVisibility());
        }
        waitFor(() -> v(R.id.loading).getVisibility() == View.GONE);
        assertFalse(manager.isLoading());
        // After the 404 the manager has neither a loading flag nor data.
        assertNull(manager.getAvailability());
    }

    @Test
    public void chartRowsFromOpeningHours() {
        // opening at a half hour: 07:30 .. 21:30 is 29 rows
        club("rakieta-nowa-huta").getAsJsonObject("hours").getAsJsonObject("default").addProperty("open", "07:30");
        startWithIndex();
        InteractiveLineGraphView.Adapter grid = open("rakieta-nowa-huta");
        assertEquals(29, grid.countRows());
        assertEquals("07:30", grid.getRowLabel(0));
        assertEquals("21:30", grid.getRowLabel(28));
        // open till midnight: 08:00 .. 23:30 is 32 rows
        grid = open("smecz-wola");
        assertEquals(32, grid.countRows());
        assertEquals("08:00", grid.getRowLabel(0));
        assertEquals("23:30", grid.getRowLabel(31));
        // closing at a quarter: 07:00 .. 22:30, the last slot ending at 22:45, is 32 rows
        club("padel-praga").add("hours", JsonParser.parseString("{\"default\": {\"open\": \"07:00\", \"close\": \"22:45\"}}"));
        grid = open("padel-praga");
        assertEquals(32, grid.countRows());
        assertEquals("22:30", grid.getRowLabel(31));
        // no courts that day: an empty chart
        club("korty-blonia").add("courts", new JsonArray());
        grid = open("korty-blonia");
        assertEquals(0, grid.countCols());
        assertEquals(0, grid.countRows());
    }
}
