/*
 * Runs a Thrift server that hosts a list of WPProcessor services and callbacks over the internal
 * communication channels offered by the transport manager. The constructor works out which
 * channels each processor accepts and sizes the thread pool from that count. start or serve then
 * registers every processor with the registrar, which builds one ServerTransportRunnable listener
 * per processor and channel, and runs those listeners on the TaskExecutor. Each listener accepts
 * clients and hands each one to a WorkerProcess task that runs a fresh Thrift processor until the
 * connection ends or the server stops. A remote setting names services limited to one connection
 * per remote device, and external transports for direct app connections are created on demand and
 * cached. stop deregisters the processors, interrupts the listeners and shuts the executor down,
 * either on the calling thread or on a worker thread.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor.Listener;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor.Namespace;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar.Client;
import com.amazon.whisperlink.service.Registrar.Iface;
import com.amazon.whisperlink.services.WPProcessor.TransportPermission;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.TaskExecutor.Task;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServer.AbstractServerArgs;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server implementation which will support WhisperPlay Processors.
 */
public class WPServer extends TServer implements Executor, AccountChangeListener {
    /**
     * Total wait that dispose passes to the shutdown; dispose also forces termination after 1500
     * ms.
     */
    private static final long DEFAULT_DISPOSE_TIMEOUT = 3000L;
    /**
     * Wait used by the no-argument stop, and also the fallback when the four-argument stop is
     * given a negative wait.
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000L;
    private static final String TAG = "WPServer";
    /**
     * Maps each worker thread to the client transport it is serving. It is static, so every
     * WPServer instance shares it. WorkerProcess adds its entry just before processing and removes
     * it in its finally block.
     */
    private static Map<Thread, TTransport> clientConnectionInfo = Collections.synchronizedMap(new HashMap());
    /**
     * Pool size, fixed in the constructor as the larger of the requested maximum and one more than
     * the total count of supported channels.
     */
    private final int numThreads;
    private final List<WPProcessor> mProcessors;
    /**
     * Channel ids each processor accepts. populateSupportedChannels fills it once from the
     * constructor, and register reads it. A processor whose channel query threw has no entry.
     */
    private final Map<WPProcessor, List<String>> processorSupportedChannels;
    /**
     * External transports for direct app connections, keyed by service id and then by channel id.
     * Each entry holds at most one secure and one unsecure container. All reads and writes happen
     * in methods synchronized on the server.
     */
    private Map<String, Map<String, WPServer.ExternalServerTransports>> externalServerTransportInfoMap;
    /**
     * Listener tasks for the current serving period. init recreates the list, and register,
     * notifyExit and retrieveExternalServerTransport add to it. stop sets it to null after
     * interrupting every entry.
     */
    private List<ServerTransportRunnable> mServerTransportListeners;
    /**
     * Service ids whose transport was the object-cache transport, which gets no runnable. The list
     * is created lazily and emptied on stop.
     */
    private List<String> mObjectCacheListeners;
    private final TaskExecutor taskExecutor;
    /**
     * Cleared when serving begins and set by stop. Listener accept loops and worker process loops
     * poll it from pool threads to know when to leave.
     */
    private volatile boolean mStopped;
    /**
     * Client transport of the connection that the current worker thread is serving.
     * WorkerProcess.doRun sets it and removes it again.
     */
    private static ThreadLocal<TTransport> mThreadTransport = new ThreadLocal();
    /**
     * Live WhisperLink connections, added when a worker starts and removed by value equality when
     * it ends. It is read only to log the list when the pool rejects work.
     */
    private List<WPServer.ConnectionInfo> connectionInfoList = Collections.synchronizedList(new ArrayList());
    /**
     * Service ids under the one-connection-per-remote-device policy. The field is replaced with a
     * new set, never changed in place, and each listener reads it to set its own flag.
     */
    private Set<String> connectionPolicyOnePerRemoteDeviceServices = new HashSet();
    /**
     * Gets later changes to the policy setting. start registers it with the remote settings
     * monitor, and stop deregisters it.
     */
    private Listener connectionPolicySettingListener = new Listener() {
        public void onValueRetrieved(Namespace namespace, String key, String value) {
            WPServer.this.setupConnectionPolicyOnePerRemoteDeviceServices(value);
        }
    };

