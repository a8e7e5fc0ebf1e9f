package com.amazon.whisperlink.util;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A bounded thread pool: when every thread is busy, execute throws RejectedExecutionException.
 */
public class TaskExecutor {
    private final String name;
    private ThreadPoolExecutor executor;

    /**
     * A named unit of work; run() names the thread after it while doRun() runs.
     */
    public static abstract class Task implements Runnable {
        private final String taskName;

        public Task(String taskName, Object unused) {
            this.taskName = taskName;
        }

        protected abstract void doRun();

        public void run() {
            Thread thread = Thread.currentThread();
            String old = thread.getName();
            thread.setName(taskName);
            try {
                doRun();
            } finally {
                thread.setName(old);
            }
        }
    }

    public TaskExecutor(String name) {
        this.name = name;
    }

    /**
     * Makes a pool of at most maxThreads threads, daemon ones when daemon is set; a null factory
     * names the threads after this executor.
     */
    public synchronized void initialize(int maxThreads, ThreadFactory factory, boolean daemon) {
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        final ThreadFactory threads = factory != null ? factory : ThreadUtils.daemonThreads(name);
        final boolean makeDaemon = daemon;
        executor = new ThreadPoolExecutor(0, maxThreads, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread thread = threads.newThread(r);
                        thread.setDaemon(makeDaemon);
                        return thread;
                    }
                });
    }

    public void execute(Runnable runnable) {
        ThreadPoolExecutor current;
        synchronized (this) {
            current = executor;
        }
        if (current == null) {
            throw new RejectedExecutionException(name + " is not initialized");
        }
        current.execute(runnable);
    }

    public void execute(String taskName, final Runnable runnable) {
        execute(new Task(taskName, null) {
            protected void doRun() {
                runnable.run();
            }
        });
    }

    /**
     * Stops taking work, waits up to timeToForce ms for running tasks, then interrupts them and
     * waits for the rest of totalTimeout.
     */
    public void shutDown(long timeToForce, long totalTimeout) {
        ThreadPoolExecutor current;
        synchronized (this) {
            current = executor;
            executor = null;
        }
        if (current == null) {
            return;
        }
        current.shutdown();
        try {
            if (!current.awaitTermination(timeToForce, TimeUnit.MILLISECONDS)) {
                current.shutdownNow();
                current.awaitTermination(Math.max(0, totalTimeout - timeToForce), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            current.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
