package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DescriptionFilter;

public class SimpleFilter {

    /**
     * Selects services by id on any device; a null id selects all services.
     */
    public static class ServiceIdFilter extends DescriptionFilter {

        public ServiceIdFilter(String sid) {
            this.sid = sid;
        }
    }
}
