/*
 * Holds the route and two timeouts an external channel factory reads in getTransport; the Builder
 * writes straight into one instance and build() returns that same instance, so later Builder calls
 * still change it.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

/**
 * Where and how an external transport connects, made with its Builder.
 */
public class TransportOptions {
    private Route connInfo;
    /**
     * Stays 0 when the Builder never sets it; this class fixes no unit.
     */
    private int connectTimeout;
    private int readTimeout;

    public static class Builder {
        private final TransportOptions options = new TransportOptions();

        public Builder connInfo(Route route) {
            options.connInfo = route;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            options.connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            options.readTimeout = timeout;
            return this;
        }

        public TransportOptions build() {
            return options;
        }
    }

    public Route getConnInfo() {
        return connInfo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
