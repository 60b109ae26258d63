/*
 * Sends Google Analytics screen views and events through one tracker, which is built after
 * injection from the global tracker XML configuration.
 */
package pl.telraria.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SupposeUiThread;

import pl.telraria.app.R;

/**
 * One shared instance per process. The context is injected before setup runs, and setup must run
 * before any send, because the tracker field is null until then.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GaTracker {

    @RootContext
    Context context;

    private Tracker tracker;

    public Tracker getTracker() {
        return tracker;
    }

    @AfterInject
    protected void setup() {
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }


    @SupposeUiThread
    public void onScreenOpen(String name) {
        // The screen name stays set on the tracker, so later hits also carry it until another
        // screen is opened.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @SupposeUiThread
    public void onEvent(String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(action)
                .build());
    }

    @SupposeUiThread
    public void onEvent(String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Unlike the other send methods, this overload has no UI-thread annotation, so callers on any
     * thread reach the tracker without a check.
     */
    public void onEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
