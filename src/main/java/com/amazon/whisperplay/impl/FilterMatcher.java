package com.amazon.whisperplay.impl;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.StringUtil;

/**
 * An endpoint discovery filter: a service id (null for any service), and whether the service's
 * device must share this device's account.
 */
public class FilterMatcher {
    private final String serviceId;
    private final boolean sameAccount;

    public FilterMatcher(String serviceId, boolean sameAccount) {
        this.serviceId = serviceId;
        this.sameAccount = sameAccount;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean requiresSameAccount() {
        return sameAccount;
    }

    /**
     * Whether the service on the device passes the filter, seen from the local device.
     */
    public boolean matches(Device local, Device device, Description service) {
        if (serviceId != null && !serviceId.equals(service.getSid())) {
            return false;
        }
        return !sameAccount || (!StringUtil.isEmpty(local.getAccountHint())
                && local.getAccountHint().equals(device.getAccountHint()));
    }

    public boolean equals(Object other) {
        return other instanceof FilterMatcher && StringUtil.sameString(serviceId, ((FilterMatcher) other).serviceId)
                && sameAccount == ((FilterMatcher) other).sameAccount;
    }

    public int hashCode() {
        return (serviceId == null ? 0 : serviceId.hashCode()) * 31 + (sameAccount ? 1 : 0);
    }

    public String toString() {
        return "FilterMatcher(" + serviceId + ", sameAccount:" + sameAccount + ")";
    }
}
