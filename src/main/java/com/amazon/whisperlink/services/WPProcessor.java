package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import org.apache.thrift.TProcessor;

/**
 * Something a WPServer hosts: a service or a callback.
 */
public interface WPProcessor {

    /**
     * Whether the processor is served on a channel; DEFAULT serves it on the default channel only.
     */
    enum TransportPermission {
        ALLOW, DENY, DEFAULT
    }

    TransportPermission allowTransport(TInternalCommunicationChannelFactory channel);

    /**
     * A processor for one accepted connection.
     */
    TProcessor createProcessor();

    /**
     * The port of the processor's internal server transports; 0 lets the channel choose.
     */
    int getConnectionTimeout();

    Description getDescription();

    /**
     * The object in-process clients call on the "memory" channel: the service's Iface.
     */
    Object getProcessorImpl();

    void initialize();

    void onServerStart();

    void onServerStop();
}
