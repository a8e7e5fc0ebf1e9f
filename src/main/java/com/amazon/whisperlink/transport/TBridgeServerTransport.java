package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport of a bridge service; it accepts what the underlying transport accepts.
 */
public class TBridgeServerTransport extends TLayeredServerTransport {

    public TBridgeServerTransport(TServerTransport underlying) {
        super(underlying);
    }

    protected TTransport acceptImpl() throws TTransportException {
        return underlying.accept();
    }
}
