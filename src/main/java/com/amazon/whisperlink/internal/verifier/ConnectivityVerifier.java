/*
 * Probes remote devices' routes on one background thread, one TCP connect per device and channel,
 * and reports the device lost to every explorer of a channel whose connect fails. A set of
 * device/channel keys, shared by callers and the worker, allows at most one queued check per pair.
 * checkConnectivity does nothing until start has run, and stop discards queued work and forgets
 * all keys.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks that devices still answer on their routes; a device that does not is lost to the
 * explorers of that route's channel.
 */
public class ConnectivityVerifier {
    private static final String TAG = "ConnectivityVerifier";
    private static final int CONNECT_TIMEOUT_MILLIS = 2000;
    private final DiscoveryManager discoveryManager;
    /**
     * Keys are uuid + "/" + channel, e.g. "abc/inet"; a key stays from queueing until its task
     * begins, so repeated calls in between queue nothing more.
     */
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private ExecutorService executor;

    public ConnectivityVerifier(DiscoveryManager discoveryManager) {
        this.discoveryManager = discoveryManager;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        pending.clear();
    }

    /**
     * Forgets the checks not yet made on the channel.
     */
    public void clear(String channel) {
        // Matches by suffix: channel "inet" drops key "abc/inet". A queued task whose key is gone
        // skips its probe, because its pending.remove returns false.
        pending.removeIf(key -> key.endsWith("/" + channel));
    }

    public synchronized void checkConnectivity(List<Device> devices) {
        if (executor == null) {
            return;
        }
        for (final Device device : devices) {
            // Null devices, devices without routes and the local device are never probed.
            if (device == null || device.getRoutes() == null || WhisperLinkUtil.isLocalDevice(device)) {
                continue;
            }
            for (final Map.Entry<String, Route> route : device.getRoutes().entrySet()) {
                final String key = device.getUuid() + "/" + route.getKey();
                if (pending.add(key)) {
                    executor.execute(new Runnable() {
                        public void run() {
                            // Removing the key before probing lets a later call queue a fresh
                            // check while this probe is still running.
                            if (pending.remove(key) && !isReachable(route.getValue())) {
                                Log.info(TAG, "Device unreachable on " + route.getKey() + ": " + device.getUuid());
                                for (Explorer explorer : discoveryManager.getExplorersByTransport(route.getKey())) {
                                    discoveryManager.deviceLost(explorer, device);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isReachable(Route route) {
        // A route without an IPv4 address counts as reachable, so it never causes a loss.
        if (route.ipv4 == null) {
            return true;
        }
        try (Socket socket = new Socket()) {
            // Any IOException, including a timeout after 2000 ms, means unreachable.
            socket.connect(new InetSocketAddress(route.ipv4, route.getUnsecurePort()), CONNECT_TIMEOUT_MILLIS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
