/*
 * Gives out one lazily created executor that runs tasks one at a time in submit order, behind a
 * wrapper that only offers execute.
 */
package com.fenlalix.boluoyouji.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */
public class ThreadPoolManager {
    private static ThreadPoolProxy singlePool;

    /** One background thread: its tasks run one after another, in order. */
    public static synchronized ThreadPoolProxy getSinglePool() {
        if (singlePool == null) {
            singlePool = new ThreadPoolProxy(Executors.newSingleThreadExecutor());
        }
        return singlePool;
    }

    /**
     * Only execute is exposed, so callers cannot shut down the shared executor.
     */
    public static class ThreadPoolProxy {
        private final ExecutorService executor;

        private ThreadPoolProxy(ExecutorService executor) {
            this.executor = executor;
        }

        public void execute(Runnable task) {
            executor.execute(task);
        }
    }
}
