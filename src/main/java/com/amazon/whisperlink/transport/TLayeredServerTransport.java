/*
 * Base of server transports stacked on another: listen, close and interrupt go straight to the
 * underlying transport, and subclasses supply only acceptImpl, as TWhisperLinkServerTransport
 * wraps each accepted connection and TBridgeServerTransport passes it on.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A server transport on top of another one, which listens and accepts for it.
 */
public abstract class TLayeredServerTransport extends TServerTransport {
    protected final TServerTransport underlying;

    protected TLayeredServerTransport(TServerTransport underlying) {
        this.underlying = underlying;
    }

    public TServerTransport getUnderlying() {
        return underlying;
    }

    public void listen() throws TTransportException {
        underlying.listen();
    }

    public void close() {
        underlying.close();
    }

    public void interrupt() {
        underlying.interrupt();
    }
}
