/*
 * Creates AvailabilityManager lazily as a single instance holding the application context, with
 * its four beans injected. It applies the threading annotations: loadInBkg is sent to
 * BackgroundExecutor, onLoadError and updateData are posted to the UI thread, and
 * transformResponse checks that it is off the UI thread.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.model.Availability;
import pl.telraria.model.AvailabilityResponse;
import pl.telraria.network.RestClient_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class AvailabilityManager_
    extends AvailabilityManager
{

    private Context appContext;
    private static AvailabilityManager_ instance;

    private AvailabilityManager_(Context context) {
        appContext = context;
    }

    public static AvailabilityManager_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AvailabilityManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        bus = EventBus_.getInstance_(appContext);
        toastUtils = ToastUtils_.getInstance_(appContext);
        restClient = RestClient_.getInstance_(appContext);
        tracker = GaTracker_.getInstance_(appContext);
    }

    @Override
    protected void onLoadError(final long localRequestId, final Exception e) {
        // Posted with zero delay, so the requestId check and the state change run on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AvailabilityManager_.super.onLoadError(localRequestId, e);
            }

        }
        , 0);
    }

    @Override
    protected void updateData(final long localRequestId, final Availability availability) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AvailabilityManager_.super.updateData(localRequestId, availability);
            }

        }
        , 0);
    }

    @Override
    protected void loadInBkg(final long localRequestId, final String productId, final String date) {
        // Throwables that escape the superclass go to the default uncaught handler. Ordinary
        // exceptions are already caught inside loadInBkg and routed to onLoadError.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AvailabilityManager_.super.loadInBkg(localRequestId, productId, date);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected Availability transformResponse(AvailabilityResponse response) {
        // Fails fast if called on the UI thread. Its only caller shown here is loadInBkg, which
        // runs in the background.
        BackgroundExecutor.checkBgThread();
        return super.transformResponse(response);
    }

}
