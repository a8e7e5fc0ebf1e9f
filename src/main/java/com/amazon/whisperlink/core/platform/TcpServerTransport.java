package com.amazon.whisperlink.core.platform;

import java.net.InetSocketAddress;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * TCP server transport of this platform's channels. Once interrupted or closed, accept fails with
 * TTransportException type 6, which ends the accept loops.
 */
class TcpServerTransport extends TServerSocket {
    static final int SERVER_SOCKET_CLOSED = 6;
    private volatile boolean closed;

    TcpServerTransport(InetSocketAddress address) throws TTransportException {
        super(address);
    }

    int getPort() {
        return getServerSocket().getLocalPort();
    }

    protected TSocket acceptImpl() throws TTransportException {
        try {
            return super.acceptImpl();
        } catch (TTransportException e) {
            if (closed) {
                throw new TTransportException(SERVER_SOCKET_CLOSED, "Server socket closed", e);
            }
            throw e;
        }
    }

    public void close() {
        closed = true;
        super.close();
    }
}
