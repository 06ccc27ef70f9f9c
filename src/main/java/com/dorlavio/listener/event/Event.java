/*
 * Event carrying a value; its runtime class selects the listeners it reaches.
 */
package com.dorlavio.listener.event;

public interface Event {

    public Object getValue();

}
