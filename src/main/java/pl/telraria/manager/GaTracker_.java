/*
 * Supplies the single GaTracker, created from the application context. The context is copied in
 * before setup builds the tracker, and the annotated send methods get UI-thread checks in front of
 * them.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GaTracker_
        extends GaTracker
{

    private static GaTracker_ instance_;
    private Context context_;

    private GaTracker_(Context context) {
        context_ = context;
    }

    public static GaTracker_ getInstance_(Context context) {
        if (instance_ == null) {
            // Detaches the current view-change notifier while building and restores it afterwards,
            // so construction is not reported to whichever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GaTracker_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        setup();
    }

    public void onScreenOpen(String name) {
        // Rejects calls made off the main thread before any hit is sent.
        org.androidannotations.api.BackgroundExecutor.checkUiThread();
        super.onScreenOpen(name);
    }

    public void onEvent(String action) {
        org.androidannotations.api.BackgroundExecutor.checkUiThread();
        super.onEvent(action);
    }

    public void onEvent(String action, String label) {
        org.androidannotations.api.BackgroundExecutor.checkUiThread();
        super.onEvent(action, label);
    }

}
