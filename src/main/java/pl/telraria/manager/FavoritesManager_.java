/*
 * Provides one process-wide FavoritesManager, built once against the application context. Before
 * it runs setup, it fills in the manager's preference store, toast helper, index manager and event
 * bus.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class FavoritesManager_
        extends FavoritesManager
{

    private static FavoritesManager_ instance_;
    private Context context_;

    private FavoritesManager_(Context context) {
        context_ = context;
    }

    public static FavoritesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The instance is stored before init_ runs, so an IndexManager_ that looks this
            // singleton up while it is being built gets this object back instead of recursing.
            instance_ = new FavoritesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = new PreferencesManager_(context_);
        toastUtils = ToastUtils_.getInstance_(context_);
        indexManager = IndexManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        setup();
    }

}
