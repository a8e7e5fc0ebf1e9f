/*
 * Accepts connections on one server transport and hands each one to a worker that checks the
 * requested service or callback, opens an internal route to it, and joins the two ends with
 * byte-copying bridges. serve() runs the accept loop on the caller's thread until stop() sets the
 * shared stopped flag and interrupts the transport. Each accepted client goes to a
 * TransportConnection, which asks the RegistrarService for the service description, validates it,
 * and starts or looks up the target. TransportConnection then exchanges headers and submits
 * TransportBridge tasks to the executor, one per direction plus an optional associated stream.
 * Failures are reported to the client through HTTP-style response codes set on the transport
 * before it is closed, and timings and error counts go to a metric holder.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.HttpURLConnection;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** 
 * Server which accepts incoming connections and routes them to registered
 * services or callbacks.
 * 
 * Based on the service identifier specified in the connection information, the
 * server will find the service and direct the request to it.
 */
public class TThreadPoolServiceRouter {
    /**
     * Upper bound on tries in TransportConnection.run(); only a service whose route fails with
     * NOT_OPEN gets a second try after being deregistered and started again.
     */
    static final int MAX_SERVICE_START_ATTEMPTS = 2;

    /**
     * Passed with TOTAL_TIMEOUT to transportBridgePool.shutDown() when serve() leaves its loop
     * normally and shutdownExecutor is set.
     */
    private static final long TIMEOUT_BEFORE_FORCE = 2000L;
    private static final long TOTAL_TIMEOUT = 5000L;
    /**
     * How long handleService() lets the registrar wait for a service to start: 30 seconds, as
     * milliseconds. Unlike the other limits it is not final.
     */
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);
    
    private String TAG = "TThreadPoolServiceRouter";
    
    private final boolean isSecure;
    private final String  channel;
    /**
     * Shared between the serving thread and callers of stop()/start(); atomic so that a stop seen
     * by the accept loop ends it, and so that compareAndSet lets only one stop() call interrupt
     * the transport.
     */
    private final AtomicBoolean stopped_ = new AtomicBoolean();
    
    /**
     * Runs the TransportBridge tasks created in executeConnection(); accepted connections
     * themselves are run through ThreadUtils.runInWorker, not through this executor.
     */
    private TaskExecutor transportBridgePool;
    /**
     * Read only at the end of serve(), where it decides whether the bridge executor is shut down;
     * the constructor sets it to false.
     */
    private boolean shutdownExecutor;
    private final RegistrarService registrar;
    private TServerTransport serverTransport_;
    
    /**
     * 
     * @param transport
     * @param registrar
     * @param isSecure
     * @param executor the thread pool which will be used to execute the transport bridges.
     */
    public TThreadPoolServiceRouter(TServerTransport transport, RegistrarService registrar,
    		boolean isSecure, TaskExecutor executor, String channel) {
        // Builds the log tag from the upper-cased channel, or the literal "null" when channel is
        // null, so a channel "wifi" gives "TThreadPoolServiceRouter: WIFI: ".
        this.TAG = TAG + ": " + (channel == null ? "null" : channel.toUpperCase()) + ": ";
        
        this.isSecure = isSecure;
        this.shutdownExecutor = false;
        this.transportBridgePool = executor;
        
        this.registrar = registrar;
        this.serverTransport_ = transport;
        this.channel = channel;
    }

    public void setServerTransport(TServerTransport transport) {
        // A transport may be replaced only while none is set or after stop(); replacing a live one
        // would leave the running accept loop on the old transport.
        if (serverTransport_ != null && (!stopped_.get())) {
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + this.channel + ". is secure? :" + isSecure);
        }
        serverTransport_ = transport;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isSecure() {
        return isSecure;
    }
    
    public boolean isStopped() {
        return stopped_.get();
    }
    
    public void serve() throws TTransportException {
        // Refuses to run when stopped or without a transport; it still interrupts any existing
        // transport so a half-started server does not stay bound. Call start() and, if needed,
        // setServerTransport() before serving again.
        if (stopped_.get() || serverTransport_ == null){
            stopServerTransport();
            throw new IllegalStateException("Fail to serve the thread pool, stopped=" + stopped_.get() + 
                ", serverTransport=" + serverTransport_);
        }

        try {
            
            // Start listening.
            Log.info(TAG, "Starting to listen on :" + channel + ": isSecure :" + isSecure);
            // A failure to listen interrupts the transport and is rethrown wrapped, so serve()
            // never enters the accept loop without a listening socket.
            serverTransport_.listen();
        } catch (TTransportException ttx) {
            stopServerTransport();
            throw new TTransportException("Error occurred during listening", ttx);
        }
        // One metric holder is shared by the accept loop and by every TransportConnection started
        // from it; each connection's timer is started here and stopped or removed by the worker.
        MetricEventHolder metricEventHolder = Log.createMetricEventHolder();
        try {
            // Accept new connections into our thread pool.
            while (!stopped_.get()) {
                TTransport client = null;
                try {
                    // Blocks until a client arrives or the transport is interrupted; each
                    // exception branch below either continues to the next accept or leaves
                    // serve().
                    client = serverTransport_.accept();
                    Log.info(TAG, "Accepted connection on :" + channel + ": isSecure :" + isSecure + ": client :" + client);
                } catch (WPTException e) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", e.getType(), channel), Metrics.COUNTER, 1d);
                    Log.info(TAG, "Incoming connection exception. Code: " + e.getType() + " in " + channel + ": is secure? " + isSecure);
                    // WPTException type 699 is logged only at debug level; both this and any other
                    // WPTException go back to accepting, so a bad handshake never stops the
                    // server.
                    if (e.getType() == 699) {
                        Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                        continue;
                    }

                    Log.warning(TAG, "Incoming connection failed: ", e);
                    continue;                        //Loop back up to accept next incoming connection
                } catch(TTransportException ex) {
                    Log.metric(metricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", ex.getType(), channel), Metrics.COUNTER, 1d);
                    Log.info(TAG,
                            "Incoming connection failed during accept :"
                                    + ex.getType(), ex);
                    // Only TTransportException type 6 is rethrown, which ends serve() through the
                    // outer catch; every other type is counted and the loop accepts again.
                    if (ex.getType() == 6) {
                        Log.info(TAG,
                                "Server Socket exception. Exiting accept()");
                        throw ex;
                    }
                    continue; // Loop back up to accept next incoming
                              // connection
                }

                // stop() may have been called while accept() was blocked; the client just returned
                // is closed rather than served.
                if (stopped_.get()) {
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                    // Returning here still runs the finally block that records metrics, but skips
                    // the executor shutdown at the end of serve().
                    return;
                }
                
                // The same name is rebuilt inside TransportConnection.run(), so the timer started
                // here is the one the worker stops on success or removes on failure.
                String metric = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                try {
                	Log.metric(metricEventHolder, metric, Metrics.START_TIMER, 0d);
                	Log.metric(metricEventHolder, generateMetricName(client, "ROUTER_ACCEPT_"), Metrics.COUNTER, 1d);
                        
                    // Hand the connection over to a separate worker thread.
                    TransportConnection transportConnection = new TransportConnection(client);
                    transportConnection.setMetricEventHolder(metricEventHolder);   
                    String workName = TAG + generateTransportConnectionThreadName(client);
                    // The connection is processed on a worker thread named after the tag and
                    // connection id, e.g. "...: WIFI: _ConnId=<id>", so the accept loop can return
                    // to accept() at once.
                    ThreadUtils.runInWorker(workName, transportConnection);
                } catch (RejectedExecutionException ree) {
                    // When no worker can take the connection, its setup timer is dropped and the
                    // holder recorded, the client is given a 504 response code if it supports one,
                    // and it is closed; the loop then keeps accepting.
                    Log.metric(metricEventHolder, metric, Metrics.REMOVE_TIMER, 0d);
                    Log.metric(metricEventHolder, null, Metrics.RECORD, 0d);
                    Log.error(TAG, "Execution Rejected, this should not be possible if shutdowns are called correctly", ree);
                    if (client instanceof TWhisperLinkTransport) {
                        ((TWhisperLinkTransport)client).setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT);  // no thread available to process the request
                    }
                    if (client != null && client.isOpen()) {
                        client.close();
                    }
                }
            }
        } catch (Exception e) {
        	Log.warning(TAG, "Exception while Serving...", e);
            // Every exception leaving the loop is logged and rethrown unchanged, so the executor
            // shutdown below happens only on a normal exit from the loop.
            throw e;
        } finally {
            try {
            	// Recording is guarded so that a metrics failure cannot hide the exception that
            	// ended serve().
            	Log.metric(metricEventHolder, null, Metrics.RECORD, 0d);
            } catch (Exception ex) {
            	Log.error(TAG, "Metrics bug", ex);
            }
        }
        
        // shutdown the transport bridge pool only if we created it
        // if the exit from the loop above was in a normal exit condition (this is not an exception)
        if (shutdownExecutor){
        	transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        }
    }

    /**
     * Interrupts the server transport, thus terminating the serving thread.
     * 
     */
    private void stopServerTransport() {
        if (serverTransport_ != null) {
            Log.debug(TAG, "Server socket stopping :" + channel + ": is secure? :" + isSecure);
            // Interrupting the transport unblocks accept(), which is how a serving thread blocked
            // in accept() learns about stop().
            serverTransport_.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + channel + ": is secure? :" + isSecure);
        }
    }
    
    /**
     * Interrupts the server transport, thus terminating the serving thread.
     * This function can be called multiple times. Use start() to allow the
     * router to accept connections again.
     */
    public void stop() {
        // compareAndSet makes repeated stop() calls harmless: only the call that flips the flag
        // from false to true interrupts the transport.
        if (stopped_.compareAndSet(false, true)) {
            Log.debug(TAG, "stop(), secure=" + isSecure);
            stopServerTransport();
        } else {
            Log.debug(TAG, "stop(), server socket already closed, secure=" + isSecure);
        } 
    }

    /**
     * Clears the stopped state so that incoming connections can be accepted again.
     */
    public void start() {
        // Only clears the flag; serve() must be called again, and since the transport was
        // interrupted a caller may need to set a fresh one first.
        stopped_.compareAndSet(true, false);
    }
    

    public boolean hasTWhisperLinkTransport() {
    	// True only when the server transport is a TWhisperLinkServerTransport.
    	return serverTransport_ instanceof TWhisperLinkServerTransport;
    }

    /**
     * Creates a String containing sufficient details to identify this TTransport in a metric.
     * 
     * @param transport Transport to base metric name on.
     * @return A String containing details identifying the TTransport, or {@code null} if {@code transport} is {@code null}.
     */
    private static String generateMetricName(TTransport transport, 
            String metricName) {
        // For a transport that is not a TWhisperLinkTransport, the metric name is just its class
        // simple name and the metricName prefix is not used. For a TWhisperLinkTransport it is
        // prefix, package name taken from the service id, underscore, channel.
        if (transport == null)
            return null;
        
        if (!(transport instanceof TWhisperLinkTransport))
            return transport.getClass().getSimpleName();
        
        TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)transport;
        String channel = wlTransport.getChannel();
        return String.format("%s%s_%s", metricName, WhisperLinkUtil.extractPackageName(wlTransport.getServiceId()), 
                channel);
    }    
    
    /**
     * Generates a thread name suffix identifying the client connection. If the transport is a
     * TWhisperLinkTransport, its connection identifier is used, otherwise "?".
     */
    private static String generateTransportConnectionThreadName(final TTransport client) {
        StringBuilder clientNameBuilder = new StringBuilder();
        String separator = "_ConnId=";

        if (client instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wlTransport = (TWhisperLinkTransport)client;
            // Uses the transport's connection identifier so the threads serving one connection can
            // be matched in logs; other transports get "?".
            clientNameBuilder.append(separator).append(wlTransport.getConnectionIdentifier());
        }
        else {
            clientNameBuilder.append(separator).append("?");
        }
        return clientNameBuilder.toString();
    }
    
    /**
     * Copies bytes one way from in_ to out_ until the input ends or fails, then closes both
     * transports. Two of these run per connection, one for each direction, sharing the same pair
     * of transports.
     */
    private static class TransportBridge implements Runnable {
        private static final String TAG = "TThreadPoolServiceRouter.TransportBridge";
        private final TTransport in_, out_;
        private final String ident_;
        private final String metricName;
        private final MetricEventHolder MetricEventHolder;
        
        public TransportBridge(TTransport in, TTransport out, String ident) {
            in_ = in;
            out_ = out;
            ident_ = ident;
            // The name is taken from the input side, so the two bridges of one connection usually
            // report under different service/channel names.
            metricName = generateMetricName(in_, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            MetricEventHolder = Log.createMetricEventHolder();
        }
        
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in=" + in_ + ", out_=" + out_);

            // Nothing is copied or closed when either end is missing.
            if (in_ == null || out_ == null)
                return;

            try {
                int buffer_size = 4096;
                byte[] buf = new byte[buffer_size];

                int bytesRead = -1;
                // A read of 0 or fewer bytes ends the loop normally; each chunk is at most 4096
                // bytes and is flushed at once so request and response framing is not held back.
                while ((bytesRead = in_.read(buf, 0, buffer_size)) > 0) {
                    // The timer covers only the write and flush of one chunk, not the blocking
                    // read that precedes it.
                    Log.metric(MetricEventHolder, 
                            metricName, 
                            Metrics.START_TIMER, 
                            0d);
                    
                    
                    out_.write(buf, 0, bytesRead);
                    out_.flush();
                    
                    Log.metric(MetricEventHolder, 
                            metricName, 
                            Metrics.STOP_TIMER, 
                            0d);
                }
            } catch (TTransportException ttx) {
                // Closed connections are expected, so they are logged at debug level.
                Log.metric(MetricEventHolder, 
                        metricName, 
                        Metrics.REMOVE_TIMER, 
                        0d);
                
                // END_OF_FILE and NOT_OPEN mean a peer or the opposite bridge closed the
                // connection, so only other transport errors are logged as errors.
                int errorCode = ttx.getType();
                if (errorCode == TTransportException.END_OF_FILE) {
                    Log.debug(TAG, ident_ + " closed connection. EOF Reached. Message : " + ttx.getMessage());
                } else if (errorCode == TTransportException.NOT_OPEN) {
                    Log.debug(TAG, ident_ + " closed connection. Socket Not Open. Message : " + ttx.getMessage());
                } else {
                    Log.error(TAG, "Transport error on " + ident_, ttx);
                }
            } catch (Exception e) {
                // A timer started for a chunk that failed to write is removed so it is not
                // recorded as a completed call.
                Log.metric(MetricEventHolder, 
                        metricName, 
                        Metrics.REMOVE_TIMER, 
                        0d);
                
                Log.error(TAG, "Error occurred during processing of message in "
                        + ident_ + " message:" + e.getMessage(), e);
            } finally {
                // Closing both ends also affects the opposite-direction bridge, which uses the
                // same two transports.
                out_.close();
                in_.close();
                Log.metric(MetricEventHolder, 
                        null, 
                        Metrics.RECORD, 
                        0d);
            }
        }
    }
    
    /**
     * Handles one accepted client on a worker thread: validates the target, resolves a route,
     * starts the bridges and sets a response code on any failure. Inner (non-static) so it can use
     * the registrar, channel, isSecure and transportBridgePool of the router.
     */
    class TransportConnection implements Runnable {
        
        /**
         * Set by serve() before the task is started; it is the holder shared with the accept loop,
         * so run() ends with a RECORD on it.
         */
        private MetricEventHolder MetricEventHolder = null;
        private final TTransport client;
        
        @SuppressWarnings("unused")
        public TransportConnection(TTransport client) {
            this.client = client;
        }
        
        public void setMetricEventHolder(MetricEventHolder MetricEventHolder) {
            this.MetricEventHolder = MetricEventHolder;
        }

        @Override
        public void run() {
            // Same name as the timer started in serve(), so STOP_TIMER and REMOVE_TIMER below act
            // on that timer.
            String metric = generateMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
            TTransport serviceTransport = null;
            try {
                // Routing needs the WhisperLink headers (service id, device, connection id); any
                // other transport is rejected and closed in the catch below.
                if (!(client instanceof TWhisperLinkTransport))
                    throw new TTransportException("Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                TWhisperLinkTransport clientTransport = (TWhisperLinkTransport) client;

                // Save this information about the Service side of the connection here
                registrar.deviceFoundFromConnection(clientTransport.getDeviceFromHeader(),
                                               clientTransport.getServicesHash());
                
                // The service id from the connection headers selects both the description and the
                // internal route.
                String sid = clientTransport.getServiceId();
                Log.info(TAG, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s", sid, clientTransport.getUUID(), clientTransport.getConnectionIdentifier(), clientTransport.getChannel()));

                boolean executedConnection = false;
                
                // Counts down once per pass; with the value 2, a service can be tried at most
                // twice.
                int attempts = MAX_SERVICE_START_ATTEMPTS;
                
                TTransport associatedTransport = null;
                
                // Throws before any service is started if the target is unknown or the connection
                // does not meet its access rules, so such clients never cause a launch.
                Description description = validateServiceOrCallbackDescription(sid, clientTransport);
                
                // Set after a callback's first pass, so callbacks are never retried: a missing
                // callback cannot be started again.
                boolean attemptMade = false;
                // The same description is used on each pass; only executeConnection/checkAndWrite
                // failures can lead to another pass, since exceptions from handleService or
                // handleCallback go straight to the outer catch.
                while (!executedConnection && attempts > 0 && !attemptMade) { // try to run original service, maximum 2 tries
                    
                    --attempts;
                    int flags = description.getFlags();
                    
                    if (WhisperLinkUtil.isCallback(description)) {
                        serviceTransport = handleCallback(clientTransport, sid, flags);
                        attemptMade = true;
                    } else {
                        // Starts the service if needed and opens a route to it; a second route is
                        // fetched only when the client says another stream will share this
                        // connection.
                        serviceTransport = handleService(clientTransport, sid, flags);
                        // only if there is already an associated transport, get one here to be used
                        if (clientTransport.hasAssociatedTransport())
                            associatedTransport = registrar.getInternalRoute(sid, flags);
                    }

                    try {
                        executeConnection(clientTransport, serviceTransport, associatedTransport);
                        // Runs only after the bridges are submitted, so whatever the client
                        // transport writes here comes after the headers sent in executeConnection.
                        clientTransport.checkAndWrite();
                        executedConnection = true;
                        Log.metric(MetricEventHolder, metric, Metrics.STOP_TIMER, 0d);
                    } catch (WPTException wpte) {
                    	Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wpte.getType(), channel), Metrics.COUNTER, 1d);
                    	Log.metric(MetricEventHolder, metric, Metrics.REMOVE_TIMER, 0d);
                    	// 1002 maps to 503 and any other WPTException type to 500; for example the
                    	// 1001 thrown by executeConnection when the pool is full gives 500.
                    	if (wpte.getType() != 1002)
                    	    clientTransport.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR); // error setting up the pipe
                    	else
                    	    clientTransport.setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE); // error setting up the pipe
                        throw wpte;
                    } catch (TTransportException tte) {
                    	Log.metric(MetricEventHolder, metric, Metrics.REMOVE_TIMER, 0d);

                        // Only NOT_OPEN on the route is taken to mean the target is gone; other
                        // transport errors give 500 and end the attempt.
                        if (tte.getType() != TTransportException.NOT_OPEN) {
                        	Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", tte.getType(), channel), Metrics.COUNTER, 1d);
                            clientTransport.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                            throw tte;
                        }
                        
                        // Deregistering lets the next pass's startAndWait() launch the service
                        // afresh; a callback is dropped, and the loop ends because attemptMade is
                        // already true.
                        Log.info(TAG, "Unable to connect to service, deregistering: " + description);
                        if (WhisperLinkUtil.isCallback(description)) {
                        	Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT", channel), Metrics.COUNTER, 1d);
                            registrar.deregisterCallback(description.getSid());  
                        } else {
                        	Log.metric(MetricEventHolder, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT", channel), Metrics.COUNTER, 1d);
                            registrar.deregisterService(description);
                        }
                        continue;   // retry the service by starting the service again
                    }
                }
                                
                // Trace: a service failing twice with NOT_OPEN passes with attempts 1 then 0 and
                // fails here; a callback failing once has attemptMade true and fails here after
                // one pass.
                if (!executedConnection && (attempts == 0 || attemptMade)){
                    
                    clientTransport.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    throw new TTransportException("Can't connect to the service after retry, sid=" + sid);
                }
            } catch (Exception e) {
                // Any failure, including the validation errors that set their own response codes,
                // closes the service route if one was opened and then the client.
                Log.info(TAG, "Connection received but execution failed", e);
                
                if (serviceTransport != null)
                    serviceTransport.close();
                if (client != null)
                    client.close();
            } finally {
                // Records the metric holder for this connection whether it succeeded or failed.
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0d);
            }
        }

        /**
         * Blocks for up to LAUNCHER_WAIT_TIME while the registrar starts the service, then asks
         * for a route with the description's flags; a null route gives 404 and a
         * TTransportException that ends the connection without a retry.
         */
        private TTransport handleService(TWhisperLinkTransport clientTransport, String sid, int flags) throws TTransportException, InterruptedException {
            // Start the service and wait for it.
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);
            
            // Obtain the route to the service.
            TTransport serviceTransport = registrar.getInternalRoute(sid, flags);
            if (serviceTransport == null) {
                    Log.warning(TAG, "Service is null: " + sid);
                    clientTransport.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND); // no running service
                throw new TTransportException("No running service found for connection, sid=" + sid);
            }
            return serviceTransport;
        }

        /**
         * Callbacks are not started on demand: a missing route means the callback is gone, so it
         * is deregistered at once and the client gets 404.
         */
        private TTransport handleCallback(TWhisperLinkTransport clientTransport, String callbackId, int flags) throws TTransportException {
            TTransport callbackService = registrar.getInternalRoute(callbackId, flags);
            if (callbackService == null) {
                registrar.deregisterCallback(callbackId);
                clientTransport.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND); // no running service
                throw new TTransportException("No running callback found for connection, sid=" + callbackId);
            }
            return callbackService;
        }
        
        /**
         * Checks run in this order and the first failure sets its response code and throws:
         * unknown service id gives 404, unknown remote device when symmetric discovery is required
         * gives 505, local-only access gives 404, encryption mismatch gives 404, refused direct
         * connection gives 506.
         */
        private Description validateServiceOrCallbackDescription(String sid, TWhisperLinkTransport clientTransport) throws TException {
            Description description = registrar.getServiceDescription(sid);
            if (description == null) {
                clientTransport.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }

            final ServiceInfo info = new ServiceInfo(description);

            final String remoteUuid = clientTransport.getUUID();
            // With symmetric discovery required, the remote UUID from the connection header must
            // name a device already known to WhisperLinkUtil.
            boolean symmetricRequired = info.requireSymmetricDiscovery();
            Log.debug(TAG, "Service: " + info.getServiceId() + " requires symmetric discovery=" + symmetricRequired);
            if (symmetricRequired) {
                if (WhisperLinkUtil.getDevice(remoteUuid) == null) {
                    clientTransport.setResponseCode(HttpURLConnection.HTTP_VERSION); // incoming connection is from an unknown device
                    throw new TTransportException(
                            "Incoming connection is from unknown device="
                                    + remoteUuid);
                }
            }
            // Local services can't be executed from a remote device
            if (info.isLocalAccessLevel()) {
                clientTransport.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            //Check for Security Requirements
            if (info.requireExternalEncryption() != isSecure) {
                // The check is an equality, so a service that does not need external encryption is
                // also refused on a secure router, and one that needs it is refused on a plain
                // one.
                clientTransport.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
                throw new TTransportException("This service requires a secure connection.");
            }

            if (clientTransport.isDirectAppConnectionRequested()
                    && (!WhisperLinkUtil.serviceAllowsDirectConnection(description.flags))) {
                clientTransport.setResponseCode(506); // Service does not allow direct application connection
                throw new TTransportException("Service does not allow direct application connection");
            }
            
            return description;
        }
        
        /**
         * Opens the route to the service and starts the bridges that join it to the client; if
         * this throws, the caller treats the connection as failed.
         */
        private void executeConnection(TWhisperLinkTransport clientTransport, TTransport serviceTransport, TTransport associatedTransport) throws TException{

            boolean whisplinkTransport = serviceTransport instanceof TWhisperLinkTransport;
            // For a WhisperLink service route, the client's connection headers are handed over
            // before open(), and the service's response headers are written back to the client
            // only after open() succeeds.
            if (whisplinkTransport)
                ((TWhisperLinkTransport)serviceTransport).writeConnectionHeaders(clientTransport);
            serviceTransport.open();            
            if (whisplinkTransport)
                clientTransport.writeResponseHeaders((TWhisperLinkTransport) serviceTransport);
        
            // Bridges are submitted client-to-service first, then service-to-client, then the
            // optional associated stream; each runs until its input ends.
            try {
                // Start reading from client and pass its output to service.
                transportBridgePool.execute("Ext-Svc:" + clientTransport.getConnectionIdentifier(), 
                        new TransportBridge(clientTransport, serviceTransport, "External->Service Connection Id: " + clientTransport.getConnectionIdentifier()));

                // Start reading from service and write its output to client.
            transportBridgePool.execute("Svc-Ext:" + clientTransport.getConnectionIdentifier(),
                        new TransportBridge(serviceTransport, clientTransport, "Service->External Connection Id: " + clientTransport.getConnectionIdentifier()));
                
                // The associated route is opened and bridged only when both the caller fetched one
                // and the client still reports an associated transport; only the client-to-service
                // direction is bridged for it.
                if (associatedTransport != null && clientTransport.hasAssociatedTransport()) {
                    // another transport request is coming on the currently running connection
                    associatedTransport.open();
                    transportBridgePool.execute("Assoc-Svc:" + clientTransport.getConnectionIdentifier(),
                            new TransportBridge(clientTransport.getAssociatedTransport(), associatedTransport, "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException ree) {
                Log.error(TAG, "Transport bridge thread pool full. Connection Id: " + clientTransport.getConnectionIdentifier() + " Cannot execute connection :"
                        + ree.getMessage());
                // Pool rejection becomes WPTException 1001, which run() counts and answers with
                // 500.
                throw new WPTException(1001);
            }
        }
    }

}