    /**
     * Works out each processor's channels before it sizes the pool, because every channel gets its
     * own long-running listener task. The pool itself is only created later, in init. The server
     * also registers for account changes here, so accountChanged can drop cached external
     * transports.
     */
    public WPServer(WPServer.Args args) {
        super(args);
        this.taskExecutor = new TaskExecutor("WPServer_" + args.mmName);
        this.mProcessors = args.mmHandlers;
        this.processorSupportedChannels = new HashMap();
        int maxWorkerThreads = args.mmMaxWorkerThreads;
        int minThreads = 1 + this.populateSupportedChannels();

        // Example: three processors with two channels each give minThreads 7. A requested maximum
        // of 20 then stays 20, while a requested 5 is raised to 7.
        this.numThreads = maxWorkerThreads > minThreads ? maxWorkerThreads : minThreads;
        if (this.numThreads <= 0) {
            throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + this.numThreads + ". Min threads required :" + minThreads + ". Max threads required :" + maxWorkerThreads);
        } else {
            this.externalServerTransportInfoMap = new HashMap();
            PlatformManager.getPlatformManager().registerListener(this);
        }
    }

    /**
     * Resets the listener list and starts the executor with numThreads threads, then initializes
     * each processor. It must run before register, which appends to the list. start and serve call
     * it on every serving period, so a restarted server begins with an empty list.
     */
    private void init() {
        this.mServerTransportListeners = new ArrayList();
        this.taskExecutor.initialize(this.numThreads, null, true);
        if (this.mProcessors != null) {
            for (WPProcessor proc : this.mProcessors) {
                proc.initialize();
            }
        }

    }

    /**
     * Returns the client transport for the connection being processed on the calling thread, or
     * null when the caller is not inside a WorkerProcess.
     */
    public static TTransport getCurrentTransport() {
        return mThreadTransport.get();
    }

    /**
     * Decides whether a processor gets a listener on channel cf. A DENY or ALLOW answer from the
     * processor is final. Any other answer accepts cf only when it is the platform's default
     * internal channel. If that default channel is not installed in the transport manager, every
     * channel is accepted instead.
     */
    private boolean useDefaultTransport(TInternalCommunicationChannelFactory cf, TransportPermission allowTransport) {
        if (allowTransport == TransportPermission.DENY) {
            return false;
        } else if (allowTransport == TransportPermission.ALLOW) {
            return true;
        } else {
            String defaultTransportClass = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            TInternalCommunicationChannelFactory defaultTransport = TTransportManager.getTransportManager().getInternalChannel(defaultTransportClass);
            if (defaultTransport == null) {
                return true;
            } else {
                return cf.getCommunicationChannelId().equals(defaultTransportClass);
            }
        }
    }

    /**
     * Records a service id so that cleanObjectCache can later remove its processor from the
     * object-cache transport.
     */
    private void addCacheTransport(String sid) {
        if (this.mObjectCacheListeners == null) {
            this.mObjectCacheListeners = new ArrayList();
        }

        this.mObjectCacheListeners.add(sid);
    }

    /**
     * Removes every recorded service id from the object-cache transport and forgets them. stop
     * calls it once for each serving period.
     */
    private void cleanObjectCache() {
        if (this.mObjectCacheListeners != null) {
            for (String sid : this.mObjectCacheListeners) {
                TWpObjectCacheTransport.removeProcImpl(sid);
            }

            this.mObjectCacheListeners.clear();
        }

    }

    /**
     * Non-blocking start. It registers the processors, then submits every listener, including the
     * last, to the executor and returns. It does nothing if the server is already serving. If
     * registration fails, it calls stop and rethrows; stop deregisters all processors and shuts
     * the executor down.
     */
    public synchronized void start() throws TException {
        if (!this.isServing()) {
            // The serving flags are set before register so that a stop after a failed registration
            // sees isServing true and actually runs.
            this.mStopped = false;
            this.setServing(true);
            this.init();

            try {
                this.register();
            } catch (RuntimeException e) {
                this.stop();
                throw e;
            } catch (TException e) {
                this.stop();
                throw e;
            }

            // Reads the current policy value, or the default shown here, and registers the
            // listener for later changes. This runs after register, so the listeners it notifies
            // already exist.
            this.setupConnectionPolicyOnePerRemoteDeviceServices(PlatformManager.getPlatformManager().getRemoteSettingsMonitor().getValue(Namespace.AppLocal, "whisperplay.conn_policy_one_per_remote_device", "{\"serviceIds\": [\"amzn.aiv.messaging\"]}", this.connectionPolicySettingListener));

            // Listener tasks run until stop, so each one holds a pool thread for the whole serving
            // period.
            for(int i = 0; i < this.mServerTransportListeners.size(); ++i) {
                try {
                    this.taskExecutor.execute(this.mServerTransportListeners.get(i));
                } catch (RejectedExecutionException e) {
                    String service = this.mServerTransportListeners.get(i).service;
                    Log.metric(null, "SERVER_START_FAILURE_" + (WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatform().getAppId() : service), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                    this.printConnectionInfoList("start(): RejectedExecutionException");
                    throw new RuntimeException("Failed to start listener as the thread pool is full.");
                }
            }

            // Processors are told of the start only after every listener has been submitted.
            for (WPProcessor proc : this.mProcessors) {
                proc.onServerStart();
            }

        }
    }

    /**
     * These three protected methods are the only way register and deregister reach the registrar,
     * so a subclass can replace how the connection is obtained, read and closed.
     */
    protected Connection<Iface, Client> openRegistarConn() throws TException {
        return WhisperLinkUtil.getRegistrarConnection();
    }

    protected void closeRegistarConn(Connection<Iface, Client> conn) {
        conn.close();
    }

    protected Iface getRegistrar(Connection<Iface, Client> conn) {
        return conn.getClient();
    }

    /**
     * Asks proc about each internal channel and keeps a channel's id when useDefaultTransport
     * accepts it, in the transport manager's order. A callback later registers on the first id in
     * this list only.
     */
    private ArrayList<String> buildSupportedCommChannelList(WPProcessor proc, TTransportManager transportManager, TInternalCommunicationChannelFactory[] serverTransports) {
        ArrayList<String> supportedChannels = new ArrayList();
        for (TInternalCommunicationChannelFactory transport : serverTransports) {
            TransportPermission allowTransport = proc.allowTransport(transport);
            if (this.useDefaultTransport(transport, allowTransport)) {
                Log.debug(TAG, "Adding " + transport.getCommunicationChannelId() + " for " + proc.toString());
                supportedChannels.add(transport.getCommunicationChannelId());
            }
        }

        return supportedChannels;
    }

    /**
     * Registers the callback under the app id, with an underscore and the prefix appended when the
     * prefix is non-empty. For example, app id A and prefix p give A_p. The access level, version
     * and security come from the callback's description. The registrar's reply goes back to the
     * callback, and register then reads its service description from that reply.
     */
    protected void doCallbackRegistration(WPCallback callback, Iface iface, String channel) throws TException {
        Description desc = callback.getDescription();
        String prefix = callback.getCallbackPrefix();
        DeviceCallback registeredCb = iface.registerCallback(PlatformManager.getPlatformManager().getAppId() + (StringUtil.isEmpty(prefix) ? "" : "_" + prefix), channel, desc.accessLevel, desc.version, desc.security);
        callback.handleCallbackRegistered(registeredCb);
    }

    /**
     * A service registers itself and passes the channel ids it will listen on.
     */
    protected void doServiceRegistration(WPService service, Iface iface, List<String> localServices) throws TException {
        service.register(iface, localServices);
    }

    /**
     * Fills processorSupportedChannels and returns the total number of channels across all
     * processors, which the constructor uses to size the pool. Null processors are skipped with a
     * warning. A processor whose channel query throws is logged and left out of the map.
     */
    protected final int populateSupportedChannels() {
        TInternalCommunicationChannelFactory[] serverTransports = TTransportManager.getTransportManager().getInternalChannels();
        TTransportManager transportManager = TTransportManager.getTransportManager();
        int supportedChannelsCount = 0;
        for (WPProcessor proc : this.mProcessors) {
            if (proc == null) {
                Log.warning(TAG, "service/callback is null");
            } else {
                try {
                    List<String> supportedChannels = this.buildSupportedCommChannelList(proc, transportManager, serverTransports);
                    Log.debug(TAG, "Looking at processor :" + proc + ": supported channels :" + supportedChannels);
                    supportedChannelsCount += null != supportedChannels ? supportedChannels.size() : 0;
                    this.processorSupportedChannels.put(proc, supportedChannels);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to Register Processor", e);
                }
            }
        }

        Log.debug(TAG, "Total supported channels :" + supportedChannelsCount);
        return supportedChannelsCount;
    }

    /**
     * Uses one registrar connection for all processors. A service gets its listeners before it is
     * registered. A callback is registered first, because its listeners need the service
     * description the registrar returns. When any processor fails, the processors that succeeded
     * earlier in this call are deregistered, the connection is closed and a TException wraps the
     * cause. Processors later in the list are not attempted.
     */
    protected final void register() throws TException {
        Connection conn = this.openRegistarConn();
        Iface iface = this.getRegistrar(conn);
        List<WPProcessor> succ = new ArrayList();
        for (WPProcessor proc : this.mProcessors) {
            if (proc == null) {
                Log.warning(TAG, "service/callback is null");
            } else {
                try {
                    List<String> supportedChannels = this.processorSupportedChannels.get(proc);
                    if (proc instanceof WPService) {
                        Log.debug(TAG, "Registering service=" + proc.getDescription().getSid() + " " + this + " " + iface);
                        this.createTransportListeners(proc, supportedChannels, proc.getDescription());
                        this.doServiceRegistration((WPService)proc, iface, supportedChannels);
                    } else {
                        // A callback registers on its first supported channel only. With an empty
                        // list, get(0) throws, which leads to the rollback below.
                        this.doCallbackRegistration((WPCallback)proc, iface, supportedChannels.get(0));
                        Log.debug(TAG, "Registered callback=" + ((WPCallback)proc).getRegisteredCallback().getCallbackService().getSid() + " " + this + " " + iface);
                        this.createTransportListeners(proc, supportedChannels, ((WPCallback)proc).getRegisteredCallback().getCallbackService());
                    }

                    // Only processors that fully succeeded are undone when a later processor
                    // fails.
                    succ.add(proc);
                } catch (Exception e) {
                    Log.error(TAG, "Failed to register " + (proc instanceof WPService ? "service" : "callback"), e);
                    for (WPProcessor _proc : succ) {
                        if (_proc instanceof WPService) {
                            this.doServiceDeregistration((WPService)_proc, iface);
                        } else {
                            this.doCallbackDeregistration((WPCallback)_proc, iface);
                        }
                    }

                    this.closeRegistarConn(conn);
                    throw new TException("Failed to register processor", e);
                }
            }
        }

        this.closeRegistarConn(conn);
    }

    /**
     * Adds one listener per supported channel. A channel that uses the object cache, or whose
     * transport failed to load, yields null and adds nothing.
     */
    private void createTransportListeners(WPProcessor proc, List<String> supportedChannels, Description desc) {
        for (String transportName : supportedChannels) {

            ServerTransportRunnable listener = this.createTransportListener(proc, transportName, desc);
            if (listener != null) {
                this.mServerTransportListeners.add(listener);
            }
        }

    }

    /**
     * Asks the transport manager for a server transport for desc on the named channel, using the
     * processor's connection timeout. An object-cache transport needs no accepting thread: the
     * processor implementation is stored in the cache under the service id, and null is returned.
     * Any other transport gets a new runnable. A TTransportException is logged and also yields
     * null.
     */
    private WPServer.ServerTransportRunnable createTransportListener(WPProcessor proc, String transportName, Description desc) {
        try {
            TTransportManager transportManager = TTransportManager.getTransportManager();
            TInternalCommunicationChannelFactory channelFactory = transportManager.getInternalChannel(transportName);
            TServerTransport serverTransport = transportManager.getInternalServerTransport(desc, channelFactory, proc.getConnectionTimeout());
            if (serverTransport instanceof TWpObjectCacheServerTransport) {
                Log.debug(TAG, "cache transport, sid=" + desc.sid);
                this.addCacheTransport(desc.sid);
                TWpObjectCacheTransport.setProcImpl(desc.sid, proc.getProcessorImpl());
            } else {
                Log.debug(TAG, "server transport, sid=" + desc.sid);
                return new WPServer.ServerTransportRunnable(serverTransport, desc.sid, transportName);
            }
        } catch (TTransportException e) {
            String serviceName = proc.getDescription() == null ? proc.toString() : proc.getDescription().sid;
            Log.error(TAG, "Failed to load a transport: " + transportName + " for service: " + serviceName);
        }

        return null;
    }

    /**
     * Skips a callback that never got a registration back, or whose registration carries no
     * service.
     */
    protected void doCallbackDeregistration(WPCallback proc, Iface iface) throws TException {
        DeviceCallback callback = proc.getRegisteredCallback();
        if (callback != null && callback.getCallbackService() != null) {
            Log.debug(TAG, "Deregistering callback=" + callback.getCallbackService().getSid() + " " + this + " " + iface);
            iface.deregisterCallback(callback);
        }

    }

    /**
     * Skips a service that has no description.
     */
    protected void doServiceDeregistration(WPService proc, Iface iface) throws TException {
        Description desc = proc.getDescription();
        if (desc != null) {
            Log.debug(TAG, "Deregistering service=" + desc.getSid() + " " + this + " " + iface);
            iface.deregisterService(desc);
        }

    }

    /**
     * Deregisters every processor over one registrar connection and closes the connection even
     * when a call throws. The first failure ends the loop and propagates to the caller. Any
     * processor that is not a WPService is treated as a WPCallback.
     */
    protected final void deregister() throws TException {
        Log.debug(TAG, "Deregistering " + this);
        Connection conn = this.openRegistarConn();
        Iface iface = this.getRegistrar(conn);
        try {
            for (WPProcessor proc : this.mProcessors) {
                if (proc instanceof WPService) {
                    this.doServiceDeregistration((WPService)proc, iface);
                } else {
                    this.doCallbackDeregistration((WPCallback)proc, iface);
                }
            }
        } finally {
            this.closeRegistarConn(conn);
        }
    }

    /**
     * Executor implementation that runs work on the server's own pool under the task name execute,
     * so it competes with listeners and workers for the same numThreads threads. A full pool is
     * logged and the rejection is rethrown.
     */
    public void execute(Runnable command) {
        try {
            this.taskExecutor.execute("execute", command);
        } catch (RejectedExecutionException e) {
            Log.error(TAG, "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * Blocking start. It registers the processors, submits every listener except the last to the
     * executor, and then runs the last one on the calling thread until that listener exits. Unlike
     * start, it neither reads the connection policy setting nor calls onServerStart. A
     * registration failure is rethrown as a RuntimeException.
     */
    public void serve() {
        if (!this.isServing()) {
            this.init();
            this.mStopped = false;
            this.setServing(true);

            try {
                this.register();
            } catch (TException e) {
                throw new RuntimeException("Failed to register services.", e);
            }

            WPServer.ServerTransportRunnable lastListener;
            // Submission holds the monitor because stop, which is synchronized, sets the listener
            // list to null.
            synchronized(this) {
                int i = 0;

                while(true) {
                    // The loop stops one short of the end. With three listeners, indexes 0 and 1
                    // go to the pool and index 2 is kept for this thread. With no listeners,
                    // lastListener is null and serve returns.
                    if(i >= this.mServerTransportListeners.size() - 1) {
                        if(this.mServerTransportListeners.size() > 0) {
                            lastListener = this.mServerTransportListeners.get(this.mServerTransportListeners.size() - 1);
                        } else {
                            lastListener = null;
                        }
                        break;
                    }
                    try {
                        this.taskExecutor.execute(this.mServerTransportListeners.get(i));
                    } catch (RejectedExecutionException e) {
                        String service = this.mServerTransportListeners.get(i).service;
                        Log.metric(null, "SERVER_START_FAILURE_" + (WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatform().getAppId() : service), Log.LogHandler.Metrics.COUNTER, 1.0D);
                        Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                        this.printConnectionInfoList("serve(): RejectedExecutionException");
                        throw new RuntimeException("Failed to start listener as the thread pool is full.");
                    }

                    ++i;
                }
            }

            if (lastListener != null) {
                Log.debug(TAG, "Running servertransport on main thread.");
                // Runs outside the monitor because this call blocks until the listener ends.
                // Meanwhile stop, notifyExit and the other synchronized methods need the lock.
                lastListener.run();
            }

        }
    }

    /**
     * Synchronous stop that forces termination after half the wait. For example, 8000 ms forces
     * after 4000 ms.
     */
    public synchronized void stop(long timeToWaitInMillis) {
        this.stop(timeToWaitInMillis / 2L, timeToWaitInMillis, true);
    }

    /**
     * Asynchronous stop. It returns at once, while a worker thread waits up to 20000 ms and forces
     * termination after 10000 ms.
     */
    public synchronized void stop() {
        this.stop(10000L, DEFAULT_SHUTDOWN_TIMEOUT, false);
    }

    public synchronized void stop(long timeToForceStop, long timeToWaitInMillis, boolean stopSync) {
        this.stop(timeToForceStop, timeToWaitInMillis, stopSync, true);
    }

    /**
     * Runs once per serving period; it is ignored when the server is not serving or mStopped is
     * already set. The settings listener is removed first, then processors are deregistered if
     * asked, with failures only logged. mStopped is set so the accept and process loops exit. Each
     * listener's interrupt can block up to 6666 ms waiting for its transport to close. Serving is
     * cleared only after the executor shuts down in waitForTermination.
     */
    private synchronized void stop(long timeToForceStop, long timeToWaitInMillis, boolean stopSync, boolean shouldDeregister) {
        if (this.isServing()) {
            if (!this.mStopped) {
                PlatformManager.getPlatformManager().getRemoteSettingsMonitor().deregisterListener(Namespace.AppLocal, "whisperplay.conn_policy_one_per_remote_device", this.connectionPolicySettingListener);
                if (shouldDeregister) {
                    try {
                        Log.debug(TAG, "stopping WPServer " + this);
                        this.deregister();
                    } catch (TException e) {
                        Log.warning(TAG, "Failed to deregister services. " + this, e);
                    }
                }

                this.cleanObjectCache();
                this.mStopped = true;
                if (this.mServerTransportListeners != null) {
                    for (ServerTransportRunnable listener : this.mServerTransportListeners) {

                        try {
                            listener.interrupt();
                        } catch (Exception e) {
                            Log.warning(TAG, "Problem interrupting server transport. " + this, e);
                        }
                    }

                    this.mServerTransportListeners = null;
                }

                // Cached external listeners were already interrupted in the loop above, because
                // they are in mServerTransportListeners too. Only the map is cleared here.
                this.externalServerTransportInfoMap.clear();
                final long timeoutToUse;
                // A negative wait means the 20000 ms default. A force time that is negative or
                // longer than the wait becomes half the wait. Example: stop(30000, 10000, true)
                // forces after 5000 ms.
                if (timeToWaitInMillis < 0L) {
                    timeoutToUse = DEFAULT_SHUTDOWN_TIMEOUT;
                } else {
                    timeoutToUse = timeToWaitInMillis;
                }

                final long finalForceTimeout;
                if (timeToForceStop >= 0L && timeToForceStop <= timeoutToUse) {
                    finalForceTimeout = timeToForceStop;
                } else {
                    finalForceTimeout = timeoutToUse / 2L;
                }

                Runnable shutdownTask = new Runnable() {
                    public void run() {
                        WPServer.this.waitForTermination(finalForceTimeout, timeoutToUse);
                    }
                };
                // With stopSync, the shutdown runs on the calling thread while it still holds the
                // monitor; the monitor is re-entrant, so waitForTermination can take it again.
                // Otherwise a worker thread runs the shutdown and this method returns at once.
                if (stopSync) {
                    shutdownTask.run();
                } else {
                    ThreadUtils.runInWorker("WPServer_Stop", shutdownTask);
                }
            }

        }
    }

    /**
     * Stops without deregistering. The pool is shut down on a worker thread with a 3000 ms wait,
     * forcing termination after 1500 ms.
     */
    public synchronized void dispose() {
        Log.debug(TAG, "dispose WPServer");
        this.stop(1500L, DEFAULT_DISPOSE_TIMEOUT, false, false);
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match or null.
     */
    public WPProcessor findProcessor(Class<?> tclass) {
        for (WPProcessor p : this.mProcessors) {
            if (p.getClass() == tclass) {
                return p;
            }
        }

        return null;
    }

    /**
     * Finds the processor for a service id. A callback matches the id of its registrar-assigned
     * service, and a service matches the id in its own description. A callback that has not been
     * registered never matches. Listener threads call this for every accepted client.
     */
    public WPProcessor findProcessor(String serviceId) {
        for (WPProcessor p : this.mProcessors) {
            String callbackServiceName;
            if (p instanceof WPCallback) {
                DeviceCallback registeredCallback = ((WPCallback)p).getRegisteredCallback();
                callbackServiceName = registeredCallback == null ? null : registeredCallback.getCallbackService().sid;
            } else {
                callbackServiceName = p.getDescription().sid;
            }
            if (callbackServiceName != null && callbackServiceName.equals(serviceId)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Returns the client transport that the given worker thread is serving, or null if that thread
     * is not running a WorkerProcess.
     */
    public static TTransport getClientInfo(Thread currentThread) {
        return clientConnectionInfo.get(currentThread);
    }

    /**
     * Called by a listener when its accept loop ends. A restart happens only when
     * restartServicesOnExit returns true and the server is still running. The old runnable is then
     * removed from the list. For each processor whose description id equals the listener's
     * service, a fresh runnable on the same channel is created and submitted.
     */
    private synchronized void notifyExit(WPServer.ServerTransportRunnable runnableTrans) {
        Log.debug(TAG, "ServerTransport Exited :" + runnableTrans.service + ". Server stopped? :" + this.mStopped + ". Restart On Exit? :" + this.restartServicesOnExit());
        if (!this.mStopped && this.restartServicesOnExit() && this.mServerTransportListeners != null) {
            this.mServerTransportListeners.remove(runnableTrans);
            for (WPProcessor proc : this.mProcessors) {
                Description serverDesc = proc.getDescription();
                if (serverDesc != null && !StringUtil.isEmpty(serverDesc.sid) && serverDesc.sid.equals(runnableTrans.service)) {
                    WPServer.ServerTransportRunnable newRunnable = this.createTransportListener(proc, runnableTrans.channel, serverDesc);
                    this.mServerTransportListeners.add(newRunnable);
                    Log.debug(TAG, "Attempting a restart of the service since restartOnFailure is set :" + runnableTrans.service);
                    this.taskExecutor.execute(newRunnable);
                }
            }
        }

    }

    /**
     * Parses the policy JSON into a set of service ids. A set equal to the current one is ignored,
     * so a repeated value causes no listener work. A different set replaces the field, and then
     * every current listener refreshes its own flag while the server monitor is held.
     */
    private void setupConnectionPolicyOnePerRemoteDeviceServices(String connPolicyJson) {
        Set<String> newServices = PlatformManager.getPlatformManager().getRemoteSettingsMonitor().parseConnectionPolicyOnePerRemoteDevice(connPolicyJson);
        Log.info(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + this.connectionPolicyOnePerRemoteDeviceServices + " new services=" + newServices);
        if (!newServices.equals(this.connectionPolicyOnePerRemoteDeviceServices)) {
            this.connectionPolicyOnePerRemoteDeviceServices = newServices;
            synchronized (this){
                if (this.mServerTransportListeners != null) {
                    for (ServerTransportRunnable listener : this.mServerTransportListeners) {
                        listener.onRemoteSettingsUpdated();
                    }
                }
            }


        }
    }

    /**
     * Passes both limits to the executor's shutDown. It then clears serving and wakes threads
     * waiting on the server monitor. Processors hear of the stop afterwards; an exception from one
     * processor is logged and does not stop the others from being told.
     */
    private void waitForTermination(long timeoutToForce, long timeout) {
        this.taskExecutor.shutDown(timeoutToForce, timeout);
        synchronized(this) {
            this.setServing(false);
            this.notifyAll();
        }

        Log.debug(TAG, "WPServer stopped, notifying listeners. " + this);
        for (WPProcessor proc : this.mProcessors) {

            try {
                proc.onServerStop();
            } catch (Exception e) {
                Log.warning(TAG, "Processor exception when handling server stop notification. " + this, e);
            }
        }

    }

    /**
     * Logs every live connection in one message. It locks the synchronized list itself because
     * iterating a Collections.synchronizedList requires the caller to hold the list's lock.
     */
    private void printConnectionInfoList(String fromFunction){
        synchronized (connectionInfoList) {
            StringBuilder connInfoToString = new StringBuilder("ConnectionInfos: " + fromFunction);
            for (WPServer.ConnectionInfo c : this.connectionInfoList) {
                connInfoToString.append("\n").append(c.toString());
            }
            Log.info(TAG, connInfoToString.toString());
        }

    }

    /**
     * Acts only for WhisperLink clients that asked for a direct app connection. It looks up the
     * local service's description to decide whether encryption is needed; if none is found, no
     * encryption is assumed. It then gets or creates the matching external server transport and
     * writes that transport's connection info into the client's response. Failures become
     * DirectConnectionResponseException, which the listener answers with response code 507.
     */
    private void setConnectionInfoIfDirectConnectionRequested(TTransport client, String serviceId) throws WPServer.DirectConnectionResponseException {
        if (client instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wltTransport = (TWhisperLinkTransport)client;
            if (wltTransport.isDirectAppConnectionRequested()) {
                String channel = wltTransport.getChannel();
                boolean requiresEncryption = false;
                DescriptionFilter serviceFilter = new DescriptionFilter(serviceId, WhisperLinkUtil.getLocalDevice(false));
                Description desc = WhisperLinkUtil.quickDescriptionLookup(serviceFilter);
                if (desc != null) {
                    requiresEncryption = WhisperLinkUtil.connectionRequiresEncryption(desc.getSecurity());
                }

                String connInfoStr;
                try {
                    TServerTransport serverTransport = this.retrieveExternalServerTransport(serviceId, channel, requiresEncryption);
                    // The connection info is derived from the transport under the WhisperLink
                    // server transport. A transport of another type fails the cast and is reported
                    // through the exception below.
                    connInfoStr = TTransportManager.getTransportManager().getExternalChannel(channel).getServerTransportConnInfo(((TWhisperLinkServerTransport)serverTransport).getUnderlying(), requiresEncryption);
                } catch (Exception e) {
                    throw new WPServer.DirectConnectionResponseException("Failed to get direct connection information", e);
                }

                Log.info(TAG, "Direct connection info: " + connInfoStr);
                wltTransport.setDirectAppConnectionInfoResponse(connInfoStr);
            }
        }
    }

    /**
     * Synchronized, so concurrent requests share one transport per service, channel and encryption
     * need. On a cache miss it creates the transport, caches it with a new listener and submits
     * that listener to the pool. The listener then runs until stop or an account change interrupts
     * it. The server must be serving, because the listener list must not be null.
     */
    private synchronized TServerTransport retrieveExternalServerTransport(String serviceId, String channel, boolean requiresEncryption) throws TTransportException {
        TServerTransport returnSt = this.getCachedExternalServerTransport(serviceId, channel, requiresEncryption);
        if (returnSt != null) {
            return returnSt;
        } else {
            Log.debug(TAG, "Creating external server transport for direct application connection");
            returnSt = TTransportManager.getTransportManager().getExternalServerTransport(channel, requiresEncryption);
            WPServer.ServerTransportRunnable newRunnable = new WPServer.ServerTransportRunnable(returnSt, serviceId, channel);
            this.cacheExternalServerTransport(returnSt, newRunnable, serviceId, channel, requiresEncryption);
            this.mServerTransportListeners.add(newRunnable);
            this.taskExecutor.execute(this.mServerTransportListeners.get(this.mServerTransportListeners.size() - 1));
            return returnSt;
        }
    }

    /**
     * Two-level lookup, first by service id and then by channel, followed by the secure or
     * unsecure slot. A missing entry at any level returns null.
     */
    private TServerTransport getCachedExternalServerTransport(String serviceId, String channel, boolean requiresEncryption) {
        Map<String, WPServer.ExternalServerTransports> channelToExternalServerTransports = this.externalServerTransportInfoMap.get(serviceId);
        if (channelToExternalServerTransports == null) {
            return null;
        } else {
            WPServer.ExternalServerTransports externalServerTransports = channelToExternalServerTransports.get(channel);
            if (externalServerTransports == null) {
                return null;
            } else {
                // Only one of the secure/unsecure containers may have been cached for this channel.
                WPServer.ExternalServerTransportContainer container = requiresEncryption ? externalServerTransports.getSecureTransportContainer() : externalServerTransports.getUnsecureTransportContainer();
                return container == null ? null : container.getExternalServerTransport();
            }
        }
    }

    /**
     * Creates any missing map level on demand, then fills the slot for the encryption need and
     * replaces whatever was there. It is called only from retrieveExternalServerTransport, which
     * holds the monitor.
     */
    private void cacheExternalServerTransport(TServerTransport st, WPServer.ServerTransportRunnable runnableTrans, String serviceId, String channel, boolean requiresEncryption) {
        Map<String, WPServer.ExternalServerTransports> channelToExternalServerTransports = this.externalServerTransportInfoMap.get(serviceId);
        if (channelToExternalServerTransports == null) {
            channelToExternalServerTransports = new HashMap();
            this.externalServerTransportInfoMap.put(serviceId, channelToExternalServerTransports);
        }

        WPServer.ExternalServerTransports externalServerTransports = channelToExternalServerTransports.get(channel);
        if (externalServerTransports == null) {
            Log.debug(TAG, "Map for channel :" + channel + " not already present");
            externalServerTransports = new WPServer.ExternalServerTransports();
            channelToExternalServerTransports.put(channel, externalServerTransports);
        }

        if (requiresEncryption) {
            externalServerTransports.setSecureTransportContainer(new WPServer.ExternalServerTransportContainer(st, runnableTrans));
        } else {
            externalServerTransports.setUnsecureTransportContainer(new WPServer.ExternalServerTransportContainer(st, runnableTrans));
        }

    }

    /**
     * Returning true makes notifyExit restart any listener whose loop ends while the server is
     * running.
     */
    protected boolean restartServicesOnExit() {
        return false;
    }

    /**
     * Interrupts every cached direct-connection listener, secure and unsecure alike, and empties
     * the cache, so the next direct request creates new transports. The interrupted runnables stay
     * in mServerTransportListeners.
     */
    public synchronized void accountChanged() {
        for (Entry<String, Map<String, WPServer.ExternalServerTransports>> entry : this.externalServerTransportInfoMap.entrySet()) {
            Log.debug(TAG, "Getting external transports for service :" + entry.getKey());
            Map<String, WPServer.ExternalServerTransports> recordsForService = entry.getValue();
            for (Entry<String, WPServer.ExternalServerTransports> record : recordsForService.entrySet()) {
                Log.debug(TAG, "Getting external transports for channel :" + record.getKey());
                WPServer.ExternalServerTransports externalTrans = record.getValue();
                if (externalTrans.getSecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping secure channel server :" + externalTrans.getSecureTransportContainer().getServerTransportRunnable().service);
                    externalTrans.getSecureTransportContainer().getServerTransportRunnable().interrupt();
                }

                if (externalTrans.getUnsecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping unsecure channel server :" + externalTrans.getUnsecureTransportContainer().getServerTransportRunnable().service);
                    externalTrans.getUnsecureTransportContainer().getServerTransportRunnable().interrupt();
                }
            }
        }

        this.externalServerTransportInfoMap.clear();
    }

    /**
     * Value record of one live connection. It is compared field by field, so removeConnectionInfo
     * can delete the matching list entry using a freshly built copy.
     */
    private static class ConnectionInfo {
        String uuid;
        String serviceId;
        String connectionId;
        String channel;

        public ConnectionInfo(String uuid, String serviceId, String ConnectionIdentifier, String channel) {
            this.uuid = uuid;
            this.serviceId = serviceId;
            this.connectionId = ConnectionIdentifier;
            this.channel = channel;
        }

        public boolean equals(Object o) {
            if (!(o instanceof WPServer.ConnectionInfo)) {
                return false;
            } else {
                WPServer.ConnectionInfo info = (WPServer.ConnectionInfo)o;
                return equals(this.uuid, info.uuid) && equals(this.serviceId, info.serviceId) && equals(this.connectionId, info.connectionId) && equals(this.channel, info.channel);
            }
        }

        public String toString() {
            return String.format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |", this.uuid, this.serviceId, this.connectionId, this.channel);
        }

        /**
         * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
         */
        public static boolean equals(Object o1, Object o2) {
            if (o1 == o2) {
                return true;
            } else {
                return o1 == null || o2 == null ? false : o1.equals(o2);
            }
        }
    }

    /**
     * Marks failures in producing direct-connection info, so the listener answers 507 instead of
     * the 500 used for other accept errors.
     */
    private static class DirectConnectionResponseException extends Exception {
        DirectConnectionResponseException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Holds at most one secure and one unsecure external transport for a single service and
     * channel. Either slot may be null.
     */
    private static class ExternalServerTransports {
        private WPServer.ExternalServerTransportContainer secureTransport;
        private WPServer.ExternalServerTransportContainer unsecureTransport;

        public WPServer.ExternalServerTransportContainer getSecureTransportContainer() {
            return this.secureTransport;
        }

        public WPServer.ExternalServerTransportContainer getUnsecureTransportContainer() {
            return this.unsecureTransport;
        }

        public void setSecureTransportContainer(WPServer.ExternalServerTransportContainer secureTransport) {
            this.secureTransport = secureTransport;
        }

        public void setUnsecureTransportContainer(WPServer.ExternalServerTransportContainer unsecureTransport) {
            this.unsecureTransport = unsecureTransport;
        }
    }

    /**
     * Pairs an external server transport with the listener that serves it, so accountChanged can
     * interrupt that listener. Both values must be non-null.
     */
    private static class ExternalServerTransportContainer {
        private final TServerTransport externalServerTransport;
        private final WPServer.ServerTransportRunnable serverTransportRunnable;

        public ExternalServerTransportContainer(TServerTransport externalServerTransport, WPServer.ServerTransportRunnable serverTransportRunnable) {
            if (externalServerTransport != null && serverTransportRunnable != null) {
                this.externalServerTransport = externalServerTransport;
                this.serverTransportRunnable = serverTransportRunnable;
            } else {
                throw new IllegalArgumentException("Params cannot be null");
            }
        }

        public TServerTransport getExternalServerTransport() {
            return this.externalServerTransport;
        }

        public WPServer.ServerTransportRunnable getServerTransportRunnable() {
            return this.serverTransportRunnable;
        }
    }

    /**
     * Builder-style arguments. The defaults are the name Unnamed and a maximum of 20 worker
     * threads. The processor list is stored as given, and the server uses that same list.
     */
    public static class Args extends AbstractServerArgs<WPServer.Args> {
        public String mmName = "Unnamed";
        public int mmMaxWorkerThreads = 20;
        public List<WPProcessor> mmHandlers;

        public Args(List<WPProcessor> mmProcessors) {
            // WPServer never reads the Thrift processor factory; each connection gets its
            // processor from the matching WPProcessor.
            super(null);
            this.mmHandlers = mmProcessors;
        }

        public WPServer.Args maxWorkerThreads(int n) {
            this.mmMaxWorkerThreads = n;
            return this;
        }

        /**
         * A null name keeps the previous name.
         */
        public WPServer.Args name(String name) {
            if (name != null) {
                this.mmName = name;
            }

            return this;
        }
    }

    /**
     * Long-running task that owns one server transport for a service on a channel. It accepts
     * clients, starts a WorkerProcess for each, and tracks those workers so interrupt can close
     * them all. When the one-per-remote-device policy is on, workers maps each remote device UUID
     * to that device's newest worker. An older connection from the same device is then closed when
     * a new one arrives.
     */
    private class ServerTransportRunnable extends Task {
        private static final int TASKEXECUTE_MAX_ATTEMPTS = 5;
        private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500;
        private static final int MAX_RETRIES = 10;
        /**
         * Guards serverTrans and lets interrupt wait until doRun has closed and cleared the
         * transport.
         */
        private final Object interruptWait = new Object();
        /**
         * executeWithRetries waits on this lock, and finishing workers notify it so a retry
         * happens sooner.
         */
        private final Object retryLock = new Object();
        /**
         * Connections from this device are never subject to the one-per-device policy.
         */
        private final String localUuid = WhisperLinkUtil.getLocalDeviceUUID();
        private final String service;
        private final String channel;
        private TServerTransport serverTrans;
        /**
         * Null while the policy is off. Always read and written under workersLock.
         */
        private Map<String, WPServer.ServerTransportRunnable.WorkerProcess> workers = null;
        private final Object workersLock = new Object();
        /**
         * Copy-on-write, so interrupt can iterate the list while workers remove themselves from
         * other threads.
         */
        private List<WPServer.ServerTransportRunnable.WorkerProcess> trackedWorkers = new CopyOnWriteArrayList();
        private boolean isOnePerRemoteDevice = false;

        public ServerTransportRunnable(TServerTransport serverTrans, String service, String channel) {
            super("svr_" + service + "_" + channel, null);
            this.serverTrans = serverTrans;
            this.service = service;
            this.channel = channel;
        }

        /**
         * Reads the server's current policy set. doRun calls it when the listener starts, and
         * setupConnectionPolicyOnePerRemoteDeviceServices calls it on every change.
         */
        public void onRemoteSettingsUpdated() {
            this.setConnectionPolicyOnePerRemoteDevice(WPServer.this.connectionPolicyOnePerRemoteDeviceServices.contains(this.service));
        }

        /**
         * Refreshes the policy flag before listening, in case the setting changed before this
         * thread ran. If listen fails, the transport is closed and cleared, and the method
         * returns without calling notifyExit, so no restart is attempted.
         */
        protected void doRun() {
            Log.debug(TAG, "Running transport listener for: " + this.service);
            this.onRemoteSettingsUpdated();

            try {
                this.serverTrans.listen();
            } catch (TTransportException e) {
                Log.error(TAG, "Error occurred during listening.", e);
                Log.debug(TAG, "Exiting transport listener: " + this.service);
                this.serverTrans.close();
                synchronized(this.interruptWait) {
                    this.serverTrans = null;
                    this.interruptWait.notifyAll();
                }
                return;
            }

            try {
                // The Thrift event handler is told once per listener, before the listener starts
                // accepting.
                if (WPServer.this.eventHandler_ != null) {
                    WPServer.this.eventHandler_.preServe();
                }

                // failureCount never resets, so more than 10 failures over the listener's life end
                // it, not only 10 in a row. The eleventh counted failure closes the client and
                // breaks out of the loop.
                for(int failureCount = 0; !WPServer.this.mStopped; ) {
                    TTransport client = null;

                    try {
                        client = this.serverTrans.accept();
                        // Each client gets a fresh Thrift processor from the processor currently
                        // serving this service id.
                        TProcessor processor = WPServer.this.findProcessor(this.service).createProcessor();
                        // Runs on the accept thread before the worker starts. The worker's first
                        // step flushes the client's pending output.
                        WPServer.this.setConnectionInfoIfDirectConnectionRequested(client, this.service);
                        if (client != null && processor != null) {
                            WPServer.ServerTransportRunnable.WorkerProcess wp = this.new WorkerProcess(this.service, client, processor);
                            // When the new connection displaced an older one from the same device,
                            // submission is retried, because the displaced worker keeps its thread
                            // until it exits and notifies retryLock. Otherwise only one attempt is
                            // made.
                            if (this.enforceConnectionPolicyOnOpen(wp)) {
                                this.executeWithRetries(wp);
                            } else {
                                WPServer.this.taskExecutor.execute(wp);
                            }

                            this.trackedWorkers.add(wp);
                        }
                    } catch (RejectedExecutionException e) {
                        Log.error(TAG, "Failed to execute connection, too many connections active. sid=" + this.service + " Error Message :" + e.getMessage());
                        if (client instanceof TWhisperLinkTransport) {
                            ((TWhisperLinkTransport)client).setResponseCode(503);
                        }

                        WPServer.this.printConnectionInfoList("doRun(): RejectedExecutionException");
                        if (client != null) {
                            client.close();
                        }
                    } catch (Exception e) {
                        if (client instanceof TWhisperLinkTransport) {
                            if (e instanceof WPServer.DirectConnectionResponseException) {
                                ((TWhisperLinkTransport)client).setResponseCode(507);
                            } else {
                                ((TWhisperLinkTransport)client).setResponseCode(500);
                            }
                        }

                        if (!WPServer.this.mStopped) {
                            ++failureCount;
                            Log.warning(TAG, "Transport error occurred during acceptance of message. #Failure :" + failureCount, e);
                        }

                        if (failureCount > MAX_RETRIES) {
                            Log.warning(TAG, "Failure :" + failureCount + " exceeded max retries at :" + MAX_RETRIES + ". Stopping server.");
                            if (client != null) {
                                client.close();
                            }
                            break;
                        }

                        if (client != null) {
                            client.close();
                        }
                    }
                }
            } finally {
                // The transport is closed and cleared under interruptWait, which wakes any
                // interrupt call waiting for the listener to end.
                this.serverTrans.close();
                synchronized(this.interruptWait) {
                    this.serverTrans = null;
                    this.interruptWait.notifyAll();
                }
            }

            Log.debug(TAG, "Exiting transport listener: " + this.service);
            // notifyExit may replace this listener with a fresh one on the same channel.
            WPServer.this.notifyExit(this);
        }

        /**
         * Interrupts the transport and waits up to 6666 ms for doRun to clear it, then closes
         * every tracked worker's client. Holding interruptWait while waiting works because wait
         * releases the lock, which lets doRun's finally block take it. If the listener has already
         * exited, serverTrans is null and only the workers are closed.
         */
        public void interrupt() {
            synchronized(this.interruptWait) {
                if (this.serverTrans != null) {
                    this.serverTrans.interrupt();

                    try {
                        this.interruptWait.wait(6666L);
                    } catch (InterruptedException e) {
                        Log.error(TAG, "Exception when waiting for server transport to interrupt", e);
                    }
                }

                for (WPServer.ServerTransportRunnable.WorkerProcess childProcess : this.trackedWorkers) {
                    Log.debug(TAG, childProcess + " is interrupted");
                    childProcess.interrupt();
                }

            }
        }

        /**
         * Acts only when the value changes. Turning the policy on starts with an empty map, so
         * connections opened before that are never tracked or displaced. Turning it off drops the
         * map.
         */
        private void setConnectionPolicyOnePerRemoteDevice(boolean isOnePerRemoteDevice) {
            if (isOnePerRemoteDevice != this.isOnePerRemoteDevice) {
                Log.info(TAG, "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + isOnePerRemoteDevice + " service Id: " + this.service);
                this.isOnePerRemoteDevice = isOnePerRemoteDevice;
                synchronized(this.workersLock) {
                    if (isOnePerRemoteDevice) {
                        this.workers = new HashMap();
                    } else {
                        this.workers = null;
                    }

                }
            }
        }

        /**
         * Returns the client's WhisperLink transport when the policy is on and the client came
         * from another device; otherwise returns null. Clients that are not WhisperLink transports
         * are never subject to the policy.
         */
        private TWhisperLinkTransport isSubjectToConnectionPolicy(WPServer.ServerTransportRunnable.WorkerProcess wp) {
            if (this.isOnePerRemoteDevice) {
                TTransport client = wp.getClient();
                if (client instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)client;
                    if (!this.localUuid.equals(wlTransport.getUUID())) {
                        return wlTransport;
                    }
                }
            }

            return null;
        }

        /**
         * Records wp as its device's current worker and closes the previous one, if any. It
         * returns true only when an earlier connection was displaced, which makes doRun submit
         * with retries. Example: device D connects with worker A and then B; the put returns A,
         * A's client is closed, and B is submitted with retries.
         */
        private boolean enforceConnectionPolicyOnOpen(WPServer.ServerTransportRunnable.WorkerProcess wp) {
            TWhisperLinkTransport wlTransport = this.isSubjectToConnectionPolicy(wp);
            if (wlTransport != null) {
                WPServer.ServerTransportRunnable.WorkerProcess prev = null;
                synchronized(this.workersLock) {
                    if (this.workers != null) {
                        prev = this.workers.put(wlTransport.getUUID(), wp);
                    }
                }

                if (prev != null) {
                    wlTransport = (TWhisperLinkTransport)prev.getClient();
                    Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + this.service, Log.LogHandler.Metrics.COUNTER, 1.0D);
                    Log.debug(TAG, String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", wlTransport.getUUID(), this.service, wlTransport.getConnectionIdentifier(), wlTransport.getChannel()));
                    prev.interrupt();
                    return true;
                }
            }

            return false;
        }

        /**
         * Removes the device's entry only if it still points to wp, so a displaced worker that
         * finishes later does not evict its replacement.
         */
        private void enforceConnectionPolicyOnClose(WPServer.ServerTransportRunnable.WorkerProcess wp) {
            TWhisperLinkTransport wlTransport = this.isSubjectToConnectionPolicy(wp);
            if (wlTransport != null) {
                synchronized(this.workersLock) {
                    if (this.workers != null) {
                        WPServer.ServerTransportRunnable.WorkerProcess prev = this.workers.get(wlTransport.getUUID());
                        if (wp == prev) {
                            this.workers.remove(wlTransport.getUUID());
                        }
                    }
                }
            }

        }

        /**
         * Makes up to 5 submission attempts. After each of the first four rejections it waits up
         * to 500 ms on retryLock, or less if a worker of this listener finishes while the policy
         * is on. The fifth rejection is thrown to the caller, which answers 503 and closes the
         * client.
         */
        private void executeWithRetries(WPServer.ServerTransportRunnable.WorkerProcess wp) {
            int i = 0;

            while(i < TASKEXECUTE_MAX_ATTEMPTS) {
                try {
                    WPServer.this.taskExecutor.execute(wp);
                    break;
                } catch (RejectedExecutionException e) {
                    if (i == TASKEXECUTE_MAX_ATTEMPTS - 1) {
                        throw e;
                    }
                    synchronized(this.retryLock) {
                        try {
                            this.retryLock.wait(TASKEXECUTE_SLEEP_INTERVAL_MILLIS);
                        } catch (InterruptedException ignored) {
                        }

                        ++i;
                    }
                }
            }

        }

        /**
         * Wakes executeWithRetries early once a worker frees its thread. It is skipped when the
         * policy is off, since only policy-driven submissions wait.
         */
        private void notifyConnectionPolicyRetryLoop() {
            if (this.isOnePerRemoteDevice) {
                synchronized(this.retryLock) {
                    this.retryLock.notifyAll();
                }
            }

        }

        /**
         * Pool task that serves one accepted client with its own Thrift processor. It runs until
         * the client disconnects, processing returns false, the server stops, or interrupt closes
         * the client. It publishes its client in the thread-local and in the static per-thread map
         * so processor code can read it, and removes both in its finally block.
         */
        private class WorkerProcess extends Task {
            /**
             * Keeps the initial output flush from overlapping with interrupt closing the same
             * client.
             */
            private final Object clientLock;
            private final TTransport client_;
            private final TProcessor processor_;

            private WorkerProcess(String procName, TTransport aclient, TProcessor aprocessor) {
                super(procName, null);
                this.clientLock = new Object();
                this.client_ = aclient;
                this.processor_ = aprocessor;
            }

            protected void doRun() {
                // The connection is recorded before processing, so a rejection log taken meanwhile
                // lists it.
                this.addConnectionInfo();
                synchronized(this.clientLock) {
                    if (this.client_ instanceof TWhisperLinkTransport) {
                        TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)this.client_;

                        try {
                            if (wlTransport.isOpen()) {
                                // Writes out anything pending on the WhisperLink transport before
                                // any Thrift message is processed.
                                wlTransport.checkAndWrite();
                            }
                        } catch (TTransportException e) {
                            Log.error(TAG, "Fail to flush the headers back", e);
                        }
                    }
                }

                WPServer.mThreadTransport.set(this.client_);
                WPServer.clientConnectionInfo.put(Thread.currentThread(), this.client_);
                ServerContext context = null;
                TTransport inputTransport = null;
                TTransport outputTransport = null;
                TProtocol inputProtocol = null;
                TProtocol outputProtocol = null;
                TServerEventHandler eventHandler_ = null;

                try {
                    inputTransport = WPServer.this.inputTransportFactory_.getTransport(this.client_);
                    outputTransport = WPServer.this.outputTransportFactory_.getTransport(this.client_);
                    inputProtocol = WPServer.this.inputProtocolFactory_.getProtocol(inputTransport);
                    outputProtocol = WPServer.this.outputProtocolFactory_.getProtocol(outputTransport);
                    // WhisperLink clients are read and written through their own client protocol,
                    // used for both input and output. The factory-built protocols then serve only
                    // the event handler.
                    TProtocol clientEvent = this.client_ instanceof TWhisperLinkTransport ? ((TWhisperLinkTransport)this.client_).getClientProtocol() : inputProtocol;

                    eventHandler_ = WPServer.this.getEventHandler();
                    if (eventHandler_ != null) {
                        context = eventHandler_.createContext(inputProtocol, outputProtocol);
                    }

                    // Each round gives the event handler the context and then processes one
                    // message. The loop ends when the server stops or the processor returns false.
                    do {
                        if (eventHandler_ != null) {
                            eventHandler_.processContext(context, inputTransport, outputTransport);
                        }
                    } while(!WPServer.this.mStopped && this.processor_.process(clientEvent, clientEvent));
                } catch (TTransportException e) {
                    // End of file and type 5 are treated as expected ends of a connection and are
                    // not logged.
                    if (e.getType() != 5 && e.getType() != TTransportException.END_OF_FILE) {
                        Log.warning(TAG, "Client " + this.client_ + " has died, closing silently.", e);
                    }
                } catch (TException e) {
                    Log.error(TAG, "Thrift error occurred during processing of message.", e);
                } catch (Exception e) {
                    Log.error(TAG, "Error occurred during processing of message.", e);
                } finally {
                    // The policy entry, the tracking entry, the connection record and the thread
                    // bindings are cleared first. The event handler context and the transports
                    // follow.
                    ServerTransportRunnable.this.enforceConnectionPolicyOnClose(this);
                    ServerTransportRunnable.this.trackedWorkers.remove(this);
                    this.removeConnectionInfo();
                    WPServer.clientConnectionInfo.remove(Thread.currentThread());
                    WPServer.mThreadTransport.remove();
                    if (eventHandler_ != null) {
                        eventHandler_.deleteContext(context, inputProtocol, outputProtocol);
                    }

                    if (inputTransport != null) {
                        inputTransport.close();
                    }

                    // Avoids closing the same object twice when both factories returned one
                    // transport.
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.close();
                    }

                }

                // Signals only after all cleanup, just before this worker's thread is given back
                // to the pool.
                ServerTransportRunnable.this.notifyConnectionPolicyRetryLoop();
            }

            /**
             * Closes the client under clientLock. The listener and the one-per-device policy use
             * this to end a connection.
             */
            public void interrupt() {
                synchronized(this.clientLock) {
                    try {
                        this.client_.close();
                    } catch (Exception e) {
                        Log.warning(TAG, "Failed to interrupt connection.", e);
                    }

                }
            }

            public TTransport getClient() {
                return this.client_;
            }

            /**
             * Builds a log line for the connection; the starting flag chooses between Starting and
             * Closing.
             */
            private String getClientInfo(boolean starting) {
                if (this.client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)this.client_;
                    return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", starting ? "Starting" : "Closing", wlTransport.getUUID(), wlTransport.getServiceId(), wlTransport.getConnectionIdentifier(), wlTransport.getChannel());
                } else {
                    return "WorkerProcess:";
                }
            }

            /**
             * Adds a ConnectionInfo built from the transport's UUID, service id, connection id and
             * channel. removeConnectionInfo rebuilds the same values to find this entry.
             */
            private void addConnectionInfo() {
                if (this.client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)this.client_;
                    WPServer.this.connectionInfoList.add(new WPServer.ConnectionInfo(wlTransport.getUUID(), wlTransport.getServiceId(), wlTransport.getConnectionIdentifier(), wlTransport.getChannel()));
                    Log.debug(TAG, this.getClientInfo(true) + " count=" + WPServer.this.connectionInfoList.size());
                }

            }

            /**
             * Removes the entry by building an equal ConnectionInfo. It matches only if the
             * transport still reports the same four values it had when the worker started.
             */
            private void removeConnectionInfo() {
                if (this.client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)this.client_;
                    WPServer.this.connectionInfoList.remove(new WPServer.ConnectionInfo(wlTransport.getUUID(), wlTransport.getServiceId(), wlTransport.getConnectionIdentifier(), wlTransport.getChannel()));
                    Log.debug(TAG, this.getClientInfo(false) + " count=" + WPServer.this.connectionInfoList.size());
                }

            }
        }
    }
}
