/*
 * Holds an application-wide connected flag, kept current by a receiver for connectivity
 * broadcasts. Each broadcast updates the flag and posts a Changed event on the bus. setup
 * registers the receiver once the context and bus are injected.
 */
package pl.telraria.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import pl.telraria.utils.EventBus;

@EBean(scope = EBean.Scope.Singleton)
public class AppConnectivityManager {
    /**
     * Starts false and changes only when a broadcast arrives.
     */
    private boolean connected;
    @Bean
    EventBus bus;
    @RootContext
    Context context;

    @AfterInject
    protected void setup() {
        context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it counts as connected.
            boolean broken = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            connected = !broken;
            notifyChanged();
        }
    };

    public boolean isConnected() {
        return connected;
    }

    private void notifyChanged() {
        bus.post(new Changed());
    }

    public class Changed {
    }
}
