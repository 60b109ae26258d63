/*
 * Holds one process-wide EventBus, created lazily on first request.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventBus_
    extends EventBus
{

    private static EventBus_ instance_;
    private Context context_;

    private EventBus_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds the instance from the application context, and later calls ignore
     * their argument. The view-change notifier is cleared while init_ runs and then put back, so
     * the caller's notifier is unchanged afterwards.
     */
    public static EventBus_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EventBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
