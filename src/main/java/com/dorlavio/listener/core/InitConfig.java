/*
 * Callback through which startup code registers listener managers with the given registrar.
 */
package com.dorlavio.listener.core;

public interface InitConfig {
    public void registerListenerManager(RegisterListenerManager registerListener);
}
