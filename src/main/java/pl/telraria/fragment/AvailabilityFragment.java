/*
 * Shows when each court of one facility is free on a chosen day, as a chart with one column per
 * court and one row per half hour. Tapping a free slot offers a call to the facility. Changing the
 * day, by the arrows or the calendar, hides the calendar, clears the call prompt and asks
 * AvailabilityManager to load that day for objectId. onResume registers with the event bus, and
 * each StateChanged event calls update. update toggles the loading view, refreshes the date line
 * and, once availability exists, posts updateChart to build the state grid and hand it to the
 * chart adapter. onPause unregisters and hides the prompt.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.View;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;
import carbon.widget.RelativeLayout;
import carbon.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.AvailabilityManager;
import pl.telraria.manager.IndexManager;
import pl.telraria.model.Availability;
import pl.telraria.model.Court;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.chart.InteractiveLineGraphView;

import timber.log.Timber;

@EFragment(R.layout.availability)
public class AvailabilityFragment
        extends BaseFragment
        implements OnDateSelectedListener {

    @FragmentArg
    String objectId;

    static final SimpleDateFormat sdf
            = new SimpleDateFormat("EEEE, dd.MM.yy"); // day of the week and date
    /**
     * Minutes between chart rows; the row count, computed as hours times two, only matches when
     * this is 30.
     */
    private static final int STEP = 30;

    @ViewById
    Toolbar toolbar;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            savedInstanceState.containsKey(CURRENT_DATE);
        }
    }

    @Override
    protected String getTrackerArgument() {
        return objectId;
    }

    @ViewById
    MaterialCalendarView calendar;

    @ViewById
    View callSnackbar;

    @DimensionPixelSizeRes(R.dimen.rect_height)
    int rectHeight;

    @DimensionPixelSizeRes(R.dimen.rect_width)
    int rectWidth;

    private static final String CURRENT_DATE = "currentDate";

    @ViewById
    TextView date;

    @AfterViews
    protected void setup() {
        // The date bounds are applied here on every view setup and again each time the picker is
        // opened.
        calendar.state().edit().setMinimumDate(minDate).setMaximumDate(maxDate).commit();

        // Only when isFirstRun() holds does the calendar jump to today and the manager get reset
        // and reloaded; other setups keep the current selection and loaded data.
        if (isFirstRun()) {
            calendar.setCurrentDate(Calendar.getInstance());
            calendar.setSelectedDate(Calendar.getInstance());

            // handle fragment state: data
            availabilityManager.reset();
            reload();
        }

        datePicker.setOutAnimation(AnimUtils.Style.Fade);
        datePicker.setInAnimation(AnimUtils.Style.Fade);

        toolbar.setTitle("Dostępność");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
            }
        });

        Timber.i("CurrentDate: " + calendar.getSelectedDate());

        calendar.setOnDateChangedListener(this);

        // colorize arrows
        left.setTint(getResources().getColorStateList(R.color.item_text_color));
        right.setTint(getResources().getColorStateList(R.color.item_text_color));
    }

    /**
     * Lower bound is the current day
     */
    private final Calendar minDate = Calendar.getInstance();

    /**
     * Upper bound is
     * [today] + 50 days
     */
    private final Calendar maxDate = Calendar.getInstance();

    {
        // Runs at construction, so both bounds are taken from the moment the fragment is created,
        // not from when its views are set up.
        minDate.set(Calendar.HOUR, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);

        maxDate.add(Calendar.DAY_OF_YEAR, 50);
        maxDate.set(Calendar.HOUR, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
    }

    @ViewById
    View loading;

    @ViewById
    InteractiveLineGraphView chart;

    @ViewById
    ImageView right;

    @ViewById
    ImageView left;

    @Bean
    AvailabilityManager availabilityManager;

    @ViewById
    RelativeLayout datePicker;

    @Click
    protected void date() {
        if (datePicker.getVisibility() == View.VISIBLE) {
            datePicker.setVisibility(View.GONE);
        } else {
            calendar.state().edit().setMinimumDate(minDate).setMaximumDate(maxDate).commit();
            datePicker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, matching the unregister in onPause; the update() call
        // that follows catches up on any state change missed while paused.
        bus.register(this);

        update();
    }

    @Subscribe
    public void onEvent(AvailabilityManager.StateChanged event) {
        update();
    }

    @Click
    protected void left() {
        // the day before
        Calendar calendar = (Calendar) this.calendar.getSelectedDate().getCalendar().clone();
        // Works on a clone of the selected day, so this step changes only the copy handed to
        // setCurrentDate.
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        setCurrentDate(calendar);
    }

    /**
     * Shared by both arrows: selects the day, closes the picker, refreshes the date line and arrow
     * states, then reloads; updateDateDisplay disables the arrow at each bound, which keeps the
     * steps in range.
     */
    private void setCurrentDate(Calendar calendar) {
        this.calendar.setSelectedDate(calendar);

        hideCalendar();
        updateDateDisplay();

        reload();
    }

    @Click
    protected void right() {
        // the day after
        final Calendar calendar = (Calendar) this.calendar.getSelectedDate().getCalendar().clone();
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        setCurrentDate(calendar);
    }

    /**
     * Hour and minute pair whose toString gives zero-padded HH:MM and whose getTime packs it as
     * HHMM; for example, 8:30 gives 830, the form in which Court.getState is queried.
     */
    public class Time extends Pair<Integer, Integer> {
        public Time(Integer first, Integer second) {
            super(first, second);
        }

        @Override
        public String toString() {
            return String.format("%02d:%02d", this.first, this.second);
        }

        public int getTime() {
            return 100 * this.first + this.second;
        }
    }

    /**
     * Splits an HHMM integer into hours and minutes, for example 2245 into 22 h and 45 min.
     */
    Time getTime(int time) {
        // time in form HHMM
        int hour = time / 100;
        int min = time % 100;
        return new Time(hour, min);
    }

    @Bean
    EventBus bus;

    @Bean
    IndexManager indexManager;

    private void update() {
        // Set before the null check, so the spinner follows the manager's loading flag even while
        // no availability has arrived.
        loading.setVisibility(availabilityManager.isLoading() ? View.VISIBLE : View.GONE);

        updateDateDisplay();

        if (availabilityManager.getAvailability() == null)
            return;

        // Read before posting, so the start-zoom decision uses the chart's state at the time of
        // this update.
        final boolean updateStart = !chart.isStartConfigured();

        // some layout magic, now we know screen size
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateChart(updateStart);
            }
        });
    }

    @Bean
    Helper helper;

    private void updateChart(boolean updateStart) {
        // The posted runnable may run after the fragment has left its activity, in which case it
        // does nothing.
        if (getActivity() == null)
            return;

        if (availabilityManager.getAvailability() == null)
            return;

        // Once data is there, the toolbar title switches from the fixed text set in setup to the
        // facility's name.
        toolbar.setTitle(indexManager.getFacilityById(objectId).getName());

        final long start = System.currentTimeMillis();

        final Availability availability = availabilityManager.getAvailability();

        Timber.i("LLL: L > " + availability.getRealTimeFrom() + "<");
        Timber.i("LLL: U > " + availability.getRealTimeTo() + "<");

        final int cols = availability.countCourts();

        Timber.i("LLL: Courts > " + cols + "<");

        // HHMM end minus start minus one; for example, 07:00 to 22:00 gives 1499, read as 14 h and
        // 99 min, which yields 28 + 2 = 30 rows, 07:00 through 21:30.
        final int whole = availability.getRealTimeTo() - availability.getRealTimeFrom() - 1;
        Timber.i("LLL: Whole > " + whole + "<");

        final Time from = getTime(availability.getRealTimeFrom());

        Timber.i("LLL: L > " + from + "<");

        final Time to = getTime(availability.getRealTimeTo());
        Timber.i("LLL: U > " + to + "<");

        final Time delta = getTime(whole);

        Timber.i("LLL: R > " + delta + "<");

        Timber.i("LLL: RR > " + delta.first * 2 + "<");

        final int min = delta.second;

        Timber.i("LLL: min > " + min + "<");

        // Minutes come from the HHMM difference, not a true minute count: when the closing minute is
        // not past the opening one, the subtraction crossed an hour and adds 40, so 70 or more means
        // over half an hour; e.g. 69 min gives one extra row and 14 h gives 28 base rows. Otherwise
        // 30 or more is over half an hour, e.g. 07:00 .. 22:45 gives 15 h 44 min and 32 rows.
        final int addOne = min >= 70 || min >= 30 && to.second > from.second ? 2 : min > 0 ? 1 : 0;
        final int rows = delta.first * 2 + addOne;

        Timber.i("LLL: Rows > " + rows + "<");

        for (int row = 0; row < rows; ++row) {
            // test interval
            Timber.i("LLL: Row [" + row + "] > " + getTime(from, row * STEP) + "<");
        }

        // The grid is indexed court first, [col][row], and the chart's clicked(x, y) reads it the
        // same way, with x as the court; each cell holds the ordinal of that court's state at the
        // row's start time.
        final int[][] states = new int[cols][rows];
        for (int row = 0; row < rows; ++row) {
            Time rowTime = getTime(from, row * STEP);
            int time = rowTime.getTime();

            for (int col = 0; col < cols; ++col) {
                Court court = availability.getCourt(col);

                states[col][row] = court.getState(time).ordinal();
            }
        }

        // fill the chart with values
        Timber.i("CHART: size " + chart.getWidth() + ", " + chart.getHeight());
        Timber.i("CHART: rows, clos = " + rows + ", " + cols);

        // The start zoom is set only while the chart reports none configured, so loads for other
        // days leave it as first set.
        if (updateStart) { // won't update it in each load
            float width = cols * rectWidth;
            float courtScale = chart.getWidth() / width;
            Timber.i("CHART: courtScale " + courtScale);

            float zoomX;
            // If all courts fit at full rect width, there is no horizontal zoom; otherwise zoomX
            // works out to (maxCourts + 0.5) / cols, so a width of 1000 with rectWidth 200 and 8
            // courts gives maxCourts 5 and zoomX 5.5 / 8 = 0.6875.
            if (courtScale > 1) {
                zoomX = 1;
            } else {
                // Integer division: a chart narrower than one rect gives 0 here, and zoomX becomes
                // 0.5 / cols.
                int maxCourts = chart.getWidth() / rectWidth;
                float factor = chart.getWidth() / (maxCourts + 0.5f);
                zoomX = chart.getWidth() / (factor * cols);
            }

            Timber.i("CHART: courtScale " + zoomX);
            chart.setStartZoomX(zoomX);

            float height = rows * rectHeight;
            // The share of the full row height that does not fit, clamped to 0..1; for example, 32
            // rows of 50 px in an 800 px chart give 1 - 800/1600 = 0.5, and if all rows fit the
            // negative value becomes 0.
            float rowsScale = 1 - (chart.getHeight() / height);
            Timber.i("CHART: rowsScale " + rowsScale);

            float zoomY = rowsScale > 1 ? 1 : rowsScale < 0 ? 0 : rowsScale;

            Timber.i("CHART: rowsScale " + zoomY);
            chart.setStartZoomY(zoomY);

            chart.updateViewport();
        }

        // The adapter captures rows, cols, states, from and availability from this pass, so each
        // load replaces it whole.
        chart.setAdapter(new InteractiveLineGraphView.Adapter() {
            @Override
            public int countRows() {
                return rows;
            }

            @Override
            public String getRowLabel(int i) {
                return AvailabilityFragment.this.getTime(from, i * STEP).toString();
            }

            @Override
            public int countCols() {
                return cols;
            }

            @Override
            public int[][] getStates() {
                return states;
            }

            @Override
            public String getColLabel(int i) {
                return availability.getCourt(i).getName();
            }

            @Override
            public void clicked(int x, int y) {
                // Negative coordinates are ignored without touching the call prompt.
                if (x < 0 || y < 0)
                    return;

                // The stored ordinal is mapped back to the enum; only an Available slot opens the
                // prompt with the court name and start time, and any other state hides it.
                switch (Court.State.values()[states[x][y]]) {
                    case Available:
                        makeCall(getColLabel(x), getRowLabel(y));
                        break;
                    default:
                        killSnackbar();
                }
            }
        });

        Timber.i("FILL TIME: " + (System.currentTimeMillis() - start) + " ms");
    }

    @ViewById
    android.widget.TextView snackbarText;

    @Click
    protected void closeSnackbar() {
        killSnackbar();
    }

    @Bean
    ToastUtils toastUtils;

    @Click
    protected void callSnackbar() {
        // The facility is looked up again by objectId; the tapped court and time are shown in the
        // prompt but are not passed to the dialer.
        String phone = indexManager.getFacilityById(objectId).getPhoneNumber();
        helper.dial(phone);
    }

    private void makeCall(String court, String time) {
        snackbarText.setText("Zarezerwuj " + court + " od " + time);
        callSnackbar.setVisibility(View.VISIBLE);
    }

    private void killSnackbar() {
        callSnackbar.setVisibility(View.GONE);
    }

    private Time getTime(Time from,
                         int add) {
        // Adds minutes via minutes since midnight, so 07:00 plus 90 gives 510, which is 08:30; the
        // value is not wrapped, so 23:30 plus 60 gives 24:30.
        int time = from.first * 60 + from.second + add;
        return new Time(time / 60, time % 60);
    }

    private void updateDateDisplay() {
        date.setText(sdf.format(calendar.getSelectedDate().getCalendar().getTime()));

        // The left arrow stays enabled only while the selected day is after minDate.
        left.setEnabled(minDate.before(calendar.getSelectedDate().getCalendar()));
        // decrease one day because of time included in maxDate
        Calendar c = (Calendar) maxDate.clone();
        c.add(Calendar.DAY_OF_YEAR, -1);
        right.setEnabled(c.after(calendar.getSelectedDate().getCalendar()));
    }

    @Override
    public void onPause() {
        super.onPause();

        bus.unregister(this);

        // Hides the prompt so that it does not remain on screen after the pause for a slot that is
        // no longer current.
        killSnackbar();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                               @NonNull CalendarDay date,
                               boolean selected) {
        updateDateDisplay();

        hideCalendar();

        reload();
    }

    private void hideCalendar() {
        datePicker.setVisibility(View.GONE);
    }

    private void reload() {
        // The prompt is cleared first, since its court and time belong to the day being left.
        killSnackbar();

        // The chart is not redrawn here but by update(), which onResume and each StateChanged
        // event call.
        availabilityManager.load(objectId, calendar.getSelectedDate().getCalendar().getTime());
    }

    @Override
    protected String getViewNameForTracker() {
        return "Availability";
    }
}
