package com.privolor.keyboard.theme;

import com.squareup.otto.Bus;

/**
 * The app's event bus: screens register while resumed and receive events through Otto's
 * {@code @Subscribe} methods. Events are posted on the main thread.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Otto's Bus checks for the main thread by default, so register, unregister and post must all
     * run there.
     */
    private final Bus bus = new Bus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static void register(Object subscriber) {
        INSTANCE.bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        INSTANCE.bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
