/*
 * Provides one shared background executor and the thread factory that names its threads. Pool
 * sizes are worked out once from the processor count when the class loads. The static block builds
 * the executor before it assigns the public field, so callers never see that field as null and can
 * submit SDK work to it at once or reuse the factory for their own threads.
 */
package com.solsavio.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 后台线程池及线程工厂。
 */
public class SolsaVioThreadManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is CPU_COUNT - 1 clamped to the range 2..4: with 8 processors it is min(7, 4) = 4,
     * and with 2 processors it is max(2, min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1 and is atomic, so threads created at the same time still get
            // distinct names.
            return new Thread(r, "SolsaVio #" + mCount.getAndIncrement());
        }
    };

    /**
     * SDK 后台任务线程池
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        // The queue holds at most 128 waiting tasks. Threads beyond the core size start only once
        // it is full, up to MAXIMUM_POOL_SIZE (17 on 8 processors). After that the executor's
        // default policy rejects new submissions with RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), mThreadFactory);
        // Even core threads exit after 30 idle seconds, so an idle SDK keeps no pool threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    private SolsaVioThreadManager() {
    }

    /**
     * @return SDK 线程工厂（线程名 "SolsaVio #n"）
     */
    public static ThreadFactory getThreadFactory() {
        return mThreadFactory;
    }
}
