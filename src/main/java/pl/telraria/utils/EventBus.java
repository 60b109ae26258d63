package pl.telraria.utils;

import org.androidannotations.annotations.EBean;

/**
 * The app's event bus: managers post their events, screens register while they are resumed and
 * receive them through methods annotated with org.greenrobot.eventbus.Subscribe.
 */
@EBean(scope = EBean.Scope.Singleton)
public class EventBus {
    /**
     * A private bus, not the library default, so events reach only subscribers registered through
     * this wrapper.
     */
    private final org.greenrobot.eventbus.EventBus bus = new org.greenrobot.eventbus.EventBus();

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
