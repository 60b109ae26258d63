/*
 * Creates AppConnectivityManager lazily as a single instance holding the application context. It
 * injects the bus and context, then runs setup, so the receiver is registered only once.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;

public final class AppConnectivityManager_
    extends AppConnectivityManager
{

    private Context appContext;
    private static AppConnectivityManager_ instance;

    private AppConnectivityManager_(Context context) {
        appContext = context;
    }

    public static AppConnectivityManager_ getInstance_(Context context) {
        if (instance == null) {
            // The notifier is cleared while the bean is built so it does not join the view
            // notifier of whatever is being created at that moment, and it is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppConnectivityManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        bus = EventBus_.getInstance_(appContext);
        context = appContext;
        setup();
    }

}
