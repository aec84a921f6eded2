/*
 * Stand-in for the outside network stack's task class: only its shared background executor.
 */
package com.ttnet.org.chromium.base.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTask {
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });
}
