/*
 * Wires a core together in a fixed order. The constructor installs the platform that every later
 * PlatformManager.getPlatformManager() call reads, so it must run first. start then brings up the
 * registrar's WPServer, the router pool, the router thread and finally the periodic network check.
 * stop shuts these down again, beginning with the check, and main pairs start with a shutdown hook
 * that calls stop. The registrar is shared by the server, the router and the check, while
 * networkState belongs to the check thread alone.
 */
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.TThreadPoolServiceRouter;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

/**
 * The start of the core: installs the platform from the settings (system properties, see
 * PlatformCoreManager), hosts the registrar in a WPServer, routes incoming "inet" connections to
 * this device's services, tells the registrar the network state as it changes, and runs discovery
 * until stopped.
 */
public class Main {
    private static final String TAG = "Main";
    private static final int ROUTER_THREADS = 50;
    /**
     * Bound for stopping the WPServer; routerPool.shutDown receives half of it, 2500, and then the
     * full 5000.
     */
    private static final long STOP_TIMEOUT_MILLIS = 5000;
    private static final long NETWORK_CHECK_MILLIS = 5000;
    private final RegistrarService registrar;
    private final WPServer server;
    private final TaskExecutor routerPool = new TaskExecutor("Router");
    private final ScheduledExecutorService networkMonitor = Executors.newSingleThreadScheduledExecutor();
    private TThreadPoolServiceRouter router;
    /**
     * Last state reported to the registrar, null until the first check. It is read and written
     * only by checkNetwork, which runs on the single networkMonitor thread.
     */
    private NetworkStateSnapshot networkState;

    public Main(Properties settings) {
        PlatformManager.setPlatformManager(new PlatformCoreManager(settings));
        registrar = new RegistrarService();
        // The registrar registers with itself, not through a connection to a registrar.
        server = new WPServer(new WPServer.Args(Collections.<WPProcessor>singletonList(registrar)).name("Registrar")) {
            protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() {
                // No connection is opened here, so getRegistrar ignores its argument and returns
                // the local registrar, and closeRegistarConn has nothing to close.
                return null;
            }

            protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> connection) {
                return registrar;
            }

            protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> connection) {
            }
        };
    }

    public RegistrarService getRegistrar() {
        return registrar;
    }

    public void start() throws TException {
        server.start();
        routerPool.initialize(ROUTER_THREADS, null, true);
        // The router is built on the inet channel's external server transport, the registrar and
        // routerPool, which is why the pool is initialized on the line before.
        router = new TThreadPoolServiceRouter(TTransportManager.getTransportManager().getExternalServerTransport(
                TTransportManager.EXTERNAL_TRANSPORT_SOCKET, false), registrar, false, routerPool,
                TTransportManager.EXTERNAL_TRANSPORT_SOCKET);
        // serve blocks while it accepts connections, so it runs on its own worker thread. A
        // TTransportException, such as TcpServerTransport's closed-socket one, ends it with a log
        // line.
        ThreadUtils.runInWorker("Router_inet", new Runnable() {
            public void run() {
                try {
                    router.serve();
                } catch (TTransportException e) {
                    Log.info(TAG, "Router stopped: " + e.getMessage());
                }
            }
        });
        // The first check runs at once, and each later one starts 5000 ms after the previous one
        // finished. Under ScheduledExecutorService rules, an exception escaping checkNetwork
        // suppresses all later runs.
        networkMonitor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                checkNetwork();
            }
        }, 0, NETWORK_CHECK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Tells the registrar the network state when it is first read and whenever it changes.
     */
    private void checkNetwork() {
        NetworkStateSnapshot state = getNetworkState(PlatformManager.getPlatformManager().getLocalDevice(true)
                .getRoutes().get(TTransportManager.EXTERNAL_TRANSPORT_SOCKET).ipv4);
        // Only the wifi-or-ethernet flag is compared. For example, if true is stored and the
        // interface goes down, the new snapshot says false, so it is stored and the registrar is
        // told.
        if (networkState == null || networkState.isWifiOrEthernetConnected() != state.isWifiOrEthernetConnected()) {
            networkState = state;
            registrar.onNetworkEvent(state);
        }
    }

    /**
     * The inet channel is connected while the interface of its address is up.
     */
    static NetworkStateSnapshot getNetworkState(String inetAddress) {
        try {
            // getByInetAddress returns null when no interface holds the address. That case, an
            // unresolvable name and a SocketException, the last two being IOExceptions, all yield
            // a disconnected snapshot.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(inetAddress));
            return new NetworkStateSnapshot(networkInterface != null && networkInterface.isUp(), false);
        } catch (java.io.IOException e) {
            return new NetworkStateSnapshot(false, false);
        }
    }

    public void stop() {
        // The monitor is stopped first so that no network event reaches the registrar while it
        // shuts down; shutdownNow also interrupts a check in progress.
        networkMonitor.shutdownNow();
        if (router != null) {
            router.stop();
        }
        server.stop(STOP_TIMEOUT_MILLIS);
        registrar.stopDiscovery();
        routerPool.shutDown(STOP_TIMEOUT_MILLIS / 2, STOP_TIMEOUT_MILLIS);
    }

    public static void main(String[] args) throws Exception {
        final Main core = new Main(System.getProperties());
        core.start();
        Log.info(TAG, "Core started: " + PlatformManager.getPlatformManager().getLocalDevice(true));
        final Object done = new Object();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                core.stop();
            }
        });
        synchronized (done) {
            // Nothing notifies done, so the main thread blocks until the JVM exits, and the
            // shutdown hook then runs stop.
            done.wait();
        }
    }
}
