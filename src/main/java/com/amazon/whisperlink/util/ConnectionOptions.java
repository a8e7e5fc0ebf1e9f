/*
 * Gathers the choices for one connection: which channels to try, whether a data channel or a
 * direct app connection is wanted, a route for it, and idle and read timeouts. As in
 * TransportOptions, the Builder fills a single instance that build() returns, so a Builder used
 * again after build() alters options already handed out.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportFeatures;

/**
 * Options of a connection, made with its Builder.
 */
public class ConnectionOptions {
    /**
     * Kept as one unparsed string; this class neither splits nor checks it.
     */
    private String communicationChannels;
    /**
     * Both request flags default to false when the Builder leaves them unset.
     */
    private boolean dataChannelRequested;
    private TransportFeatures.TransportFeaturesFilter dataChannelFilter;
    private boolean directAppConnectionRequested;
    /**
     * Null unless set through directConnectionRoute.
     */
    private Route directConnectionRoute;
    /**
     * Both timeouts default to 0 when not set; this class fixes no unit for them.
     */
    private int idleTimeout;
    private int readTimeout;

    public static class Builder {
        private final ConnectionOptions options = new ConnectionOptions();

        public Builder communicationChannels(String communicationChannels) {
            options.communicationChannels = communicationChannels;
            return this;
        }

        public Builder dataChannel(boolean requested) {
            options.dataChannelRequested = requested;
            return this;
        }

        public Builder directAppConnection(boolean requested) {
            options.directAppConnectionRequested = requested;
            return this;
        }

        public Builder directConnectionRoute(Route route) {
            options.directConnectionRoute = route;
            return this;
        }

        public Builder idleTimeout(int idleTimeout) {
            options.idleTimeout = idleTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            options.readTimeout = readTimeout;
            return this;
        }

        public ConnectionOptions build() {
            return options;
        }
    }

    public String getCommunicationChannels() {
        return communicationChannels;
    }

    public boolean isDataChannelRequested() {
        return dataChannelRequested;
    }

    public TransportFeatures.TransportFeaturesFilter getDataChannelFilter() {
        return dataChannelFilter;
    }

    public boolean isDirectAppConnectionRequested() {
        return directAppConnectionRequested;
    }

    public Route getDirectConnectionRoute() {
        return directConnectionRoute;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
