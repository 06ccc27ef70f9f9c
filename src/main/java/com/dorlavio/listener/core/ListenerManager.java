/*
 * Manager registered once per class in Core; gets its TaskDispatcher right after construction.
 */
package com.dorlavio.listener.core;

import com.dorlavio.listener.task.TaskDispatcher;

/**
 * 监听管理类
 * @ClassName: ListenerManager
 *
 */
public interface ListenerManager {

    public void setTaskDispatcher(TaskDispatcher taskDispatcher);

    public void stop();
}
