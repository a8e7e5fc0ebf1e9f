/*
 * Serves the in-process internal channel: server and client transports are both object cache
 * transports keyed only by the service id.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * The in-process internal channel: the object cache, where a client is the service's processor
 * implementation itself.
 */
class MemoryChannel implements TInternalCommunicationChannelFactory, Comparable<TCommunicationChannelFactory> {

    public String getCommunicationChannelId() {
        return TTransportManager.INTERNAL_TRANSPORT_MEMORY;
    }

    public boolean isDiscoverable() {
        return true;
    }

    public TServerTransport getServerTransport(String sid, int port) {
        // port is ignored; the sid alone names the cache entry.
        return new TWpObjectCacheServerTransport(sid);
    }

    public TServerTransport getSecureServerTransport(String sid, int port) {
        // Secure and plain transports are the same here, so the secure variants delegate.
        return getServerTransport(sid, port);
    }

    public TTransport getTransport(String sid, int timeout) {
        // timeout is not passed on.
        return new TWpObjectCacheTransport(sid);
    }

    public TTransport getSecureTransport(String sid, int timeout) {
        return getTransport(sid, timeout);
    }

    public int compareTo(TCommunicationChannelFactory other) {
        // Orders channels by id only.
        return getCommunicationChannelId().compareTo(other.getCommunicationChannelId());
    }
}
