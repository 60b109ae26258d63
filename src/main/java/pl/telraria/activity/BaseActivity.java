/*
 * Base activity that records whether it was created fresh rather than restored, and locks or
 * unlocks screen orientation while leaving tablets free to rotate.
 */
package pl.telraria.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import pl.telraria.app.R;
import pl.telraria.utils.AndroidUtils;

/**
 * Base class for activities.
 * Provides some useful methods.
 *
 */
public class BaseActivity extends AppCompatActivity {

    private boolean firstRun;

    public boolean isFirstRun() {
        return firstRun;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, not a recreation after a configuration change or a
        // process restore.
        firstRun = savedInstanceState == null;
    }

    public void unlockOrientation() {
        AndroidUtils.unlockOrientation(this);
    }

    public void lockOrientation() {
        // Devices flagged as tablets by the md_is_tablet resource are left as they are; only other
        // devices are pinned to portrait.
        final boolean isTablet = getResources().getBoolean(R.bool.md_is_tablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
