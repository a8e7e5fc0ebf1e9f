package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Services added and removed that explorers announce. Until the explorers first take the updates
 * (getCachedServices, when discovery starts) changes simply wait; after that each change needs a
 * re-announcement, which the add methods tell by returning true.
 */
public class CachedServiceUpdates {
    private final List<Description> added = new ArrayList<Description>();
    private final List<String> removed = new ArrayList<String>();
    private boolean announcing;

    public synchronized boolean addAddedService(Description service) {
        removeAdded(service.getSid());
        removed.remove(service.getSid());
        added.add(service);
        return announcing;
    }

    public synchronized boolean addAddedServices(List<Description> services) {
        boolean announce = false;
        for (Description service : services) {
            announce |= addAddedService(service);
        }
        return announce;
    }

    public synchronized boolean addRemovedServices(List<String> sids) {
        for (String sid : sids) {
            removeAdded(sid);
            if (!removed.contains(sid)) {
                removed.add(sid);
            }
        }
        return announcing && !sids.isEmpty();
    }

    private void removeAdded(String sid) {
        for (Iterator<Description> it = added.iterator(); it.hasNext();) {
            if (it.next().getSid().equals(sid)) {
                it.remove();
            }
        }
    }

    public synchronized ServiceUpdate getCachedServices() {
        announcing = true;
        return new ServiceUpdate(new ArrayList<Description>(added), new ArrayList<String>(removed));
    }

    public synchronized void clear() {
        added.clear();
        removed.clear();
        announcing = false;
    }
}
