/*
 * Sizes for the TaskDispatcher built for each registered listener manager.
 */
package com.dorlavio.listener.core;

public interface InitParam {

    public int getMaxTaskNumber();

    public int getMaxThreadNumber();

    // 最大缓存中任务数
    public int getMaxBufferTaskNumber();

}
