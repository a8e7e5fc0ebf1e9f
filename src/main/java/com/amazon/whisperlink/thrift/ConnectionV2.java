package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.ConnectionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.thrift.TException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class handles a connection between two devices.
 */
public class ConnectionV2<T> {

    public enum ConnectionEvent {
        AUTHENTICATION_LOST
    }

    private static final String TAG = "ConnectionV2";
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    /**
     * Matched as substrings of an exception message, in this order.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = { "ETIMEDOUT", "EHOSTUNREACH",
            "ECONNREFUSED" };
    /**
     * An idle timeout of this value disables checkAndAutoClose.
     */
    private static final int NO_IDLE_TIMEOUT = -1;

    /**
     * Total attempts on one transport, counting the first one.
     */
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    private String serviceIdForMetrics;

    public interface ConnectCompleteHandler<T> {
        void connectSuccess(T client) throws TException;

        void connectFail(int type) throws TException;
    }

    /**
     * Read without the lock by callers outside the synchronized methods, so both are volatile.
     */
    private volatile boolean isInUse = false;
    private volatile long lastUsedTime;
    private int idleTimeout;

    // Device and service this connection is speaking to/for.
    protected Device device;
    protected Description service;

    protected TTransport transport;
    protected String channel;
    protected String protocol;
    protected T client;
    protected T dataChannelClient;
    protected Class<T> clientClass;
    protected TServiceClientFactory<? extends TServiceClient> factory;

    private boolean isAuthenticated = false;

    // Connection options used in the last connect
    private ConnectionOptions connectOptions;

    private int readTimeout;

    // Reconnect timeout we had used in the original doConnect
    private int reconnectTimeout;

    private List<String> limitToChannels;
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    private boolean logMetric;
    private EndpointSerializer endpointSerializer;

