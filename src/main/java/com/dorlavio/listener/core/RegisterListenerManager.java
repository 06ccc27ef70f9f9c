/*
 * Creates a listener manager from its class, gives it a TaskDispatcher sized by the InitParam, and
 * stores it in Core's map.
 */
package com.dorlavio.listener.core;

import com.dorlavio.listener.task.TaskDispatcher;

import java.util.concurrent.ConcurrentMap;

public class RegisterListenerManager {

    public synchronized void registerListenerManager(InitParam initParam, Class<? extends ListenerManager> clzz) {
        ConcurrentMap<Class<? extends ListenerManager>, ListenerManager> ListenerManagers = Core.getListenerManagers();
        ListenerManager listenerManager = ListenerManagers.get(clzz);
        if (listenerManager != null) {
            // A second registration of the same class fails here, before any instance is made.
            throw new RuntimeException(clzz + "已经注册，不能重复注册");
        }
        try {
            // Needs a public no-arg constructor; any failure in this block, including the
            // dispatcher's, is rethrown as a RuntimeException carrying only the message.
            listenerManager = clzz.newInstance();
            listenerManager.setTaskDispatcher(new TaskDispatcher(initParam.getMaxThreadNumber(), initParam
                    .getMaxTaskNumber(), initParam.getMaxBufferTaskNumber()));
            ListenerManagers.put(clzz, listenerManager);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
