/*
 * Static registry of listener managers keyed by their class, one instance per class. init hands
 * the InitConfig a registrar that fills this map, getListenerManager looks entries up, and stop
 * calls stop on every registered manager.
 */
package com.dorlavio.listener.core;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Core {

    private static ConcurrentMap<Class<? extends ListenerManager>, ListenerManager> ListenerManagers = new ConcurrentHashMap<Class<? extends ListenerManager>, ListenerManager>();

    static synchronized ConcurrentMap<Class<? extends ListenerManager>, ListenerManager> getListenerManagers() {
        return ListenerManagers;
    }

    public static void init(InitConfig config) {
        config.registerListenerManager(new RegisterListenerManager());
    }

    /**
     * 系统关闭
     */
    public static void stop() {
        Set<Class<? extends ListenerManager>> keys = ListenerManagers.keySet();
        Iterator<Class<? extends ListenerManager>> it = keys.iterator();
        while (it.hasNext()) {
            ListenerManager listenerManager = ListenerManagers.get(it.next());
            // Managers stay in the map after stopping, so lookups still return them.
            listenerManager.stop();
        }
    }

    /**
     * 获取监听管理器
     * @param clzz
     * @return
     */
    public static ListenerManager getListenerManager(
            Class<? extends ListenerManager> clzz) {
        // Returns null for a class that was never registered.
        return ListenerManagers.get(clzz);
    }
}
