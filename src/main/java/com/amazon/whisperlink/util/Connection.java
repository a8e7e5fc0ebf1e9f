/*
 * Connects a Thrift client of type N to a WhisperLink service on a remote or local device. It
 * keeps that client, its transport and the chosen channel as shared state until close() is called.
 * Every public connect method goes through a metrics wrapper and then a retry loop that calls
 * doConnectOnce. doConnectOnce asks the transport manager for a transport, opens it and builds the
 * client through the factory. Failures become WPTException types or a RetryableException: the loop
 * makes at most two attempts per channel and, for some types, excludes the channel so the manager
 * can pick another.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Opens a transport to a service and provides a Thrift client for it.
 * 
 * The class also keeps track of a few errors and can retry the connection after recovering from certain errors, or
 * fail over to a different channel.
 **/
public class Connection<N, T extends TServiceClient> {
    private static final String TAG = "Connection";

    /**
     * Used by the handler-based connect methods: connectSuccess receives the connected client, and
     * connectFail receives the type of the WPTException that stopped the connection; any other
     * TException propagates instead of reaching either method.
     */
    public interface ConnectCompleteHandler<N2> {
        void connectSuccess(N2 client) throws TException;

        void connectFail(int errorType) throws TException;
    }

    /**
     * Protocol read by each attempt; a 501 response can replace it with another supported
     * protocol, which the next attempt in the retry loop then uses.
     */
    protected String protocol;
    /**
     * Set by getTransport on every attempt from the manager's commID, so after a failure it names
     * the last channel tried; metrics, failover exclusion and getChannel rely on this.
     */
    protected String channel;
    /**
     * Left false by the DeviceCallback constructor, which never sets it; the other constructors
     * set it to true unless a value is passed.
     */
    private boolean logMetric;

    /**
     * Once non-null, further connect calls return this client without reconnecting until close()
     * clears it.
     */
    protected N client;
    protected TTransport transport;
    /**
     * Second client built over the associated protocol of a TWhisperLinkTransport; null for other
     * transports or when no such protocol exists.
     */
    protected N dataChannelClient;

    @Deprecated
    protected DeviceCallback callback;
    protected TServiceClientFactory<T> factory;
    /**
     * Null means the local device, because initialize stores a local device as null.
     */
    protected Device device;
    protected Description service;

    // if not null, only connect to these channels
    private List<String> limitToChannels;

    /**
     * Collects counters and timers during one connect call; the metrics wrapper flushes it with a
     * RECORD metric at the end of that call.
     */
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    /**
     * Included in every metric name; initialize picks the app id for callbacks and the sid
     * otherwise.
     */
    private String serviceIdForMetrics;

    // The maximum number of times to attempt a connection on the same channel
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    /**
     * Matched as a substring of an exception message by isSocketTimeout, which picks the separate
     * metric error code.
     */
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    /**
     * Substring of a TTransportException message that marks a local callback as refusing
     * connections.
     */
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    /**
     * Searched for in an exception message by isDeviceUnreachable in this order; the first one
     * found is also put into the metric name.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};

    /**
     * Connects back to a callback service, taking the device from the callback. Null callback,
     * null callback description or null factory fail fast with IllegalArgumentException; logMetric
     * stays false here.
     */
    public Connection(DeviceCallback callback, TServiceClientFactory<T> factory) {
        if (callback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        }

        if (callback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }

        initialize(callback.getDevice(), callback.getCallbackService(), factory, null);

        // only the callback information is available for Connection
    }

    /**
     * Validation and initialisation happen in the list constructor, called with no channel limit.
     */
    public Connection(Device device, Description service, TServiceClientFactory<T> factory) {
        this(device, service, factory, (List<String>) null);
        this.logMetric = true;
    }

    public Connection(Device device, Description service, TServiceClientFactory<T> factory, boolean logMetric) {
        this(device, service, factory, (List<String>) null);
        this.logMetric = logMetric;
    }

