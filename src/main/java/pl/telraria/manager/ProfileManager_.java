/*
 * Supplies the single ProfileManager, wiring in the tracker, REST client and event bus from the
 * application context. Each fetch runs as its own background task, and both result callbacks are
 * reposted to the UI thread, so the pending set and the cache are updated there.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.FacilityDetails;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;

public final class ProfileManager_
        extends ProfileManager
{

    private static ProfileManager_ instance_;
    private Context context_;

    private ProfileManager_(Context context) {
        context_ = context;
    }

    public static ProfileManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Any active view-change notifier is set aside during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProfileManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        tracker = GaTracker_.getInstance_(context_);
        client = RestClient_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
    }

    protected void onDataLoadError(final String id, final ApiException e) {
        // The id and the exception are captured in the task, so the UI-thread call reports the
        // same request that failed.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProfileManager_.super.onDataLoadError(id, e);
            }
        }, 0L);
    }

    protected void onDataLoaded(final String id, final FacilityDetails fd) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ProfileManager_.super.onDataLoaded(id, fd);
            }
        }, 0L);
    }

    protected void loadInBkg(final String id) {
        // The id is captured per task, so concurrent loads for different ids each report against
        // their own id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ProfileManager_.super.loadInBkg(id);
                } catch (Throwable e) {
                    // Only failures the parent does not catch, meaning anything other than
                    // ApiException and IndexOutOfBoundsException, reach the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
