package com.amazon.whisperlink.transport;

/**
 * A transport that can authenticate its peer.
 */
public interface AuthenticationFeature {

    boolean isAuthenticationSupported();
}
