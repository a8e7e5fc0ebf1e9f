package com.amazon.whisperlink.transport;

import java.util.Set;

/**
 * The features a channel's transports have, such as "persistent".
 */
public class TransportFeatures {
    private final Set<String> features;

    /**
     * The features a data channel must have.
     */
    public static class TransportFeaturesFilter {
        private final Set<String> required;

        public TransportFeaturesFilter(Set<String> required) {
            this.required = required;
        }
    }

    public TransportFeatures(Set<String> features) {
        this.features = features;
    }

    public boolean satisfiesFilter(TransportFeaturesFilter filter) {
        return features.containsAll(filter.required);
    }
}
