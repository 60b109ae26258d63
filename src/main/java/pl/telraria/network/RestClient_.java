/*
 * Singleton subclass that supplies the application context and runs setup once. getApi first
 * checks that it is called on a background thread and throws otherwise.
 */
package pl.telraria.network;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestClient_
    extends RestClient
{

    private Context context_;
    private static RestClient_ instance_;

    private RestClient_(Context context) {
        context_ = context;
    }

    /**
     * Uses the application context so the singleton keeps no Activity alive. The first call
     * creates and sets up the instance; later calls return the same one.
     */
    public static RestClient_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RestClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        setup();
    }

    @Override
    public ApiConnector getApi() {
        BackgroundExecutor.checkBgThread();
        return super.getApi();
    }

}
