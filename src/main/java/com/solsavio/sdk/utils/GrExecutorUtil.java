/*
 * Creates thread pools that all use SolsaVioThreadManager's thread factory. Each call returns a
 * new pool that the caller owns.
 */
package com.solsavio.sdk.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池工具
 */
public class GrExecutorUtil {

    private GrExecutorUtil() {
    }

    /**
     * Loaded on the first getInstance call; class initialisation makes the single instance
     * thread-safe.
     */
    private static class ExecutorHolder {
        private static GrExecutorUtil executorUtil = new GrExecutorUtil();
    }

    public static GrExecutorUtil getInstance() {
        return ExecutorHolder.executorUtil;
    }

    /**
     * 创建cacheThreadPool
     */
    public ThreadPoolExecutor newCachedThreadPool() {

        // No core threads and no upper limit. Idle threads end after 60 seconds, and the
        // SynchronousQueue hands each task straight to a thread, starting a new one when none is
        // idle.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), SolsaVioThreadManager.getThreadFactory());

    }

    /**
     * 创建scheduledThreadPool
     */
    public ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize) {
        return new ScheduledThreadPoolExecutor(corePoolSize, SolsaVioThreadManager.getThreadFactory());
    }
}
