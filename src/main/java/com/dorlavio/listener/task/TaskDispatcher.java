/*
 * Asynchronous event dispatcher. Listeners register per event class; publishEvent wraps an event
 * and its listeners in a Task stamped with the publish time and buffers it. A Dispatcher loop, run
 * on the same pool it feeds, moves due buffered tasks into the execution queue while that queue
 * holds fewer than maxTaskNumber, and submits them while the pool has room. Both queues give out
 * the oldest stamp first.
 */
package com.dorlavio.listener.task;

import com.dorlavio.listener.event.Event;
import com.dorlavio.listener.listener.Listener;

import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TaskDispatcher {

    /**
     * Equal stamps compare as 0, and the queue gives such tasks no fixed order.
     */
    private class TaskComparator implements Comparator<Task> {
        @Override
        public int compare(Task t1, Task t2) {
            if (t1.getStamp() < t2.getStamp()) {
                return -1;
            } else if (t1.getStamp() > t2.getStamp()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    Logger logger = Logger.getLogger(getClass());
    private ConcurrentMap<Class<? extends Event>, List<Listener>> listenerContainer = new ConcurrentHashMap<Class<? extends Event>, List<Listener>>();

    private Queue<Task> bufferTasks;

    private Queue<Task> tasks;

    private int maxThreadNumber;

    private int maxTaskNumber;

    // 最大缓存中任务数
    private int maxBufferTaskNumber;

    /**
     * Reconfigured in start(): one core thread that may time out, up to maxThreadNumber threads
     * for tasks besides the dispatcher's own.
     */
    final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public TaskDispatcher(int maxThreadNumber, int maxTaskNumber, int maxBufferTaskNumber) {
        this.maxTaskNumber = maxTaskNumber;
        this.maxThreadNumber = maxThreadNumber;
        this.maxBufferTaskNumber = maxBufferTaskNumber;
        // These sizes are only initial capacities: each must be at least 1 or
        // PriorityBlockingQueue throws IllegalArgumentException, and the queues can grow beyond
        // them.
        bufferTasks = new PriorityBlockingQueue<Task>(this.maxBufferTaskNumber, new TaskComparator());
        tasks = new PriorityBlockingQueue<Task>(this.maxTaskNumber, new TaskComparator());
        // Must be set before start, which submits it to the pool.
        dispatcher = new Dispatcher();
        start();
        logger.info("任务调度器已启动");
    }

    private class Dispatcher implements Runnable {
        private volatile boolean flag = true;

        public void stop() {
            flag = false;
        }

        @Override
        public void run() {
            // Pool and queue sizes are logged at debug level every 5000 ms.
            long stampDelay = System.currentTimeMillis() + 5000;
            while (flag) {
                if (stampDelay < System.currentTimeMillis()) {
                    stampDelay = System.currentTimeMillis() + 5000;

                    logger.debug(new StringBuilder("核心线程数：").append(executor.getCorePoolSize()).append("最大线程数：")
                            .append(executor.getMaximumPoolSize()).append("当前线程数：").append(executor.getPoolSize()).toString());
                    logger.debug(new StringBuilder("执行队列条数：").append(tasks.size()).append("缓存队列条数：")
                            .append(bufferTasks.size()).toString());
                }

                if (bufferTasks.size() > 0) {
                    Task bufferTask = bufferTasks.peek();
                    // At most one task moves per pass. Example: with maxTaskNumber 100 and 100
                    // tasks queued, the due buffered task waits until a submit drains one.
                    if (bufferTask.getStamp() <= System.currentTimeMillis() && tasks.size() < maxTaskNumber) {
                        tasks.add(bufferTasks.poll());
                    }
                }

                if (tasks.size() > 0) {
                    // The dispatcher runs on this same pool, in one thread beyond the
                    // maxThreadNumber that tasks may take.
                    if (executor.getPoolSize() <= maxThreadNumber) {
                        // Example: maxThreadNumber 4 allows a pool of 5; with the dispatcher and
                        // four tasks running the size is 5 and submitting waits.
                        executor.submit(tasks.poll());
                    }
                }
            }
        }
    }

    private Dispatcher dispatcher;

    private void start() {
        // Core size is set while the cached pool's maximum is still unbounded, so the maximum set
        // next must be at least 1, meaning maxThreadNumber of 0 or more.
        executor.setCorePoolSize(1);
        executor.setMaximumPoolSize(maxThreadNumber + 1);
        executor.allowCoreThreadTimeOut(true);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.submit(dispatcher);
    }

    public void stop() {
        dispatcher.stop();
        // Tasks still waiting in either queue are not submitted after this.
        executor.shutdown();
        logger.info("任务调度器已关闭");
    }

    public int getMaxBufferTaskNumber() {
        return maxBufferTaskNumber;
    }

    public int getBufferTaskSize() {
        return bufferTasks.size();
    }

    /**
     * Tasks run over the same list on pool threads, so it is copied on each write.
     */
    public boolean addListener(Class<? extends Event> clzz, Listener listener) {
        List<Listener> listeners = listenerContainer.get(clzz);
        if (listeners == null) {
            // putIfAbsent and a re-read make concurrent first registrations for one class share
            // one list.
            listenerContainer.putIfAbsent(clzz, new CopyOnWriteArrayList<Listener>());
            listeners = listenerContainer.get(clzz);
        }
        listeners.add(listener);
        return true;
    }

    public boolean publishEvent(Event event) {
        // Lookup uses the exact runtime class, so an event of an unregistered class, even a
        // subclass of a registered one, is not queued and false is returned.
        List<Listener> listeners = listenerContainer.get(event.getClass());
        if (listeners == null) {
            return false;
        }
        Task task = new Task();
        task.setEvent(event);
        // The current time makes the task due on the dispatcher's next pass.
        task.setStamp(System.currentTimeMillis());
        task.setListeners(listeners);
        bufferTasks.add(task);
        return true;
    }
}
