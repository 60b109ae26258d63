/*
 * Base for fragments that reports a screen view to the tracker once per fresh creation and offers
 * helpers for tablet detection and the hosting MainActivity.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.manager.GaTracker;

@EFragment
public abstract class BaseFragment extends Fragment {

    @Bean
    protected GaTracker tracker;
    private boolean firstRun;

    public boolean isFirstRun() {
        return firstRun;
    }

    protected abstract String getViewNameForTracker();

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.md_is_tablet);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means the fragment was not recreated from saved state, so a rotation does
        // not report the screen again.
        firstRun = savedInstanceState == null;
        if (isFirstRun() && !TextUtils.isEmpty(getViewNameForTracker())) {
            tracker.onScreenOpen(getViewNameForTracker());
            // The extra event is sent only when a subclass overrides getTrackerArgument with
            // non-empty text; the default null skips it.
            if (!TextUtils.isEmpty(getTrackerArgument()))
                tracker.onEvent(getViewNameForTracker(), getTrackerArgument());
        }
    }

    protected String getTrackerArgument() {
        return null;
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
