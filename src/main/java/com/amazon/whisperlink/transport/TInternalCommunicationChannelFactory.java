package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel between apps and services of this device, addressed by service id.
 */
public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    /**
     * A server transport for the service; port 0 lets the channel choose.
     */
    TServerTransport getServerTransport(String sid, int port) throws TTransportException;

    TServerTransport getSecureServerTransport(String sid, int port) throws TTransportException;

    /**
     * A transport to the service, not yet open, or null when the service is not on this channel.
     */
    TTransport getTransport(String sid, int timeout) throws TTransportException;

    TTransport getSecureTransport(String sid, int timeout) throws TTransportException;
}
