/*
 * Maps each DeviceCallback to an Entry that holds its client factory, the interface it was
 * registered for, and a connection opened lazily. addCallbackConnection accepts only the
 * interfaces given to the constructor. invokeCachedCallbackForDevice connects on first use, hands
 * the client to the caller's handler, and reuses the client on later calls; any failure closes the
 * connection so the next invocation reconnects. Work on one entry is serialized by locking on the
 * entry.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;

/**
 * The callbacks listening through one of the given callback interfaces, each with a connection
 * kept open between invocations. A connection that fails is dropped and made anew next time.
 */
public class CallbackConnectionCache {
    private static final String TAG = "CallbackConnectionCache";
    private final List<Class<?>> interfaces;
    /**
     * A concurrent map, so removeDeviceCallbacksByApp and clear can remove entries while iterating
     * keySet.
     */
    private final Map<DeviceCallback, Entry> entries = new ConcurrentHashMap<DeviceCallback, Entry>();

    private static class Entry {
        final TServiceClientFactory<? extends TServiceClient> factory;
        final Class<?> callbackInterface;
        /**
         * Null until the first invocation and again after close; read and written only while
         * holding the entry's lock.
         */
        Connection<Object, ? extends TServiceClient> connection;

        Entry(TServiceClientFactory<? extends TServiceClient> factory, Class<?> callbackInterface) {
            this.factory = factory;
            this.callbackInterface = callbackInterface;
        }
    }

    public CallbackConnectionCache(Class<?>[] interfaces) {
        this.interfaces = Arrays.asList(interfaces);
    }

    public void addCallbackConnection(DeviceCallback callback, TServiceClientFactory<? extends TServiceClient> factory,
            Class<?> callbackInterface) {
        if (callback == null || callback.getCallbackService() == null) {
            throw new IllegalArgumentException("Callback or its service is null");
        }
        if (!interfaces.contains(callbackInterface)) {
            throw new IllegalArgumentException("Not a callback interface: " + callbackInterface);
        }
        // A callback that is already registered keeps its first factory and interface, and the new
        // ones are ignored.
        entries.putIfAbsent(callback, new Entry(factory, callbackInterface));
    }

    public void removeCallbackConnection(DeviceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback is null");
        }
        Entry entry = entries.remove(callback);
        if (entry != null) {
            // close takes the entry's lock, so it waits for an invocation already running on this
            // entry.
            close(entry);
        }
    }

    /**
     * Drops the callbacks whose service id names the application.
     */
    public void removeDeviceCallbacksByApp(String app) {
        for (DeviceCallback callback : entries.keySet()) {
            // This is a substring test: the app "foo" matches both "foo.svc" and "myfoo".
            if (callback.getCallbackService().getSid() != null && callback.getCallbackService().getSid().contains(app)) {
                removeCallbackConnection(callback);
            }
        }
    }

    public Set<DeviceCallback> getDeviceCallbacks(Class<?> callbackInterface) {
        Set<DeviceCallback> callbacks = new HashSet<DeviceCallback>();
        for (Map.Entry<DeviceCallback, Entry> entry : entries.entrySet()) {
            // Interfaces are compared by identity, so only the exact Class that was registered
            // matches.
            if (entry.getValue().callbackInterface == callbackInterface) {
                callbacks.add(entry.getKey());
            }
        }
        return callbacks;
    }

    /**
     * Calls the handler with a client of the callback, or with the failure to connect to it.
     */
    @SuppressWarnings("unchecked")
    public <N> void invokeCachedCallbackForDevice(DeviceCallback callback, Connection.ConnectCompleteHandler<N> handler) {
        Entry entry = entries.get(callback);
        if (entry == null) {
            // An unregistered callback is skipped, and the handler is not called at all.
            return;
        }
        synchronized (entry) {
            try {
                if (entry.connection == null) {
                    entry.connection = new Connection<Object, TServiceClient>(callback,
                            (TServiceClientFactory<TServiceClient>) entry.factory);
                    entry.connection.connect();
                }
                // A TException thrown by the handler itself, such as from the remote call, is
                // caught below just like a connect failure.
                handler.connectSuccess((N) entry.connection.getClient());
            } catch (WPTException e) {
                close(entry);
                invokeFailure(callback, handler, e.getType());
            } catch (TException e) {
                Log.warning(TAG, "Callback failed: " + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ": " + e.getMessage());
                close(entry);
            }
        }
    }

    /**
     * A failure inside connectFail is logged and not rethrown, so the caller of the invocation is
     * not affected.
     */
    private <N> void invokeFailure(DeviceCallback callback, Connection.ConnectCompleteHandler<N> handler, int type) {
        try {
            handler.connectFail(type);
        } catch (TException e) {
            Log.warning(TAG, "Callback failure handler failed: " + WhisperLinkUtil.getFormattedDeviceCallback(callback));
        }
    }

    private static void close(Entry entry) {
        // The lock is reentrant, which matters when close is called from
        // invokeCachedCallbackForDevice while that method already holds it.
        synchronized (entry) {
            if (entry.connection != null) {
                entry.connection.close();
                entry.connection = null;
            }
        }
    }

    public void clear() {
        for (DeviceCallback callback : entries.keySet()) {
            removeCallbackConnection(callback);
        }
    }
}
