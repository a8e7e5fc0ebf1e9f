/*
 * Declares how a platform would secure WhisperLink connections: one method wraps a server
 * transport for a channel, one wraps a client transport before it opens, and one revokes tokens by
 * uuid.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Platform feature that encrypts WhisperLink transports. The platform of this machine does not
 * offer it.
 */
public interface SecureTransportFeature {

    /**
     * The internal and authenticate flags match those of TWhisperLinkServerTransport's
     * four-argument constructor.
     */
    TServerTransport getSecureWhisperLinkServerTransport(TServerTransport delegate, Object unused, String channel,
            boolean internal, boolean authenticate) throws TTransportException;

    /**
     * Takes the same parameters, in the same order, as TWhisperLinkTransport's client-side
     * constructor.
     */
    TTransport getSecureWhisperLinkTransport(TTransport delegate, String associatedId, Description service,
            Device source, Device destination, String channel, String connectionKey, String sourceServicesHash,
            int connectionInfoVersion, String sourceConnectionMetadata, String accountHint, String deviceType)
            throws TTransportException;

    void revokeAuthTokensFor(String uuid) throws TTransportException;
}
