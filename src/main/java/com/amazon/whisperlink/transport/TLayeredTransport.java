/*
 * Base of transports stacked on another: every TTransport call is forwarded unchanged to the
 * delegate, so a subclass overrides only what its layer changes, as TWhisperLinkTransport
 * overrides open, write and close to exchange headers while TBridgeTransport only adds a
 * destination.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport on top of another one, to which it hands its calls.
 */
public abstract class TLayeredTransport extends TTransport {
    protected final TTransport delegate;

    protected TLayeredTransport(TTransport delegate) {
        this.delegate = delegate;
    }

    public TTransport getDelegate() {
        return delegate;
    }

    /**
     * Open state is the delegate's; this layer keeps none of its own.
     */
    public boolean isOpen() {
        return delegate.isOpen();
    }

    public void open() throws TTransportException {
        delegate.open();
    }

    public void close() {
        delegate.close();
    }

    public int read(byte[] buf, int off, int len) throws TTransportException {
        return delegate.read(buf, off, len);
    }

    public void write(byte[] buf, int off, int len) throws TTransportException {
        delegate.write(buf, off, len);
    }

    public void flush() throws TTransportException {
        delegate.flush();
    }
}
