package com.zenroro.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus.
 */
public class BusProvider {

    /**
     * Every caller gets EventBus's default instance, so a sticky event posted anywhere reaches
     * every subscriber.
     */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
