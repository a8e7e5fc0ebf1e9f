package com.amazon.whisperlink.transport;

/**
 * A communication channel of the platform. Implementations are Comparable: the transport manager
 * keeps them in sorted sets and tries them in that order.
 */
public interface TCommunicationChannelFactory {

    String getCommunicationChannelId();

    /**
     * Whether services may be hosted and found on this channel.
     */
    boolean isDiscoverable();
}
