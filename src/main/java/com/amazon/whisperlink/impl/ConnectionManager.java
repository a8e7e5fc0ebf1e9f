/*
 * Holds the live ConnectionV2s in one shared instance and, on a daemon thread, checks them one
 * second after each previous check ends. Each check first compares how far the wall clock moved
 * with how far the monotonic clock moved. If the two differ by more than a second, the system time
 * was changed, and every tracked connection is told so before checkAndAutoClose runs on it.
 * startTracking restarts a connection's idle window before adding it.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.thrift.ConnectionV2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the open ConnectionV2s and, every second, closes those idle past their timeout. When the
 * wall clock jumps, each connection's idle time starts again.
 */
public class ConnectionManager {
    private static final long CHECK_INTERVAL_MILLIS = 1000;
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final Set<ConnectionV2<?>> connections = ConcurrentHashMap.newKeySet();
    /**
     * These baselines are read and written only by check, on the checker thread.
     */
    private long lastWallMillis = System.currentTimeMillis();
    private long lastNanos = System.nanoTime();

    private ConnectionManager() {
        ScheduledExecutorService checker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "ConnectionManager");
            thread.setDaemon(true);
            return thread;
        });
        checker.scheduleWithFixedDelay(this::check, CHECK_INTERVAL_MILLIS, CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void startTracking(ConnectionV2<?> connection) {
        // The idle window starts when the connection is connected or reconnected.
        connection.handleSystemTimeChange();
        connections.add(connection);
    }

    public void stopTracking(ConnectionV2<?> connection) {
        connections.remove(connection);
    }

    private void check() {
        long wallMillis = System.currentTimeMillis();
        long nanos = System.nanoTime();
        // Example: the wall clock moved 5000 ms while nanoTime moved 1000 ms, so the gap is 4000 >
        // 1000 and this counts as a time change; ordinary drift under a second does not.
        boolean timeChanged = Math.abs((wallMillis - lastWallMillis) - (nanos - lastNanos) / 1000000) > CHECK_INTERVAL_MILLIS;
        lastWallMillis = wallMillis;
        lastNanos = nanos;
        // The concurrent key set lets connections be added or removed while this loop runs.
        for (ConnectionV2<?> connection : connections) {
            if (timeChanged) {
                connection.handleSystemTimeChange();
            }
            connection.checkAndAutoClose();
        }
    }
}