    /**
     * Create a new connection and start connecting to a remote service.
     * 
     * @param device A <code>Device</code> the device we're connecting to.
     * @param service A <code>Description</code> the service we're connecting to.
     * @param clientClass
     *            the class of the thrift generated interface this class should create
     *            implementation for.
     * @param limitToChannels Limit the pre-connect channels to those specified. Other pre-connect
     *            channels may be used. This parameter may be null.
     * @throws IllegalArgumentException if device is null.
     * @throws IllegalArgumentException if service is null.
     */
    public ConnectionV2(Device device, Description service, Class<T> clientClass,
            List<String> limitToChannels, EndpointSerializer endpointSerializer, boolean logMetric) {
        super();
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }

        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (clientClass == null) {
            throw new IllegalArgumentException("Input client interface is null");
        }
        initialize(device, service, clientClass, limitToChannels, endpointSerializer, logMetric);
    }

    public ConnectionV2(Device device, Description service, Class<T> clientClass,
            List<String> limitToChannels, EndpointSerializer endpointSerializer) {
        this(device, service, clientClass, limitToChannels, endpointSerializer, true);
    }

    // Initializing params used by the connection.
    private void initialize(Device device, Description service, Class<T> clientClass,
            List<String> limitToChannels, EndpointSerializer endpointSerializer, boolean logMetric) {

        client = null;
        transport = null;
        this.clientClass = clientClass;
        factory = ClientFactory.createClientFactory(clientClass);
        // A local device is stored as null. The rest of the class treats a null device as a local
        // connection.
        this.device = (device == null) ? null : WhisperLinkUtil.isLocalDevice(device) ? null
                : device;
        this.service = service;
        // Security is a bit mask. Only the AUTHENTICATED bit decides whether AUTHENTICATION_LOST
        // closes this connection.
        isAuthenticated = (service.getSecurity() & Security.AUTHENTICATED
                .getValue()) != 0;
        // An empty list is normalised to null and a non-empty one is copied, so the
        // FILTERED_CHANNELS reordering never touches the caller's list.
        this.limitToChannels = (limitToChannels == null || limitToChannels.isEmpty()) ? null
                : new ArrayList<String>(limitToChannels);
        // Callback services are counted under the local app id instead of their sid.
        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(service) ? PlatformManager
                .getPlatformManager().getAppId() : service.getSid();
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
        this.logMetric = logMetric;
    }

    /**
     * Notification for connection events.
     * 
     * @param connectionEvent connection event.
     */
    public synchronized void onEvent(ConnectionEvent connectionEvent) {
        // Close the connection if it was authenticated
        if (connectionEvent == ConnectionEvent.AUTHENTICATION_LOST) {
            Log.debug(TAG, "onEvent AUTHENTICATION_LOST.");
            // Connections to services that are not authenticated ignore AUTHENTICATION_LOST.
            if (isAuthenticated) {
                close();
            }
        }
    }

    /**
     * Wrapper around connect that runs in the Worker thread.
     * 
     * @param handler - The connect complete handler to call on completion.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler) {
        connectAsync(handler, null);
    }

    /**
     * Wrapper around connect that runs in the Worker thread.
     * 
     * @param handler - The connect complete handler to call on completion.
     * @param channel - the communication channel to use for connection.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler, final String channel) {
        ThreadUtils.runInWorker("ConnectionV2_Connect", new Runnable() {
            @Override
            public void run() {
                // WPTException failures are reported through handler.connectFail inside doConnect,
                // so nothing is rethrown from the worker.
                try {
                    doConnect(handler, channel, true, null, 0);
                } catch (TException e) {
                    // already handled. handler.connectFail()
                }
            }
        });
    }

    /**
     * Connect to a remote service. The connect call will callback handler.connectSuccess or
     * handler.connectFail as appropriate.
     * 
     * @param handler - The connect complete handler to call on completion.
     * @throws TException
     */
    public synchronized void connect(ConnectCompleteHandler<T> handler)
            throws TException {
        doConnect(handler, null, true, null, 0);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @param channel - the communication channel to use for connection. Null if default.
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect(String channel) throws TException {
        return connect(channel, null, 0);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @param channel - the communication channel to use for connection.
     * @param protocol - the protocol to use for connection.
     * @param timeout - timeout value for iterating over all channels remaining.
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect(String channel, String protocol, int timeout) throws TException {
        return doConnect(channel, true, protocol, timeout, null);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect() throws TException {
        return doConnect(null, true, null, 0, null);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @param connectOptions - Connection Options used for this connection
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect(ConnectionOptions connectOptions) throws TException {
        return connect(connectOptions, 0);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @param connectOptions - Connection Options used for this connection
     * @param timeout - timeout value for iterating over all channels remaining.
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect(ConnectionOptions connectOptions, int timeout)
            throws TException {
        // FILTERED_CHANNELS tries each limited channel as an explicit channel, so doConnect never
        // fails over within one of them. The first success is returned and the last failure is
        // thrown. With no limited channels, the default path below is used.
        if (connectOptions != null && "FILTERED_CHANNELS".equals(connectOptions
                .getCommunicationChannels())) {
            if (limitToChannels != null && !limitToChannels.isEmpty()) {
                TException ex = null;
                int indexOfWiFi = limitToChannels.indexOf("inet");
                if (indexOfWiFi > 0) {
                    // Moves "inet" to the front. The swap changes the stored copy, so the new
                    // order persists for later calls. The caller's list is unaffected.
                    Collections.swap(limitToChannels, indexOfWiFi, 0);
                }
                for (String chan : limitToChannels) {
                    try {
                        return doConnect(chan, true, null, timeout, connectOptions);
                    } catch (TException e) {
                        Log.warning(TAG, String.format("Connection with %s fails", chan));
                        Log.debug(TAG, "Error:", e);
                        ex = e;
                    }
                }
                if (ex != null) {
                    // There was an error
                    throw ex;
                }
                throw new TException("Cannot make connection");
            }
        }
        // LOCAL_NETWORK maps to channel "inet" and "cloud" maps to itself. An explicit channel
        // disables failover.
        if (connectOptions != null
                && ("LOCAL_NETWORK".equals(connectOptions.getCommunicationChannels()) || "cloud"
                        .equals(connectOptions.getCommunicationChannels()))) {
            try {
                return doConnect("LOCAL_NETWORK".equals(connectOptions.getCommunicationChannels()) ? "inet"
                        : "cloud", true, null, timeout, connectOptions);
            } catch (TException e) {
                throw e;
            }
        }
        // A null channel lets the transport manager pick, and failover stays allowed.
        return doConnect(null, true, null, timeout, connectOptions);
    }

    /**
     * Creates a connection to remote service and returns the client.
     * 
     * @param timeout - timeout value for iterating over all channels remaining.
     * @return the client used to talk to the service.
     * @throws TException throws exception in case of connection failure.
     */
    public synchronized T connect(int timeout) throws TException {
        return doConnect(null, true, null, timeout, null);
    }

    /**
     * Connect to a remote service. The connect call will callback handler.connectSuccess or
     * handler.connectFail as appropriate.
     * 
     * @param handler - The connect complete handler to call on completion.
     * @param channel - the communication channel to use for connection. This parameter may be
     *            null.
     * @throws TException
     */
    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<T> handler, String channel)
            throws TException {
        doConnect(handler, channel, true, null, 0);
    }

    private synchronized void doConnect(ConnectCompleteHandler<T> handler, String channel,
            boolean retry, String protocol, int timeout) throws TException {
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }

        try {
            doConnect(channel, retry, protocol, timeout, null);
        } catch (WPTException e) {
            handler.connectFail(e.getType());
            return;
        }
        // Outside the try, so an exception from connectSuccess propagates instead of being
        // reported as connectFail.
        handler.connectSuccess(client);
    }

    private synchronized T doConnect(String channel, boolean retry, String protocol, int timeout,
            ConnectionOptions connectOptions) throws TException {
        // Filled by the retry loop. On failure, each excluded transport is counted as a failure in
        // addition to the last channel tried.
        Set<String> excludedTransports = new HashSet<String>();
        try {
            if (logMetric) {
                Log.metric(metricEventHolder, "CONNECTION_ATTEMPTS_" + serviceIdForMetrics,
                        Log.LogHandler.Metrics.COUNTER, 1.0);
            }
            T result = doConnect(channel, retry, protocol, timeout, connectOptions,
                    excludedTransports);
            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SUCCESS_",
                                serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
            }
            return result;
        } catch (TException e) {
            if (logMetric) {
                if (!excludedTransports.isEmpty()) {
                    for (String excludedTransport : excludedTransports) {
                        Log.metric(metricEventHolder,
                                String.format("%s%s_%s", "CONNECTION_FAILURE_",
                                        serviceIdForMetrics, excludedTransport),
                                Log.LogHandler.Metrics.COUNTER, 1.0);
                    }
                }
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics,
                                this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
            }
            throw e;
        } finally {
            if (logMetric) {
                // Flushes the metrics collected in the holder, on success and on failure alike.
                Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0.0);
            }
        }
    }

    /**
     * Retry loop that ends only by returning a client or throwing. A RetryableException retries
     * the same transport, up to MAX_ATTEMPTS_PER_TRANSPORT attempts in all. A recoverable
     * WPTException adds the failed channel to excludedTransports and starts over on another
     * transport with the attempt count reset.
     */
    synchronized T doConnect(String channel, boolean retry, String protocol, int timeout,
            ConnectionOptions connectOptions, Set<String> excludedTransports) throws TException {
        int attempts = 0;
        boolean connected = false;
        RetryableException prevEx = null;
        // Kept even when an open connection is returned below, so reconnect() reuses the latest
        // timeout and options.
        this.reconnectTimeout = timeout;
        this.connectOptions = connectOptions;

        // There's an active connection
        if ((client != null) && (!isClosed())) {
            // isClosed() is false when transport is null, so a non-null client is returned here
            // unless its transport exists and is no longer open.
            return client;
        }

        // Stored in the field because a 501 response replaces this.protocol, and the next pass
        // must use the replacement.
        this.protocol = protocol;
        do {
            Log.debug(TAG, "Connection Attempt #" + ":" + attempts + ": Excluded transports :"
                    + excludedTransports);
            try {
                // prevEx is null after a failover, so the first attempt on a new transport is
                // never blocked by the retry limit of the previous one.
                if (attempts > 0 && prevEx != null) {
                    throwIfNoMoreRetryAllowed(retry, attempts, prevEx);
                }

                // Checked before every attempt. Type 1013 cannot fail over, so a service without
                // the flag fails the whole connect.
                serviceAllowsDirectConnectionIfRequested(connectOptions);

                client = doConnectOnce(channel, this.protocol, timeout, connectOptions,
                        excludedTransports);
                connected = true;

                // We got a connected, add this to the monitor
                ConnectionManager.getInstance().startTracking(this);
                return client;
            } catch (RetryableException e) {
                // try again on the same transport
                if (e.getUnderlyingException() instanceof WPTException && logMetric) {
                    WPTException wpte = (WPTException) e.getUnderlyingException();
                    Log.metric(metricEventHolder,
                            String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", wpte.getType(),
                                    serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                }
                // Type -1 with this exception's cause is thrown once the retry limit is reached.
                prevEx = e;
                attempts++;
                continue;
            } catch (WPTException e) {
                if (logMetric) {
                    if (isSocketTimeout(e)) {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                        1007,
                                        serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                    } else {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", e.getType(),
                                        serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                    }
                }
                // Network issue or response inspection issue
                Log.warning(TAG, "Exception in connection. Exception code :" + e.getType());

                // If channel was specified, do not try different channel.
                if (hasPreDefinedExternalChannel(channel) || !canRecoverOnDifferentTransport(e)
                        || this.channel == null) {
                    // Only types 2 and 1012 may move to another transport, and only when the
                    // caller named no channel and a channel was actually chosen. Everything else
                    // goes to the caller.
                    throw e;
                }

                Log.info(TAG, "Excluded transport :" + this.channel);
                if (logMetric) {
                    Log.metric(metricEventHolder,
                            String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceIdForMetrics,
                                    this.channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                }
                // this.channel holds the channel of the failed attempt because getTransport sets
                // it.
                excludedTransports.add(this.channel);
                attempts = 0;
                prevEx = null;
                continue;
            } finally {
                // Close the connection if this attempt failed
                if (!connected) {
                    // Runs on every failed pass, including the ones that continue, so each new
                    // attempt starts with no transport, no client and no tracking entry.
                    close();
                }
            }
        } while (true);
    }

    // channel - if specified, this is tried first.
    synchronized T doConnectOnce(String channel, String protocol, int timeout,
            ConnectionOptions connectOptions, Set<String> excludedTransports) throws TException,
            RetryableException {
        Log.debug(TAG, "doConnectOnce, device="
                + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) + ", service="
                + service + ", protocol=" + protocol + ", channel=" + channel + "; excluded="
                + excludedTransports);
        try {
            if (connectOptions != null) {
                readTimeout = connectOptions.getReadTimeout();
                idleTimeout = connectOptions.getIdleTimeout();
            }
            ConnectionParams connParams = getConnectionParams(channel, connectOptions);
            this.transport = getTransport(connParams, protocol, timeout, excludedTransports);
            if (transport == null) {
                // Type 1 is rethrown as type 1 by throwIfNetworkError in the catch below.
                throw new WPTException(1);
            }
            if (client == null) {
                client = getClientFromObjectCachedTransport();
                // An object-cache transport returns the client directly, without opening a
                // transport or starting the setup timer.
                if (client != null) {
                    return client;
                }
            }

            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                                serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.START_TIMER, 0.0);
            }
            transport.open();
            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport wlTransport = (TWhisperLinkTransport) transport;
                if (connectOptions != null && connectOptions.isDirectAppConnectionRequested()) {
                    wlTransport = (TWhisperLinkTransport) getDirectApplicationConnectedTransport(
                            wlTransport, connParams, protocol, timeout, excludedTransports);
                }
                if (client == null) {
                    client = (T) getFactory().getClient(wlTransport.getClientProtocol());
                } else {
                    ClientFactory.Client clientBase = (ClientFactory.Client) client;
                    // An existing client object is rebound to the new protocol instead of being
                    // replaced, so references already handed out keep working.
                    clientBase.setClientProtocol_(clientClass, wlTransport.getClientProtocol(),
                            wlTransport.getClientProtocol());
                }
                // Null when the transport has no associated data channel protocol.
                dataChannelClient = createDataChannelClient(wlTransport);
            } else {
                if (client == null) {
                    client = (T) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(transport));
                } else {
                    ClientFactory.Client clientBase = (ClientFactory.Client) client;
                    clientBase.setClientProtocol_(clientClass,
                            WhisperLinkUtil.getDefaultProtocol(transport),
                            WhisperLinkUtil.getDefaultProtocol(transport));
                }
            }

            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                                serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.STOP_TIMER, 0.0);
            }

        } catch (Exception e) {
            Log.debug(TAG, "Exception in connection: " + e.getMessage(), e);
            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                                serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.REMOVE_TIMER, 0.0);
            }
            // Order matters. Network classification wins over the response code, and only when
            // neither applies is the failure reported as -1.
            throwIfNetworkError(e);
            // Throws only for a TWhisperLinkTransport. Other transports fall through to the
            // unknown-error exception below.
            throwUsingResponseCode(transport, protocol, e);
            /* Don't know what this is */
            throw new WPTException(-1, "Unknown error: "
                    + e.getClass().toString() + ":" + e.getMessage());
        }
        // Guards against a factory or cache that produced no client without throwing.
        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }
        return client;
    }

    /**
     * Tries to reconnect to the service.
     * @throws TException in case of failure.
     */
    public synchronized void reconnect() throws TException {
        // The transport is null after close(), so only a connection that still holds its transport
        // can be reconnected.
        if (transport == null) {
            throw new TException("reconnect without a valid transport");
        }

        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }

        // Reuses the options and timeout of the last connect. An open connection is returned
        // unchanged.
        connect(connectOptions, reconnectTimeout);
        // We got a connected, add this to the monitor
        ConnectionManager.getInstance().startTracking(this);
        return;
    }

    // client's data channel
    private T createDataChannelClient(TWhisperLinkTransport transport) {
        TProtocol clientProtocol = transport.getAssociatedTransportProtocol();
        if (clientProtocol != null) {
            return (T) getFactory().getClient(clientProtocol);
        }
        return null;
    }

    private T getClientFromObjectCachedTransport() {
        if (transport instanceof TWpObjectCacheTransport) {
            client = (T) TWpObjectCacheTransport
                    .getProcessor(((TWpObjectCacheTransport) transport).getService());
            if (client == null) {
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: "
                        + ((TWpObjectCacheTransport) transport).getService());
                if (logMetric) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s",
                            Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics, channel),
                            Log.LogHandler.Metrics.COUNTER, 1.0);
                }
            }
        }
        return client;
    }

    private TTransport getTransport(ConnectionParams connParams, String protocol, int timeout,
            Set<String> excludedTransports) throws TTransportException {

        TTransportManager.TTransportExtended ext = getTTransportManager().getTransportWithChannel(
                connParams.getDevice(), connParams.getService(), connParams.getChannel(), protocol,
                timeout, connParams.getOptions(), excludedTransports, TTransportManager.ApiLevel.API_LEVEL2);
        // Side effect: the chosen channel is recorded in the field. Failover, metrics and service
        // exchange read it from there.
        channel = ext.commID;
        return ext.transport;
    }

    synchronized ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        ConnectionParams connParams = new ConnectionParams(device, service, channel, options);
        return connParams;
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /*
     * Inspect exception to understand if it was caused by a Network failure or some prior
     * WPTException
     */
    void throwIfNetworkError(Exception e) throws WPTException {
        /*
         * No route to service on the device.
         */

        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        }
        /* Cannot get to the device */
        if (isDeviceUnreachable(e)) {
            /*
             * Verify that the route to the serving device is still valid.
             */
            WhisperLinkUtil.verifyConnectivity(Arrays.asList(device));
            // The route to the device is re-verified before type 2 is thrown. Type 2 allows
            // failover to another transport.
            throw new WPTException(2, e);
        }

        // Check for socket exception for local connections
        if (isSocketExceptionForLocalConnection(e)) {
            // Local means a null or local device. A callback service refusing the socket gets
            // 1006, and any other local transport failure gets 1011.
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            }
            // For all other local connection socket failures
            throw new WPTException(1011, e);
        }

        // Remote NOT_OPEN or TIMED_OUT becomes 1012, which also allows failover.
        if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    void throwUsingResponseCode(TTransport transport, String protocol, Exception e)
            throws RetryableException, TTransportException {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wlTransport = (TWhisperLinkTransport) transport;
            int responseCode = getResponseCode(wlTransport);
            // Connection exception, but cannot get error code. Do not perform retry.
            if (responseCode == -1) {
                // -1 means no code could be read, so no retry is attempted.
                throwWPTException(e);
            }
            WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(responseCode);
            // May change this.protocol, revoke tokens or exchange services as a side effect,
            // before the decision is known.
            boolean performRetry = isRetryNeededAndSleepIfBusy(wlTransport, protocol, responseCode);
            Log.debug(TAG, "Error code obtained from response=" + responseCode
                    + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wpte);
            } else {
                throw wpte;
            }
        }
    }

    void throwWPTException(Exception e) throws WPTException {
        // Throw the same WPTException unless its type is 0. Else convert it to an unknown error.
        if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
            // A WPTException with type 0 is reported as -1 instead.
            throw (WPTException) e;
        }
        throw new WPTException(-1, e);
    }

    boolean isSocketTimeout(Exception e) {
        String msg = e.getMessage();
        // Matched by message text, so only exceptions whose message names the class count as a
        // timeout.
        return !StringUtil.isEmpty(msg) && msg.contains(SOCKET_TIMEOUT_EXCEPTION);
    }

    /*
     * Gets the failure code encoded in the HTTP response, or -1 if it is not available.
     */
    int getResponseCode(TWhisperLinkTransport wlTransport) {
        // Stays -1 when reading the code throws, as well as when the transport reports -1.
        int responseCode = -1;
        try {
            responseCode = wlTransport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + responseCode);
        } catch (TTransportException e1) {
            Log.debug(TAG, "ErrorType: " + e1.getType() + " " + e1);
        }
        if (responseCode == -1) {
            Log.error(
                    TAG,
                    "Could not get response code for connection failure to :" + service
                            + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }
        return responseCode;
    }

    private boolean isRouteUnavailable(Exception e) throws WPTException {
        if ((e instanceof WPTException)
                && ((WPTException) e).getType() == 1) {
            Log.warning(TAG, "No route to service :" + service + ": on device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
        return false;
    }

    private boolean isDeviceUnreachable(Exception e) throws WPTException {
        String message = e.getMessage();
        if (message != null) {
            for (String code : DEVICE_UNREACHABLE_ERROR_CODES) {
                // Substring match on the message. The first listed code that appears is logged and
                // counted.
                if (message.contains(code)) {
                    Log.warning(TAG, "Could not reach service." + service + "On device :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(device) + ". Error code :"
                            + code);
                    Log.debug(TAG, "Message :" + message);
                    if (logMetric) {
                        Log.metric(metricEventHolder,
                                String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", code,
                                        serviceIdForMetrics, channel), Log.LogHandler.Metrics.COUNTER, 1.0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    boolean isSocketExceptionForLocalConnection(Exception e) {
        // Any TTransportException on a local connection counts, whatever its type.
        return (device == null || WhisperLinkUtil.isLocalDevice(device))
                && (e instanceof TTransportException);
    }

    boolean isSocketExceptionForRemoteConnection(Exception e) {
        if (device != null && !WhisperLinkUtil.isLocalDevice(device)
                && (e instanceof TTransportException)) {
            int type = ((TTransportException) e).getType();
            if (type == TTransportException.NOT_OPEN || type == TTransportException.TIMED_OUT) {
                return true;
            }
        }
        return false;
    }

    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        if (e instanceof TTransportException) {
            String errorMessage = e.getMessage();
            if (WhisperLinkUtil.isCallback(service) && (device == null
                    || WhisperLinkUtil
                            .isLocalDevice(device)) && errorMessage != null
                    && errorMessage.contains(SOCKET_CONNECTION_REFUSED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inspects the response code of a failed connection and prepares a retry where possible:
     * on 401 the authentication tokens for the device are revoked, on 501 another supported
     * protocol is chosen, and on 505 services are exchanged with the device.
     * 
     * @return true if a Connection retry is possible
     *         false if the retry is not possible
     * @throws TTransportException
     */
    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport wlTransport,
            String protocol, int responseCode) throws TTransportException {
        boolean retryPerformed = false;
        // A retry only happens if the caller's attempt limit still allows one. With two attempts
        // per transport, each recovery gets one retry.
        switch (responseCode) {
        case 401: {
            Log.info(TAG, "Unable to authenticate with other device, clearing tokens and "
                    + "retrying (once).");
            // With a null device (local) there are no peer tokens to revoke, so no retry.
            if (device == null) {
                return retryPerformed;
            }
            revokeAuthenticationToken(device);
            return true;
        }
        case 501: {
            String supportedHeaders = wlTransport.getResponse("x-amzn-avail-prots");
            Log.info(TAG, "supported headers :" + supportedHeaders);
            // The current protocol is never offered again, so repeated 501s cannot loop on the
            // same protocol.
            String availableProtocol = getNextSupportedProtocol(supportedHeaders);
            if (StringUtil.isEmpty(availableProtocol)) {
                return retryPerformed;
            }
            Log.info(TAG, "Specified protocol " + protocol + " is not supported, attempting "
                    + "connection again with new protocol: " + availableProtocol);
            this.protocol = availableProtocol;
            return true;
        }
        case 505: {
            // Only remote devices exchange services. A failed exchange means no retry.
            if (device != null) {
                Log.info(TAG, "Service requires symmetric discovery but the local device "
                        + "is unknown on destination device");
                boolean isExchangeSuccessful = ConnectionUtil.exchangeServices(device,
                        getChannel());
                if (isExchangeSuccessful) {
                    retryPerformed = true;
                }
            }
            break;
        }
        default:
            break;
        }
        Log.debug(TAG, "Error code is not recognized, code=" + responseCode);
        return retryPerformed;
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    void revokeAuthenticationToken(Device peer) throws TTransportException {
        // Without the secure transport feature nothing is revoked, but the 401 is still retried.
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)
                    .revokeAuthTokensFor(peer.getUuid());
        }
    }

    /**
     * Close the connection and free up all resources. You need to initialize the connection again
     * for re-use.
     */
    public synchronized void close() {
        // Nulls the transport, client and data channel client. After this reconnect() fails until
        // connect() is called again.
        if (transport != null) {
            transport.close();
            this.transport = null;
        }
        this.client = null;
        this.dataChannelClient = null;
        // Clean up any references in the tracker
        ConnectionManager.getInstance().stopTracking(this);
    }

    /**
     * Checks if a Connection has idle timeout configured.
     * 
     * @return true if the Connection has idle timeout
     */
    public synchronized boolean hasIdleTimeout() {
        // No options counts as having an idle timeout. Only an explicit -1 disables auto close.
        return connectOptions == null || connectOptions.getIdleTimeout() != NO_IDLE_TIMEOUT;
    }

    /**
     * Update the connectionOptions for the TTransport Used by ConnectionV2.
     * 
     * @param connOptions - Connection Options to be used
     */
    public synchronized void updateConnectionOptions(ConnectionOptions connOptions) {
        TTransportManager ttMgr = getTTransportManager();
        // Only the read timeout reaches the transport. connOptions must not be null.
        TransportOptions options = new TransportOptions.Builder().readTimeout(
                connOptions.getReadTimeout()).build();
        ttMgr.updateTransportConnectionOptions(transport, channel, options);
    }

    /**
     * Checks if a Connection has idle timeout and closes the Connection if it expired. If
     * connection is closed due to idle timeout, any IO done with it would fail.
     */
    public synchronized void checkAndAutoClose() {
        Log.debug(TAG, "checkAndAutoClose checking connection, current time:"
                + System.currentTimeMillis() + "; lastUsedTime:" + lastUsedTime + "; idleTimeout:"
                + idleTimeout);

        // Example: lastUsedTime 10000 and idleTimeout 5000 close the connection once the clock
        // passes 15000 while it is not in use. Without options idleTimeout stays 0, so it closes
        // as soon as the clock moves past lastUsedTime.
        if (hasIdleTimeout() && !isInUse
                && System.currentTimeMillis() > lastUsedTime + idleTimeout) {
            close();
        }
    }

    /**
     * Is the connection closed or not open
     * 
     * @return A boolean, true if there is an underlying connection and it is not open
     */
    public synchronized boolean isClosed() {
        // True only when a transport exists and is not open. A connection that was never opened,
        // or was closed through close(), reports false.
        return (transport != null) && (!transport.isOpen());
    }

    /**
     * This is the client to the remote connection. It is a caller generated thrift class.
     * 
     * @return A <code>T</code>.
     */
    public synchronized T getClient() {
        return this.client;
    }

    /**
     * If data channel is supported by the underlying transport, this provides access to the service
     * interface
     * 
     * @return A <code>T</code>, null if data channel is not supported.
     */
    public synchronized T getDataChannelClient() {
        return this.dataChannelClient;
    }

    /**
     * The underlying transport used by the connection.
     * 
     * @return A <code>TWhisperLinkTransport</code>.
     * @throws IllegalArgumentException if the transport is not a <code>TWhisperLinkTransport</code>.
     */
    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        // A null transport also throws.
        if (transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport) transport;
        } else {
            throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
        }
    }

    /**
     * The communication channel currently used by the connection.
     * 
     * @return A <code>String</code>.
     */
    public synchronized String getChannel() {
        return this.channel;
    }

    /**
     * Get the remote device this Connection is attached to.
     * 
     * @return A <code>Device</code>.
     */
    public synchronized Device getDevice() {
        // Returns a copy, so callers cannot change the device this connection uses. A local
        // device is kept as null, so the local device is returned for it.
        return this.device == null ? WhisperLinkUtil.getLocalDevice(true) : this.device.deepCopy();
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    synchronized TServiceClientFactory<? extends TServiceClient> getFactory() {
        return this.factory;
    }

    public EndpointSerializer getEndpointSerializer() {
        return this.endpointSerializer;
    }

    private String getNextSupportedProtocol(String supportedProtocolsInHeader) {
        if (StringUtil.isEmpty(supportedProtocolsInHeader)) {
            return null;
        }

        // Comma separated list with spaces trimmed. The first entry that is supported here and
        // differs from this.protocol wins, for example "p1, p2" with current "p1" gives "p2".
        String[] supportedProtocols = supportedProtocolsInHeader.split(",");

        for (String v : supportedProtocols) {
            String value = v.trim();
            if (isProtocolSupported(value) && !value.equals(protocol)) {
                return value;
            }
        }
        return null;
    }

    private boolean hasPreDefinedExternalChannel(String channel) {
        return !StringUtil.isEmpty(channel);
    }

    boolean canRecoverOnDifferentTransport(WPTException e) {
        // Type 2 comes from an unreachable device and 1012 from a remote socket NOT_OPEN or
        // TIMED_OUT in throwIfNetworkError.
        return e.getType() == 2
                || e.getType() == 1012;
    }

    private void throwIfNoMoreRetryAllowed(boolean retry, int attempts, RetryableException prevException)
            throws WPTException {
        Log.info(TAG, "Attempts per channel :" + attempts + ": channel :" + channel
                + ": should Retry :" + retry);
        // With MAX_ATTEMPTS_PER_TRANSPORT = 2 and retry = true, the first retryable failure makes
        // attempts 1 and one more attempt is made. The second failure makes attempts 2 and this
        // throws. With retry = false, the first retryable failure ends the loop.
        if (!retry || attempts >= MAX_ATTEMPTS_PER_TRANSPORT) {
            throw new WPTException(-1,
                    prevException.getUnderlyingException());
        }
    }

    /**
     * Mark or un-mark the connection is in use or not.
     * 
     * @param isInUse true if the connection is in use, false otherwise.
     */
    public synchronized void setInUse(boolean isInUse) {
        boolean wasInUse = this.isInUse;
        this.isInUse = isInUse;
        // The timestamp moves only on the in-use to idle transition, so the idle window starts
        // when use ends.
        if (wasInUse && !isInUse) {
            lastUsedTime = System.currentTimeMillis(); // update time stamp
        }
    }

    /**
     * Handle system time change.
     */
    public synchronized void handleSystemTimeChange() {
        // Restarts the idle window, so a clock jump neither closes the connection early nor keeps
        // it open indefinitely.
        lastUsedTime = System.currentTimeMillis(); // update time stamp
    }

    // Throws exception if service is not flagged to support direct app connections
    private void serviceAllowsDirectConnectionIfRequested(ConnectionOptions connectOptions)
            throws WPTException {

        if (connectOptions == null || !connectOptions.isDirectAppConnectionRequested()) {
            // direct connection not requested
            return;
        }
        if (!WhisperLinkUtil.serviceAllowsDirectConnection(service.getFlags())) {
            throw new WPTException(1013,
                    "Service does not allow direct connection: " + service.getSid());
        }
        Log.debug(TAG, "Direct application connection requested and allowed");
    }

    // Creates direct application connection, closes passed in TTransport
    private TTransport getDirectApplicationConnectedTransport(TTransport transport,
            ConnectionParams connParams, String protocol, int timeout,
            Set<String> excludedTransports) throws TTransportException {
        // ensure channel is supported
        if (!isChannelSupportedForDirectAppConnection(channel)) {
            throw new WPTException(1013,
                    "Direct application for connection for channel: " + channel + " not supported");
        }
        // Close the incoming transport
        transport.close();
        // The direct connection info is read from the transport after it has been closed. Only
        // "inet" gets this far.
        TWhisperLinkTransport wlTransport = (TWhisperLinkTransport) transport;
        // Extracting direct connection info from server detail
        String connectionInfo = wlTransport.getDirectAppConnectionInfo();
        if (connectionInfo == null) {
            throw new WPTException(1013,
                    "Failed to get direct connection information from server, check server logs");
        }
        Log.info(TAG, "Direct application connection info: " + connectionInfo);
        // The URI scheme of the info names the external channel whose factory parses the route.
        URI properties = URI.create(connectionInfo);
        String channelName = properties.getScheme();
        TExternalCommunicationChannelFactory extChannelFactory = (TExternalCommunicationChannelFactory) PlatformManager
                .getPlatformManager().getExternalChannel(channelName);
        if (extChannelFactory == null) {
            throw new WPTException(1013,
                    "Failed to obtain communication channel factory for: " + properties.getScheme());
        }
        // Extracting the route from the connection info String
        Route route = null;
        try {
            Log.debug(TAG, "Parsing direct connection information for channel: " + channel);
            route = extChannelFactory.parseRoute(connectionInfo);
            Log.debug(TAG, "Direct application connection route: " + route.toString());
        } catch (TTransportException e) {
            throw new WPTException(1013,
                    "Failed to parse direct connection info");
        }
        if (connectionInfo == null) {
            throw new WPTException(1013,
                    "Failed to get route for direct connection info: " + connectionInfo);
        }
        // Create new parameters for new connection using the original connection parameters
        // but with route from the connectionInfo.
        ConnectionOptions connOptions = connParams.getOptions();
        ConnectionOptions.Builder connOptionsBuilder = new ConnectionOptions.Builder();
        connOptionsBuilder.dataChannel(connOptions.isDataChannelRequested()); // data channel
        connOptionsBuilder.directAppConnection(false); // no more direct connections, would cause
                                                       // recursion
        connOptionsBuilder.communicationChannels(connOptions.getCommunicationChannels());
        // Remaining ConnectionOptions params
        connOptionsBuilder.readTimeout(connOptions.getReadTimeout());
        connOptionsBuilder.idleTimeout(connOptions.getIdleTimeout());
        connOptionsBuilder.directConnectionRoute(route);
        connOptions = connOptionsBuilder.build();
        // Get direct application connected transport
        connParams = getConnectionParams(channelName, connOptions);
        // Replaces this.transport and, through getTransport, this.channel, so later failover and
        // metrics refer to the direct channel.
        this.transport = getTransport(connParams, protocol, timeout, excludedTransports);

        if (this.transport == null) {
            throw new WPTException(1,
                    "No route for direct application connection");
        }
        // Returned already open. The caller uses it directly as a TWhisperLinkTransport.
        this.transport.open();
        return this.transport;
    }

    private boolean isChannelSupportedForDirectAppConnection(String channel) {
        // Direct application connections are limited to the "inet" channel.
        if ("inet".equals(channel)) {
            return true;
        }
        return false;
    }

    /**
     * Holder for one transport lookup. The references are stored as given, not copied.
     */
    final static class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(Device device, Description service, String channel,
                ConnectionOptions connectionOptions) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = connectionOptions;
        }

        public Device getDevice() {
            return device;
        }

        public Description getService() {
            return service;
        }

        public String getChannel() {
            return channel;
        }

        public ConnectionOptions getOptions() {
            return options;
        }
    }
}
