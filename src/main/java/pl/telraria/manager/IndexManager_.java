/*
 * Supplies the single IndexManager and moves its work across threads. The fetch runs as a
 * background task, and both result callbacks are reposted to the UI thread, where the parent's
 * loading checks and state updates run. Dependencies are looked up from the application context
 * when the instance is first built.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.StartResponse;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;

public final class IndexManager_
        extends IndexManager
{

    private static IndexManager_ instance_;
    private Context context_;

    private IndexManager_(Context context) {
        context_ = context;
    }

    public static IndexManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stored before init_, so FavoritesManager_, which looks this singleton up in turn,
            // receives this object instead of starting another build.
            instance_ = new IndexManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        client = RestClient_.getInstance_(context_);
        favoritesManager = FavoritesManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
    }

    protected void onDataLoadError(final ApiException e) {
        // Posted with no delay. The parent's isLoading guard still runs at delivery, so a reset in
        // between discards the error.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                IndexManager_.super.onDataLoadError(e);
            }
        }, 0L);
    }

    protected void onDataLoaded(final StartResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                IndexManager_.super.onDataLoaded(response);
            }
        }, 0L);
    }

    protected void loadInBkg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    IndexManager_.super.loadInBkg();
                } catch (Throwable e) {
                    // ApiException is already handled in the parent, so only other failures reach
                    // the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
