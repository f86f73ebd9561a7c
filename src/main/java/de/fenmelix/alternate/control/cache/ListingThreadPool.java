/*
 * Provides one shared executor for listing work, with two core threads, up to 180 threads and a
 * ten-second idle timeout; rejected tasks go to IgnorantRejectHandler, which does not run them.
 */
package de.fenmelix.alternate.control.cache;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A central thread pool for listing requests.
 */
public class ListingThreadPool {

    private static final int MAX_QUEUE_SIZE = 180;

    private static ArrayBlockingQueue<Runnable> QUEUE = new ArrayBlockingQueue<Runnable>(MAX_QUEUE_SIZE);
    private static RejectedExecutionHandler REJECT_HANDLER = new IgnorantRejectHandler();

    /**
     * Beyond two core threads, tasks wait in the two-slot queue; once it is full, threads are
     * added up to 180, and only then is a task rejected.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(2, MAX_QUEUE_SIZE, 10L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(2), REJECT_HANDLER);


    public static ThreadPoolExecutor getExecutor() { return EXECUTOR; }


    /**
     * Drops rejected tasks; once the queue is nearly full, part of it is
     * discarded and the rejected task is added.
     */
    private static class IgnorantRejectHandler implements RejectedExecutionHandler {

        @SuppressWarnings("synthetic-access")
        @Override
        public void rejectedExecution(Runnable rejectedTask, ThreadPoolExecutor executor) {
            synchronized (ListingThreadPool.QUEUE) {
                // Example: with 179 tasks in QUEUE, removeAmount is 179 / 2 - 1 = 88, the loop
                // removes indices 88 down to 1, keeping index 0, and the rejected task takes a
                // freed slot; below 179 it is simply dropped.
                if (ListingThreadPool.QUEUE.size() >= MAX_QUEUE_SIZE - 1) {
                    Log.d("Alternate", "Thread pool limit reached");

                    Runnable[] q = ListingThreadPool.QUEUE.toArray(new Runnable[1]);
                    // ignore half of task queue
                    int removeAmount = q.length / 2 - 1;

                    for (int i = removeAmount; i > 0; i--) {
                        Runnable r = q[i];
                        ListingThreadPool.QUEUE.remove(r);
                    }
                    ListingThreadPool.QUEUE.add(rejectedTask);
                }
            }
        }
    }


    private ListingThreadPool() {
    }

}
