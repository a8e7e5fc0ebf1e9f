package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport of the in-process "memory" channel. Nothing connects to it: the server publishes
 * its processor implementation with TWpObjectCacheTransport.setProcImpl instead.
 */
public class TWpObjectCacheServerTransport extends TServerTransport {
    private final String sid;

    public TWpObjectCacheServerTransport(String sid) {
        this.sid = sid;
    }

    public void listen() {
    }

    public void close() {
        TWpObjectCacheTransport.removeProcImpl(sid);
    }

    protected TTransport acceptImpl() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "No connection is accepted in memory: " + sid);
    }
}
