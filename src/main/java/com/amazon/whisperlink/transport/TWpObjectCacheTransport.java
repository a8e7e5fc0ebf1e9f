/*
 * Keeps a process-wide map from service id to processor implementation: a server publishes with
 * setProcImpl, TWpObjectCacheServerTransport.close removes the entry, and callers fetch it with
 * getProcessor. A transport object only names a service; it counts as open while an entry for that
 * id exists, and every byte read or write fails.
 */
package com.amazon.whisperlink.transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Transport of the in-process "memory" channel: it carries no bytes; the client is the service's
 * processor implementation itself, published under its service id.
 */
public class TWpObjectCacheTransport extends TTransport {
    /**
     * A ConcurrentHashMap rejects null keys and values, so setProcImpl with a null sid or impl, or
     * a lookup with a null sid, throws NullPointerException.
     */
    private static final Map<String, Object> PROCESSORS = new ConcurrentHashMap<String, Object>();
    private final String sid;

    public TWpObjectCacheTransport(String sid) {
        this.sid = sid;
    }

    public static void setProcImpl(String sid, Object impl) {
        // A second call for the same sid replaces the earlier implementation.
        PROCESSORS.put(sid, impl);
    }

    public static void removeProcImpl(String sid) {
        PROCESSORS.remove(sid);
    }

    /**
     * The implementation published for the service, or null.
     */
    public static Object getProcessor(String sid) {
        return PROCESSORS.get(sid);
    }

    public String getService() {
        return sid;
    }

    public boolean isOpen() {
        return PROCESSORS.containsKey(sid);
    }

    public void open() throws TTransportException {
        if (!isOpen()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No processor in memory for " + sid);
        }
    }

    /**
     * Closing leaves the published implementation in place; only removeProcImpl takes it out.
     */
    public void close() {
    }

    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "No bytes are read in memory");
    }

    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "No bytes are written in memory");
    }
}
