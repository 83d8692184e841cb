package com.pelvara.oa.sdk.event;

/**
 * The application's event bus: a thin front on greenrobot's default bus, so that subscribers
 * registered here and through greenrobot directly share one bus. Subscribers declare
 * onEvent/onEventMainThread methods.
 */
public class EventBus {

    private static final EventBus sDefault = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus mBus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        mBus = bus;
    }

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
