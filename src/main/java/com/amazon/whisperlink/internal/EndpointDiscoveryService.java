/*
 * Keeps filters, their callbacks and their endpoint snapshots in a DiscoveryFilterRegistry, and
 * reaches the callbacks through the shared CallbackConnectionCache. addFilter registers the
 * callback's connection, builds the filter's snapshot from DiscoveryManager2 on first use, and
 * replays it to the new callback. onDiscoveryMerged then applies each merge's lost and found
 * services to every filter's snapshot and notifies that filter's callbacks of what changed. The
 * mutating methods are synchronized, so snapshots change one call at a time. No service matches
 * until setLocalDevice has been called.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Endpoint discovery: tells each filter's ServiceDiscoveryCb callbacks of the services that pass
 * the filter as discovery finds and loses them. Each filter keeps a snapshot of the endpoints its
 * callbacks were told of.
 */
public class EndpointDiscoveryService {
    private static final String TAG = "EndpointDiscoveryService";
    private final RegistrarService registrar;
    private final CallbackConnectionCache callbackConnectionCache;
    private final DiscoveryFilterRegistry registry = new DiscoveryFilterRegistry();
    /**
     * Volatile because it is set without the lock and read by matches.
     */
    private volatile Device localDevice;

    public EndpointDiscoveryService(RegistrarService registrar, CallbackConnectionCache callbackConnectionCache) {
        this.registrar = registrar;
        this.callbackConnectionCache = callbackConnectionCache;
    }

    public void setLocalDevice(Device localDevice) {
        this.localDevice = localDevice;
    }

    /**
     * Adds the callback to the filter, and tells it of the endpoints the filter passes now.
     */
    public synchronized void addFilter(FilterMatcher filter, DeviceCallback callback) {
        // The connection is registered first so that the notifications below can find it;
        // registering an already known callback again leaves its entry unchanged.
        callbackConnectionCache.addCallbackConnection(callback, new ServiceDiscoveryCb.Client.Factory(), ServiceDiscoveryCb.class);
        registry.addFilter(filter, callback);
        List<ServiceEndpointData> snapshot = registry.getSnapshot(filter);
        // Null means no callback has used this filter yet. An existing snapshot is replayed as is,
        // so a second callback on the filter hears the same endpoints.
        if (snapshot == null) {
            snapshot = new ArrayList<ServiceEndpointData>();
            for (DeviceServices deviceServices : registrar.getDiscoveryManager().getDiscoveryManager2()
                    .getDeviceServices(filter.getServiceId())) {
                for (Description service : deviceServices.getServices()) {
                    if (matches(filter, deviceServices.getDevice(), service)) {
                        snapshot.add(new ServiceEndpointData(deviceServices.getDevice(), service));
                    }
                }
            }
            registry.updateSnapshot(filter, snapshot);
        }
        for (ServiceEndpointData endpoint : snapshot) {
            notify(callback, endpoint, true);
        }
    }

    public synchronized void removeFilter(FilterMatcher filter, DeviceCallback callback) {
        registry.removeFilter(filter, callback);
        // A callback can sit on several filters, so its connection is closed only when no filter
        // still holds it.
        if (!registry.containsCallback(callback)) {
            callbackConnectionCache.removeCallbackConnection(callback);
        }
    }

    private boolean matches(FilterMatcher filter, Device device, Description service) {
        Device local = localDevice;
        // With no local device nothing matches, so a snapshot built before setLocalDevice stays
        // empty.
        return local != null && filter.matches(local, device, service);
    }

    public synchronized void onDiscoveryMerged(List<DiscoveryManager2.MergeResult> results) {
        for (FilterMatcher filter : registry.getFilters()) {
            List<ServiceEndpointData> snapshot = registry.getSnapshot(filter);
            if (snapshot == null) {
                snapshot = new ArrayList<ServiceEndpointData>();
            }
            for (DiscoveryManager2.MergeResult result : results) {
                Device device = result.getDeviceServices().getDevice();
                // Losses are applied first, and an endpoint is reported lost only if the snapshot
                // held it.
                for (Description lost : result.getServicesLost().values()) {
                    ServiceEndpointData endpoint = new ServiceEndpointData(device, lost);
                    if (removeEndpoint(snapshot, endpoint)) {
                        notifyAll(filter, endpoint, false);
                    }
                }
                for (Description found : result.getServicesFound().values()) {
                    ServiceEndpointData endpoint = new ServiceEndpointData(device, found);
                    // Example: device D's service S is already in the snapshot and a merge reports
                    // S found again. It is removed and re-added with the new description, and no
                    // callback fires. An endpoint not yet known is reported found.
                    if (matches(filter, device, found)) {
                        if (!removeEndpoint(snapshot, endpoint)) {
                            notifyAll(filter, endpoint, true);
                        }
                        snapshot.add(endpoint);
                    }
                }
            }
            registry.updateSnapshot(filter, snapshot);
        }
    }

    /**
     * Removes the endpoint of the same device and service id; true when there was one.
     */
    private static boolean removeEndpoint(List<ServiceEndpointData> snapshot, ServiceEndpointData endpoint) {
        for (ServiceEndpointData known : snapshot) {
            // Endpoints match on device UUID and service id, not on the whole description.
            if (known.getDevice().getUuid().equals(endpoint.getDevice().getUuid())
                    && known.getDescription().getSid().equals(endpoint.getDescription().getSid())) {
                // The method returns right after removing, so the loop never advances over the
                // changed list and avoids ConcurrentModificationException.
                snapshot.remove(known);
                return true;
            }
        }
        return false;
    }

    private void notifyAll(FilterMatcher filter, ServiceEndpointData endpoint, boolean found) {
        for (DeviceCallback callback : registry.getCallbacks(filter)) {
            notify(callback, endpoint, found);
        }
    }

    private void notify(DeviceCallback callback, final ServiceEndpointData endpoint, final boolean found) {
        // The callback runs synchronously, while this service's lock is held.
        callbackConnectionCache.invokeCachedCallbackForDevice(callback,
                new Connection.ConnectCompleteHandler<ServiceDiscoveryCb.Iface>() {
                    public void connectSuccess(ServiceDiscoveryCb.Iface client) throws TException {
                        if (found) {
                            client.serviceFound(endpoint);
                        } else {
                            client.serviceLost(endpoint);
                        }
                    }

                    // A connect failure is only logged. The endpoint stays in the snapshot, so the
                    // callback is not told of it again.
                    public void connectFail(int error) {
                        Log.error(TAG, "Failed to connect to service discovery callback: " + error);
                    }
                });
    }

    /**
     * The explorer's search ended; the filters' callbacks were told of each endpoint as it came.
     */
    public void searchComplete(String explorerId) {
        // Nothing is sent here.
        Log.debug(TAG, "searchComplete: " + explorerId);
    }
}
