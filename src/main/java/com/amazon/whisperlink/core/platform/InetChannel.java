package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Collections;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The external channel: TCP on this device's inet address. The first server transport takes the
 * configured port (the router's, which the device's route names); others take free ports.
 * Connection strings are inet://host:port.
 */
class InetChannel implements TExternalCommunicationChannelFactory, Comparable<TCommunicationChannelFactory> {
    private final String address;
    private final int port;
    /**
     * The transport that holds the configured port; guarded by this object's lock.
     */
    private TcpServerTransport primary;

    InetChannel(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String getCommunicationChannelId() {
        return TTransportManager.EXTERNAL_TRANSPORT_SOCKET;
    }

    public boolean isDiscoverable() {
        return true;
    }

    public boolean isChannelReady() {
        return true;
    }

    public TransportFeatures getTransportFeatures() {
        return new TransportFeatures(Collections.<String>emptySet());
    }

    Route getLocalRoute() {
        Route route = new Route();
        route.ipv4 = address;
        route.setUnsecurePort(port);
        return route;
    }

    public synchronized TServerTransport getServerTransport() throws TTransportException {
        // The configured port is free again once the primary's server socket is gone, which
        // Thrift's TServerSocket reports as null after close.
        boolean takePrimary = primary == null || primary.getServerSocket() == null;
        // Port 0 lets the system choose a free port. The method is synchronized so that two
        // callers cannot both claim the configured port.
        TcpServerTransport transport = new TcpServerTransport(new InetSocketAddress(address, takePrimary ? port : 0));
        if (takePrimary) {
            primary = transport;
        }
        return transport;
    }

    public TServerTransport getSecureServerTransport() throws TTransportException {
        throw new TTransportException("Secure transports are not supported");
    }

    /**
     * A transport to the route of the options; without a route, to this device's router.
     */
    public TTransport getTransport(TransportOptions options) {
        // Without conn info the socket targets getLocalRoute, which is the configured address and
        // port.
        Route route = options.getConnInfo() == null ? getLocalRoute() : options.getConnInfo();
        return new TSocket(route.ipv4, route.getUnsecurePort(), options.getReadTimeout(), options.getConnectTimeout());
    }

    public TTransport getSecureTransport(TransportOptions options) throws TTransportException {
        throw new TTransportException("Secure transports are not supported");
    }

    public void updateTransport(TTransport transport, TransportOptions options) {
        // Only a TSocket's read timeout is updated; other transports are left as they are.
        if (transport instanceof TSocket) {
            ((TSocket) transport).setSocketTimeout(options.getReadTimeout());
        }
    }

    public String getServerTransportConnInfo(TServerTransport serverTransport, boolean secure) throws TTransportException {
        if (secure || !(serverTransport instanceof TcpServerTransport)) {
            throw new TTransportException("Not a server transport of this channel");
        }
        return toConnectionString(address, ((TcpServerTransport) serverTransport).getPort());
    }

    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        if (!(transport instanceof TSocket) || !transport.isOpen()) {
            throw new TTransportException("Not an open transport of this channel");
        }
        Socket socket = ((TSocket) transport).getSocket();
        // Reports the local end of the connection, not the peer's.
        return toConnectionString(socket.getLocalAddress().getHostAddress(), socket.getLocalPort());
    }

    public String getConnectionMetadata(Route route) {
        return toConnectionString(route.ipv4, route.getUnsecurePort());
    }

    public Route parseRoute(String connectionString) throws TTransportException {
        try {
            URI uri = new URI(connectionString);
            if (!getCommunicationChannelId().equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0) {
                throw new TTransportException("Not an inet connection string: " + connectionString);
            }
            Route route = new Route();
            route.ipv4 = uri.getHost();
            route.setUnsecurePort(uri.getPort());
            return route;
        } catch (java.net.URISyntaxException | NullPointerException e) {
            throw new TTransportException("Not an inet connection string: " + connectionString, e);
        }
    }

    private String toConnectionString(String host, int port) {
        return getCommunicationChannelId() + "://" + host + ":" + port;
    }

    /**
     * Orders channels by id only.
     */
    public int compareTo(TCommunicationChannelFactory other) {
        return getCommunicationChannelId().compareTo(other.getCommunicationChannelId());
    }
}
