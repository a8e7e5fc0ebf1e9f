package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel between devices, addressed by Route. A connection string is a URI whose scheme is the
 * channel id.
 */
public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    TServerTransport getServerTransport() throws TTransportException;

    TServerTransport getSecureServerTransport() throws TTransportException;

    /**
     * A transport to the route of the options, not yet open.
     */
    TTransport getTransport(TransportOptions options) throws TTransportException;

    TTransport getSecureTransport(TransportOptions options) throws TTransportException;

    void updateTransport(TTransport transport, TransportOptions options);

    /**
     * The connection string of a server transport of this channel.
     */
    String getServerTransportConnInfo(TServerTransport serverTransport, boolean secure) throws TTransportException;

    /**
     * The connection string of the local end of an open transport of this channel.
     */
    String getLocalTransportConnInfo(TTransport transport) throws TTransportException;

    /**
     * The connection string of a route.
     */
    String getConnectionMetadata(Route route) throws TTransportException;

    Route parseRoute(String connectionString) throws TTransportException;

    boolean isChannelReady();

    TransportFeatures getTransportFeatures();
}
