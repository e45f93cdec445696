/*
 * Thread pool that WorkManager uses both for its work and for its internal tasks. Its
 * SynchronousQueue holds nothing, so each submission either reuses an idle thread or starts a new
 * one, with no upper bound. Threads above the core size end after 60 idle seconds, and the nested
 * factory names every thread and makes it non-daemon at normal priority.
 */
package com.brivatix.core.worker;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkExecutor extends ThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, clamped to the range 2 to 6, then times three plus
     * one. For example, 8 CPUs gives min(7,6)=6, so 19 threads, while 1 or 2 CPUs gives 2, so 7.
     */
    public static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 6)) * 3 + 1;

    public WorkExecutor() {
        super(POOL_SIZE, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new NamedThreadFactory("IO"));
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * This counter is shared by all factories, so each factory gets its own pool number; the
         * first "IO" factory names its threads "IO-1-Thread-1", "IO-1-Thread-2", and so on.
         */
        private final static AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            final SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null
                    ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix + "-" + POOL_NUMBER.getAndIncrement() + "-Thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
