/*
 * Carries to explorers, in one object, the added services as full descriptions and the removed
 * ones by id only; the constructor keeps both lists as given.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.List;

/**
 * The services added and removed since explorers were last told.
 */
public class ServiceUpdate {
    public List<Description> addedServices;
    public List<String> removedServices;

    public ServiceUpdate(List<Description> addedServices, List<String> removedServices) {
        this.addedServices = addedServices;
        this.removedServices = removedServices;
    }

    public String toString() {
        return "ServiceUpdate(added:" + addedServices + ", removed:" + removedServices + ")";
    }
}
