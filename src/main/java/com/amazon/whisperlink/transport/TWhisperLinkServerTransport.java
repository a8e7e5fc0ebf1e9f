package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server side of the WhisperLink connection layer: each accepted connection becomes a
 * TWhisperLinkTransport that has read its connection headers.
 */
public class TWhisperLinkServerTransport extends TLayeredServerTransport {
    private final String channel;

    public TWhisperLinkServerTransport(TServerTransport underlying, String channel) {
        super(underlying);
        this.channel = channel;
    }

    /**
     * For internal channels; the connection layer is the same.
     */
    public TWhisperLinkServerTransport(TServerTransport underlying, String channel, boolean internal, boolean authenticate) {
        this(underlying, channel);
    }

    protected TTransport acceptImpl() throws TTransportException {
        return TWhisperLinkTransport.accepted(underlying.accept(), channel);
    }
}