    /**
     * Main constructor: rejects a null device, service or factory. A null or empty channel list
     * means no channel limit.
     */
    public Connection(Device device, Description service, TServiceClientFactory<T> factory, List<String> limitToChannels) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }

        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }

        initialize(device, service, factory, limitToChannels);
        this.logMetric = true;
    }

    public Connection(Device device, Description service, TServiceClientFactory<T> factory, List<String> limitToChannels, boolean logMetric) {
        this(device, service, factory, limitToChannels);
        this.logMetric = logMetric;
    }

    /**
     * For a service with no device given: device stays null, which the class treats as the local
     * device.
     */
    public Connection(Description service, TServiceClientFactory<T> factory) {
        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }
        // only the service description information is available
        initialize(null, service, factory, null);
        this.logMetric = true;
    }

    private void initialize(Device device, Description service, TServiceClientFactory<T> factory, List<String> limitToChannels) {
        // Clears any client and transport so the connection starts unconnected.
        this.client = null;
        this.transport = null;
        this.factory = factory;
        // A local device is stored as null so the rest of the class can test device == null for
        // local connections; getDevice maps null back to the local device.
        this.device = (device != null && !WhisperLinkUtil.isLocalDevice(device)) ? device : null;
        this.service = service;
        // Copied so later changes to the caller's list do not change which channels are tried; an
        // empty list is treated like null.
        this.limitToChannels = (limitToChannels != null && !limitToChannels.isEmpty()) ? new ArrayList<String>(limitToChannels) : null;
        // Callback services are counted under this platform's app id, other services under their
        // own sid.
        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatformManager().getAppId() : service.getSid();
        this.metricEventHolder = Log.createMetricEventHolder();
    }

    /**
     * Replaces device and service from a callback without initialize's local-device check, so a
     * local device is stored as is rather than as null.
     */
    synchronized void setCallback(DeviceCallback callback) {
        device = callback.getDevice();
        service = callback.getCallbackService();
    }

    public void connectAsync(final ConnectCompleteHandler<N> handler) {
        connectAsync(handler, null);
    }

    public void connectAsync(final ConnectCompleteHandler<N> handler, final String channel) {
        // Returns at once; the connect runs on a worker thread. Any TException, including one
        // thrown inside the handler, is dropped, so results arrive only through the handler.
        ThreadUtils.runInWorker("Connection_Cnct", new Runnable() {
            @Override
            public void run() {
                try {
                    doConnect(handler, channel, true, null, 0);
                } catch (TException e) {
                    // Ignored
                }
            }
        });
    }

    public synchronized void connect(ConnectCompleteHandler<N> handler) throws TException {
        // Blocking handler variant on any channel; a WPTException reaches connectFail instead of
        // being thrown.
        doConnect(handler, null, true, null, 0);
    }

    public synchronized N connect(String channel) throws TException {
        // Naming a channel turns off failover to other channels inside the retry loop.
        return connect(channel, null, 0);
    }

    public synchronized N connect(String communicationID, String protocol, int timeoutInMs) throws TException {
        return doConnect(communicationID, true, protocol, timeoutInMs, null);
    }

    public synchronized N connect() throws TException {
        // No channel named, so failover may exclude failing channels and try others.
        return doConnect(null, true, null, 0, null);
    }

    public synchronized N connect(ConnectionOptions options) throws TException {
        return connect(options, 0);
    }

    public synchronized N connect(ConnectionOptions options, int timeoutInMs) throws TException {
        // Null options fall back to connect(timeoutInMs) with no options.
        if (options == null) {
            return connect(timeoutInMs);
        }

        // With FILTERED_CHANNELS and a channel limit, each limited channel is tried in list order
        // and the first success wins. For example, with [a, b], if a fails and b succeeds, b's
        // client is returned. Each try names its channel, so there is no failover inside it, and
        // only the last failure is rethrown.
        if ("FILTERED_CHANNELS".equals(options.getCommunicationChannels()) && this.limitToChannels != null
                && !this.limitToChannels.isEmpty()) {
            TException tException = null;
            for (String channel : limitToChannels) {

                try {
                    return doConnect(channel, true, null, timeoutInMs, options);
                } catch (TException e) {
                    tException = e;
                    Log.warning(TAG, String.format("Connection with %s fails", channel));
                    Log.debug(TAG, "Error:", e);
                }
            }

            if (tException != null) {
                throw tException;
            } else {
                throw new TException("Cannot make connection");
            }
        } else {
            return doConnect(null, true, null, timeoutInMs, options);
        }
    }

    public synchronized N connect(int timeoutInMs) throws TException {
        return doConnect(null, true, null, timeoutInMs, null);
    }

    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<N> handler, String channel) throws TException {
        doConnect(handler, channel, true, null, 0);
    }

    private synchronized void doConnect(ConnectCompleteHandler<N> handler, String channel, boolean retryOnRecoverableError, String protocol, int timeout)
            throws TException {
        // A handler is required. Only a WPTException is turned into connectFail; other TExceptions
        // propagate, and after success connectSuccess receives the client field.
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }

        try {
            doConnect(channel, retryOnRecoverableError, protocol, timeout, null);
        } catch (WPTException e) {
            handler.connectFail(e.getType());
            return;
        }

        handler.connectSuccess(client);
    }

    private synchronized N doConnect(String channel, boolean retryOnRecoverableError, String protocol, int timeout, ConnectionOptions options)
            throws TException {
        // A new exclusion set per call means channels excluded by an earlier call may be tried
        // again.
        Set<String> excludedTransports = new HashSet<String>();
        N connection = null;

        try {
            // Log connection attempt
            if (logMetric) {
                // Counted once per connect call, not once per retry.
                Log.metric(metricEventHolder, "CONNECTION_ATTEMPTS_" + serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1);
            }

            connection = doConnect(channel, retryOnRecoverableError, protocol, timeout, options, excludedTransports);

            // Log connection success
            if (logMetric) {
                // this.channel is the channel that succeeded, as set by getTransport.
                Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
        } catch (TException e) {
            if (logMetric) {
                // Log failure for excluded channels, after that for the last attempted channel
                if (!excludedTransports.isEmpty()) {
                    for (String excludedChannel : excludedTransports) {
                        Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, excludedChannel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    }
                }
                Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
            // Rethrown unchanged after the metrics, so the caller sees the original exception.
            throw e;
        } finally {
            // Runs on both success and failure, so collected metrics are recorded whenever
            // logMetric is on.
            if (logMetric) {
                // Record the collected metrics
                Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0);
            }
        }
        return connection;
    }

    /**
     * 
     * @param channelToConnect
     *            channel to be used in the connection
     * @param retryRecoverableError
     *            whether to retry on the same channel after a recoverable error
     * @param protocol
     *            the protocol for connection
     * @param transportTimeout
     *            request timeout in milliseconds
     * @param connectionOptions
     *            connection options for connection
     * @param excludedChannels
     *            the channels that already failed connection
     * @return connection to the service
     * @throws TException
     */
    synchronized N doConnect(String channelToConnect, boolean retryRecoverableError, String protocol, int transportTimeout,
            ConnectionOptions connectionOptions, Set<String> excludedChannels) throws TException {
        // Returns the cached client with no connection attempt, metrics or protocol change;
        // close() must run before a new connection can be made.
        if (client != null) {
            return client;
        }

        // Kept in the field because a 501 response replaces this.protocol, and each attempt reads
        // the field rather than the parameter.
        this.protocol = protocol;
        // each cycle of the outer loop starts over after a channel has been excluded
        while (true) {
            // Reset whenever a channel is excluded, so each channel gets its own budget of
            // MAX_ATTEMPTS_PER_TRANSPORT attempts.
            int attempt = 0;
            // each cycle of the inner loop is an attempt on the same channel
            while (true) {
                Log.debug(TAG, "Connection Attempt #:" + attempt + ": Excluded transports :" + excludedChannels);
                // Set only by the failover branch; it tells the code after close() to leave the
                // inner loop.
                boolean switchChannel = false;
                try {
                    try {
                        // exception is thrown if the connection cannot be made
                        return (client = doConnectOnce(channelToConnect, this.protocol, transportTimeout, connectionOptions, excludedChannels));
                    } catch (RetryableException e) {
                        // The metric name uses the channel of the failed attempt, as set by
                        // getTransport.
                        if (e.getUnderlyingException() instanceof WPTException && logMetric) {
                            WPTException theException = (WPTException) e.getUnderlyingException();
                            Log.metric(metricEventHolder,
                                    String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", theException.getType(), serviceIdForMetrics, channel),
                                    Log.LogHandler.Metrics.COUNTER, 1);
                        }
                        // With MAX_ATTEMPTS_PER_TRANSPORT at 2: the first retryable failure makes
                        // attempt 1 and the loop tries again after close(). The second makes
                        // attempt 2 and throwIfNoMoreRetryAllowed throws type -1. With retry off,
                        // the first one throws.
                        attempt++;
                        throwIfNoMoreRetryAllowed(retryRecoverableError, attempt, e);
                    } catch (WPTException wPTException) {
                        if (logMetric) {
                            // socket timeouts are logged with their own error code
                            int errorType = isSocketTimeout(wPTException) ? 1007 : wPTException.getType();
                            Log.metric(metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorType, serviceIdForMetrics,
                                    channel), Log.LogHandler.Metrics.COUNTER, 1);
                        }
                        Log.warning(TAG, "Exception in connection. " + "Exception code :" + wPTException.getType() + "LogMetric :" + this.logMetric);
                        // Failover happens only when the caller named no channel, the type is 2 or
                        // 1012, and getTransport set a channel. Otherwise the exception leaves the
                        // loop through the Throwable handler, which closes first.
                        if (hasPreDefinedExternalChannel(channelToConnect) || !canRecoverOnDifferentTransport(wPTException) || channel == null) {
                            throw wPTException;
                        }
                        Log.info(TAG, "Excluded transport :" + this.channel);
                        if (logMetric) {
                            Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", serviceIdForMetrics, this.channel),
                                    Log.LogHandler.Metrics.COUNTER, 1);
                        }
                        // The exclusion set reaches the transport manager on the next attempt. If
                        // the manager then yields no transport, doConnectOnce ends with type 1,
                        // which cannot fail over and ends the loop.
                        excludedChannels.add(channel);
                        switchChannel = true;
                    }
                } catch (Throwable e) {
                    // Any failure, checked or unchecked, closes the half-made transport and clears
                    // the client before it propagates.
                    close();
                    throw e;
                }
                // Closes after a retryable failure or a failover so the next attempt starts
                // without a transport or client.
                close();
                if (switchChannel) {
                    break;
                }
            }
        }
    }

    /**
     * Makes a single connection attempt to the service on the given channel.
     * 
     * 
     * @throws TException, RetryableException
     */
    synchronized N doConnectOnce(String channel, String protocol, int transportTimeout, ConnectionOptions options, Set<String> excludedTransports)
            throws TException, RetryableException {
        Log.debug(TAG, "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device) + ", service=" + service + ", protocol="
                + protocol + ", channel=" + channel + "; excluded=" + excludedTransports);
        try {
            // getTransport also sets this.channel to the manager's chosen channel as a side
            // effect.
            this.transport = getTransport(getConnectionParams(channel, options), protocol, transportTimeout, excludedTransports);
            if (this.transport == null) {
                // no route to the service
                throw new WPTException(1);
            }
            // For an object cache transport the client is the local processor and nothing is
            // opened. When that lookup gives null, the transport is opened like any other.
            this.client = getClientFromObjectCachedTransport();
            if (this.client == null) {
                // The timer covers opening plus client creation; the catch block removes it if
                // either fails.
                if (logMetric) {
                    Log.metric(metricEventHolder,
                            String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.START_TIMER, 0);
                }

                this.transport.open();

                // WhisperLink transports supply their own client protocol and may carry a second
                // protocol for the data channel client; other transports use the default protocol
                // for that transport.
                if (this.transport instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport)this.transport;
                    this.client = (N) getFactory().getClient(whisperLinkTransport.getClientProtocol());
                    this.dataChannelClient = createDataChannelClient(whisperLinkTransport);
                } else {
                    this.client = (N) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(this.transport));
                }

                if (logMetric) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                            Log.LogHandler.Metrics.STOP_TIMER, 0);
                }
            }
        } catch (Exception e) {
            // The checks run in order: network classification first, then the WhisperLink response
            // code. Each throws when it matches; only when neither does is a type -1 WPTException
            // thrown naming the exception's class and message.
            Log.debug(TAG, "Exception in connection:" + e.getMessage(), e);
            if (logMetric) {
                // Removes the timer started above so a failed attempt leaves no running timing.
                Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.REMOVE_TIMER, 0);
            }
            throwIfNetworkError(e);
            throwUsingResponseCode(transport, protocol, e);

            throw new WPTException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }

        // A factory that returned null becomes a type -1 failure.
        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }

        return this.client;
    }

    private N createDataChannelClient(TWhisperLinkTransport transport) {
        // Returns null when the transport has no associated protocol, so no data channel client
        // exists.
        TProtocol trLinkProtocol = transport.getAssociatedTransportProtocol();
        if (trLinkProtocol != null) {
            return (N) getFactory().getClient(trLinkProtocol);
        } else {
            return null;
        }
    }

    /**
     * If the transport is an object cache transport, returns the locally cached client for the service.
     * @return
     */
    private N getClientFromObjectCachedTransport() {
        // Besides returning it, this assigns the client field directly.
        if (this.transport instanceof TWpObjectCacheTransport) {
            Log.debug(TAG, "Returning a cache transport for " + this.service.getSid());
            client = (N)TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport)transport).getService());
            if (client == null) {
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport)transport).getService());
                if (logMetric) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics, channel),
                            Log.LogHandler.Metrics.COUNTER, 1);
                }
            }
        }
        // For any other transport the client field is returned unchanged.
        return client;
    }

    /**
     * Returns the appropriate transport.
     * @throws TTransportException
     */
    private TTransport getTransport(ConnectionParams params, String protocol, int transportTimeout, Set<String> excludedTransports)
            throws TTransportException {
        // The exclusion set lets the manager avoid channels that already failed over.
        TTransportManager.TTransportExtended t = getTTransportManager().getTransportWithChannel(params.getDevice(), params.getService(),
                params.getChannel(), protocol, transportTimeout, params.getOptions(), excludedTransports);
        // Stored before the transport is known to work, so a later failure is attributed to this
        // channel.
        channel = t.commID;
        return t.transport;

    }

    synchronized ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        ConnectionOptions incomingConnectionOptions = options;
        // Do not include optional information if the service is a callback
        if (WhisperLinkUtil.isCallback(service)) {
            incomingConnectionOptions = null;
        }
        return new ConnectionParams(device, service, channel, incomingConnectionOptions);
    }

    TTransportManager getTTransportManager() {
        return com.amazon.whisperlink.transport.TTransportManager.getTransportManager();
    }

    void throwIfNetworkError(Exception exception) throws WPTException {
        // Returns normally when no rule matches, so doConnectOnce goes on to the response-code
        // check. Order matters: type 1 is tested first, then message codes. A TTransportException
        // whose message contains ETIMEDOUT therefore becomes type 2, not a local or remote socket
        // type.
        if (isRouteUnavailable(exception)) {
            throw new WPTException(1, exception);
        } else if (isDeviceUnreachable(exception)) {
            // Connectivity of the device is checked before the unreachable type is thrown.
            WhisperLinkUtil.verifyConnectivity(Arrays.asList(device));
            Log.debug(TAG, "Return ERROR_DEVICE_UNREACHABLE");
            throw new WPTException(2, exception);
        } else if (isSocketExceptionForLocalConnection(exception)) {
            // A local callback refusing connections gets type 1006; other local transport failures
            // get 1011.
            if (isCallbackUnreachableForLocalConnection(exception)) {
                throw new WPTException(1006, exception);
            } else {
                throw new WPTException(1011, exception);
            }
        } else if (isSocketExceptionForRemoteConnection(exception)) {
            // Only NOT_OPEN or TIMED_OUT on a remote device reach this branch; other transport
            // types fall through and return normally.
            throw new WPTException(1012, exception);
        }
    }

    void throwUsingResponseCode(TTransport transport, String protocol, Exception e) throws RetryableException, TTransportException {
        // Does nothing for other transports. For WhisperLink ones it always throws: the original
        // failure through throwWPTException when the code is -1, a RetryableException wrapping the
        // mapped WPTException when isRetryNeededAndSleepIfBusy agrees, or else the mapped
        // WPTException.
        int errorCode = -1;
        WPTException wPTException = null;

        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) transport;
            errorCode = getResponseCode(whisperLinkTransport);
            if (errorCode == -1) {
                throwWPTException(e);
            }
            wPTException = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorCode);
            final boolean performRetry = isRetryNeededAndSleepIfBusy(whisperLinkTransport, protocol, errorCode);
            Log.debug(TAG, "Error code obtained from response=" + errorCode + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wPTException);
            } else {
                throw (wPTException);
            }
        } // not instance of TWhisperLinkTransport
    }

    void throwWPTException(Exception e) throws WPTException {
        // A WPTException of nonzero type is rethrown as is; anything else, including type 0,
        // becomes type -1 wrapping e.
        if (e instanceof WPTException && ((WPTException)e).getType() != 0) {
            throw (WPTException)e;
        } else {
            throw new WPTException(-1, e);
        }
    }

    boolean isSocketTimeout(Exception e) {
        // A null or empty message gives false.
        String errorMessage = e.getMessage();
        return !StringUtil.isEmpty(errorMessage) && errorMessage.contains(Connection.SOCKET_TIMEOUT_EXCEPTION);
    }

    private Device getCurrentDevice(Device currentDeviceFromCaller, String channel) {
        if (currentDeviceFromCaller != null) {
            Device currentDeviceFromRegistrar = getDeviceFromRegistrar(currentDeviceFromCaller.getUuid());
            if (currentDeviceFromRegistrar != null && currentDeviceFromRegistrar.getRoutesSize() != 0
                    && (StringUtil.isEmpty(channel) || currentDeviceFromRegistrar.getRoutes().containsKey(channel))) {
                return currentDeviceFromRegistrar;
            }
        }
        return null;
    }

    Device getDeviceFromRegistrar(String deviceUuid) {
        return com.amazon.whisperlink.util.WhisperLinkUtil.getDevice(deviceUuid);
    }

    /*
     * Returns the response code of the transport, or -1 if it cannot be obtained
     */
    int getResponseCode(TWhisperLinkTransport whisperLinkTransport) {
        // A TTransportException is logged and leaves -1, so the caller falls back to the original
        // exception.
        int errorCode = -1;
        try {
            errorCode = whisperLinkTransport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorCode);
        } catch (TTransportException e) {
            Log.warning(TAG, "ErrorType: " + e.getType() + " " + e);
        }
        if (errorCode == -1) {
            Log.error(TAG, "Could not get response code for connection failure to :" + service + ": on device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }
        return errorCode;
    }

    private boolean isRouteUnavailable(Exception exception) throws WPTException {
        // Only type 1 counts; doConnectOnce throws it when the manager yields no transport.
        if (exception instanceof WPTException && ((WPTException)exception).getType() == 1) {
            Log.warning(TAG, "No route to service :" + service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
        return false;
    }

    private boolean isDeviceUnreachable(Exception exception) throws WPTException {
        // A null message gives false; codes are tested in array order and the first match returns.
        String errorMessage = exception.getMessage();
        if (errorMessage != null) {
            for (String errorCode : Connection.DEVICE_UNREACHABLE_ERROR_CODES) {
                if (errorMessage.contains(errorCode)) {
                    Log.warning(TAG, "Could not reach service." + service + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                            + ". Error code :" + errorCode);
                    Log.debug(TAG, "Message :" + errorMessage);
                    if (logMetric) {
                        Log.metric(metricEventHolder, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorCode, serviceIdForMetrics, channel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    boolean isSocketExceptionForLocalConnection(Exception e) {
        // Any TTransportException counts when the device is null or local.
        return (device == null || WhisperLinkUtil.isLocalDevice(device)) && e instanceof TTransportException;
    }

    boolean isSocketExceptionForRemoteConnection(Exception e) {
        // Only a remote device with a NOT_OPEN or TIMED_OUT TTransportException returns true.
        if (device != null && !WhisperLinkUtil.isLocalDevice(device) && e instanceof TTransportException) {
            int type = ((TTransportException)e).getType();
            return (type == TTransportException.NOT_OPEN || type == TTransportException.TIMED_OUT);
        }
        return false;
    }

    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        // True only for a callback service on the local device whose message contains "Connection
        // refused".
        if (e instanceof TTransportException) {
            String errorMessage = e.getMessage();
            return (WhisperLinkUtil.isCallback(service) && (device == null || WhisperLinkUtil.isLocalDevice(device)) && errorMessage != null && errorMessage
                    .contains(Connection.SOCKET_CONNECTION_REFUSED));
        }
        return false;
    }

    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport whisperLinkTransport, String protocol, int errorCode)
            throws TTransportException {
        // Returns whether another attempt on the same channel is worthwhile; codes other than the
        // listed cases give false.
        int errorReason;
        boolean retry = false;
        errorReason = errorCode;
        String supportedProtocol = "";
        switch (errorReason) {
        case 401: // authentication failure
            Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
            // With no remote device there are no tokens to revoke, so a 401 is not retried.
            if (device == null) {
                break;
            }
            // Tokens are revoked and one more attempt follows; a second 401 uses up the loop's
            // two-attempt budget and ends the connect.
            revokeAuthenticationToken(device);
            retry = true;
            break;
        case 501: // protocol not supported
            // Comma separated list of protocols offered by the other side.
            String suppProt = whisperLinkTransport.getResponse("x-amzn-avail-prots");
            Log.info(TAG, "supported headers :" + suppProt);
            supportedProtocol = getNextSupportedProtocol(suppProt);
            if (!StringUtil.isEmpty(supportedProtocol)) {
                Log.info(TAG, "Specified protocol " + protocol + " is not supported, attempting connection again with new protocol: " + supportedProtocol);
                // The retry loop reads this.protocol, so the next attempt uses the new protocol.
                this.protocol = supportedProtocol;
                retry = true;
            }
            break;
        case 505: // symmetric discovery required

            if (device != null) {
                Log.info(TAG, "Service requires symmetric discovery but the local device is unknown on destination device");
                // Services are exchanged over the current channel; a retry follows only when the
                // exchange completes, and either way the case continues into the default logging.
                final boolean discoveryComplete = ConnectionUtil.exchangeServices(device, getChannel());
                if (discoveryComplete) {
                    retry = true;
                }

            }
            // falls through
        default:
            Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
            break;
        }
        return retry;
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    void revokeAuthenticationToken(Device device) throws TTransportException {
        // Does nothing when the platform lacks the feature, yet the 401 is still retried.
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class).revokeAuthTokensFor(device.getUuid());
        }
    }

    public synchronized void close() {
        // Clears only the transport and both clients; channel and protocol remain. A second call
        // finds transport null and just clears the clients again.
        Log.debug(TAG, "calling Connection.close for device() " + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device));
        if (transport != null) {
            transport.close();
            transport = null;
        }

        client = null;
        dataChannelClient = null;
    }

    /**
     * The client is only valid until the close() method is called. So you should clear any references to this object after
     * calling close to allow for memory optimization
     */
    public synchronized N getClient() {
        return client;
    }

    public synchronized N getDataChannelClient() {
        // Null unless the connection uses a WhisperLink transport with an associated protocol.
        return dataChannelClient;
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        // Throws IllegalArgumentException when not connected (transport null) or when another
        // transport type is in use.
        if (transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport)transport;
        } else {
            throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
        }
    }

    public synchronized String getChannel() {
        // Last channel chosen by the manager; it is kept after close().
        return channel;
    }

    public synchronized Device getDevice() {
        // Callers get a copy, so changes they make do not affect this connection's device. A local
        // device is kept as null, so the local device is returned for it.
        return device == null ? WhisperLinkUtil.getLocalDevice(true) : device.deepCopy();
    }

    synchronized void setDevice(Device device) {
        // Stored as given, without initialize's mapping of a local device to null.
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    synchronized TServiceClientFactory<T> getFactory() {
        return factory;
    }

    /* Returns the first supported protocol in the comma separated list that differs from the current one, or null */
    private String getNextSupportedProtocol(String supportedProtocolStr) {
        // Example: with the value "p1, p2", current protocol p1 and both passing
        // isProtocolSupported, entries are trimmed and p2 is returned. Empty input or no match
        // gives null.
        String nextProtocol = null;
        if (StringUtil.isEmpty(supportedProtocolStr)) {
            return null;
        }
        String[] supportedProts = supportedProtocolStr.split(",");
        for (String supportedProtocol : supportedProts) {
            supportedProtocol = supportedProtocol.trim();
            if (isProtocolSupported(supportedProtocol) && !supportedProtocol.equals(protocol)) {
                return supportedProtocol;
            }
        }
        return nextProtocol;
    }

    /* returns true if a channel for connection is specified */
    private boolean hasPreDefinedExternalChannel(final String externalChannelToConnect) {
        // A named channel turns off failover in the retry loop.
        return !StringUtil.isEmpty(externalChannelToConnect);
    }

    /* Check if the WPT Exception allows re-try over different Transport */
    boolean canRecoverOnDifferentTransport(WPTException wPTException) {
        // Type 1012 is what throwIfNetworkError gives for NOT_OPEN or TIMED_OUT on a remote
        // device, so both unreachable devices and those socket failures fail over.
        return wPTException.getType() == 2 // device unreachable
                || wPTException.getType() == 1012;
    }

    /* throws a WPT Exception if retry is disabled or the attempts on the channel are exhausted */
    private void throwIfNoMoreRetryAllowed(boolean retry, int attempt, RetryableException e) throws WPTException {
        // The thrown WPTException has type -1 and wraps the exception carried by the
        // RetryableException, not the RetryableException itself.
        Log.debug(TAG, "Attempts per channel :" + attempt + ": channel :" + channel + ": should Retry :" + retry);
        if (!retry || attempt >= Connection.MAX_ATTEMPTS_PER_TRANSPORT) {
            throw new WPTException(-1, e.getUnderlyingException());
        }
        return;
    }

    // Helper Class to prepare parameters passed to getTransport
    static final class ConnectionParams {

        /**
         * Fields of an immutable holder built by getConnectionParams and read by getTransport.
         */
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(Device device, Description service, String channel, ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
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
