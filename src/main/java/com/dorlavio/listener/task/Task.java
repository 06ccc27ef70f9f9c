/*
 * A Runnable that hands one event to each of its listeners, in list order, on whatever thread runs
 * it. The stamp is only stored for the dispatcher. Event and listeners must both be set before run
 * is called.
 */
package com.dorlavio.listener.task;

import com.dorlavio.listener.event.Event;
import com.dorlavio.listener.listener.Listener;

import java.util.List;

/**
 * One published event and the listeners of its class, queued by TaskDispatcher in stamp order.
 */
public class Task implements Runnable {

    private long stamp;

    private Event event;

    private List<Listener> listeners;

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setListeners(List<Listener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void run() {
        // A listener that throws ends this loop, so listeners later in the list get no call for
        // this event.
        for (Listener listener : listeners) {
            listener.listener(event);
        }
    }
}
