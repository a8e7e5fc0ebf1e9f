/*
 * Maps each discovery filter to its registered callbacks and to the last service-endpoint snapshot
 * stored for it. Callback lists are CopyOnWriteArrayLists, so they can be iterated while others
 * add or remove. Add and remove lock the callback map, so creating a list, and dropping it once
 * empty, happen atomically with the membership check. When a filter loses its last callback, its
 * snapshot is dropped too; snapshot reads and writes are single map calls without that lock.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
    private static final String TAG = "DiscoveryFilterRegistry";
    /**
     * An entry exists only while its list is non-empty, because removeCallback deletes a list once
     * it empties.
     */
    private ConcurrentMap<FilterMatcher, List<DeviceCallback>> filterToCallbacksMap = new ConcurrentHashMap();
    /**
     * Null from getSnapshot until updateSnapshot stores a list for the filter.
     */
    private ConcurrentMap<FilterMatcher, List<ServiceEndpointData>> filterToServiceEndpointSnapshot = new ConcurrentHashMap();

    /**
     * A live key view that reflects later adds and removes, not a copy.
     */
    Set<FilterMatcher> getFilters() {
        return this.filterToCallbacksMap.keySet();
    }

    /**
     * A callback already in the filter's list is not added twice.
     */
    void addFilter(FilterMatcher filter, DeviceCallback cb) {
        Log.debug(TAG, String.format("addFilter: %s, %s", filter, WhisperLinkUtil.getFormattedDeviceCallback(cb)));
        synchronized (this.filterToCallbacksMap) {
            List<DeviceCallback> callbacks = this.filterToCallbacksMap.get(filter);
            if (callbacks == null) {
                Log.debug(TAG, String.format("addFilter: creating new list for %s", filter));
                callbacks = new CopyOnWriteArrayList();
                this.filterToCallbacksMap.put(filter, callbacks);
            }
            if (!callbacks.contains(cb)) {
                callbacks.add(cb);
            }
            Log.debug(TAG, String.format("addFilter: %s, adding %s, has %d", filter, WhisperLinkUtil.getFormattedDeviceCallback(cb), callbacks.size()));
        }
    }

    /**
     * The snapshot is cleared only when the filter no longer has callbacks or was never
     * registered.
     */
    void removeFilter(FilterMatcher filter, DeviceCallback cb) {
        Log.debug(TAG, String.format("removeFilter: %s, %s", filter, WhisperLinkUtil.getFormattedDeviceCallback(cb)));
        synchronized (this.filterToCallbacksMap) {
            boolean filterRemoved = removeCallback(filter, cb);
            if (filterRemoved) {
                this.filterToServiceEndpointSnapshot.remove(filter);
            }
        }
    }

    /**
     * False when no filters are registered; true as soon as one filter does not require the same
     * account.
     */
    public synchronized boolean isSearchAllRequiredByAnyFilter() {
        for (FilterMatcher f : this.filterToCallbacksMap.keySet()) {
            if (!f.requiresSameAccount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy; an immutable empty list for an unknown filter.
     */
    List<DeviceCallback> getCallbacks(FilterMatcher filter) {
        List<DeviceCallback> callbacks = this.filterToCallbacksMap.get(filter);
        if (callbacks == null) {
            return Collections.emptyList();
        }
        return callbacks;
    }

    List<ServiceEndpointData> getSnapshot(FilterMatcher filter) {
        return this.filterToServiceEndpointSnapshot.get(filter);
    }

    void updateSnapshot(FilterMatcher filter, List<ServiceEndpointData> snapshot) {
        this.filterToServiceEndpointSnapshot.put(filter, snapshot);
    }

    void clearSnapshot(FilterMatcher filter) {
        this.filterToServiceEndpointSnapshot.remove(filter);
    }

    /**
     * True when the filter is unknown or its list became empty and was removed; false while
     * callbacks remain. Re-locking is allowed because Java monitors are reentrant and removeFilter
     * already holds the lock.
     */
    private boolean removeCallback(FilterMatcher filter, DeviceCallback cb) {
        synchronized (this.filterToCallbacksMap) {
            List<DeviceCallback> callbackList = this.filterToCallbacksMap.get(filter);
            if (callbackList == null) {
                return true;
            }
            callbackList.remove(cb);
            Log.debug(TAG, String.format("removeCallback: %s, removing %s, has %d", filter, WhisperLinkUtil.getFormattedDeviceCallback(cb), callbackList.size()));
            if (callbackList.isEmpty()) {
                this.filterToCallbacksMap.remove(filter);
                Log.debug(TAG, String.format("removeCallback, removed entry: %s", filter));
                return true;
            }
            return false;
        }
    }

    /**
     * Scans all filters without the lock; the callback counts if it is registered under any
     * filter.
     */
    boolean containsCallback(DeviceCallback cb) {
        for (List<DeviceCallback> callbackList : this.filterToCallbacksMap.values()) {
            if (callbackList.contains(cb)) {
                return true;
            }
        }
        return false;
    }
}
