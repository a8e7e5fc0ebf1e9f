/*
 * Runs tasks off the caller's thread on two shared daemon executors that are created when the
 * class loads. runInWorker uses a cached pool, which starts threads as needed. postToWPThread uses
 * one thread that runs posted tasks one at a time in the order they were posted. Both wrap each
 * task so the thread carries the given name while the task runs, and so a RuntimeException is
 * logged instead of escaping.
 */
package com.amazon.whisperlink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the caller's thread: on a pool of daemon workers, or in order on the single
 * WhisperLink thread.
 */
public class ThreadUtils {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(daemonThreads("WP_Worker"));
    private static final ExecutorService WP_THREAD = Executors.newSingleThreadExecutor(daemonThreads("WP_Thread"));

    static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Daemon threads do not keep the JVM running once other threads end.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static void runInWorker(String name, Runnable runnable) {
        WORKERS.execute(named(name, runnable));
    }

    public static void postToWPThread(String name, Runnable runnable) {
        WP_THREAD.execute(named(name, runnable));
    }

    private static Runnable named(final String name, final Runnable runnable) {
        return new Runnable() {
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                thread.setName(name);
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Log.error("ThreadUtils", "Uncaught exception in " + name, e);
                } finally {
                    // Pooled threads are reused, so the old name is put back for the next task.
                    thread.setName(old);
                }
            }
        };
    }
}
