/*
 * Callback registered on a TaskDispatcher for an event class.
 */
package com.dorlavio.listener.listener;

import com.dorlavio.listener.event.Event;

public interface Listener {
    public void listener(Event event);

}
