package com.amazon.whisperlink.thrift.impl;

/**
 * How an app serializes the endpoints of its connections; a ConnectionV2 only keeps the one it is
 * given and hands it back.
 */
public interface EndpointSerializer {
}
