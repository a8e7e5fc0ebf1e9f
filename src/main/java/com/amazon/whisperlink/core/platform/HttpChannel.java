/*
 * Serves the loopback TCP internal channel. getServerTransport binds a loopback server socket for
 * a service id and records its port in ports, getTransport looks that port up to open a client
 * socket, and the transport's close removes the entry again.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The default internal channel: loopback TCP. A service's server transport binds a loopback port,
 * recorded here under its service id while it is open; a transport to the service connects to it.
 */
class HttpChannel implements TInternalCommunicationChannelFactory, Comparable<TCommunicationChannelFactory> {
    /**
     * Maps each service id to its bound port; a later server transport for the same sid overwrites
     * the entry.
     */
    private final Map<String, Integer> ports = new ConcurrentHashMap<String, Integer>();

    public String getCommunicationChannelId() {
        return TTransportManager.INTERNAL_TRANSPORT_HTTP;
    }

    public boolean isDiscoverable() {
        return true;
    }

    public TServerTransport getServerTransport(final String sid, int port) throws TTransportException {
        TcpServerTransport transport = new TcpServerTransport(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
            public void close() {
                // The two-argument remove drops the entry only if it still holds this transport's
                // port, so closing an older transport keeps a newer one's port. With no server
                // socket, -1 matches nothing.
                ports.remove(sid, getServerSocket() == null ? -1 : getPort());
                super.close();
            }
        };
        // Records the port actually bound, which differs from port when port is 0 and the system
        // picks a free one.
        ports.put(sid, transport.getPort());
        return transport;
    }

    public TServerTransport getSecureServerTransport(String sid, int port) throws TTransportException {
        throw new TTransportException("Secure transports are not supported");
    }

    /**
     * Null when no server transport of the service is open.
     */
    public TTransport getTransport(String sid, int timeout) {
        Integer port = ports.get(sid);
        // A read timeout of 0 means reads never time out; only connecting is bounded by timeout.
        return port == null ? null : new TSocket(InetAddress.getLoopbackAddress().getHostAddress(), port, 0, timeout);
    }

    public TTransport getSecureTransport(String sid, int timeout) throws TTransportException {
        throw new TTransportException("Secure transports are not supported");
    }

    public int compareTo(TCommunicationChannelFactory other) {
        return getCommunicationChannelId().compareTo(other.getCommunicationChannelId());
    }
}
