package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.TException;

/**
 * What explorers report to: devices and services found and lost, and the end of their searches.
 */
public interface DescriptionProvider {

    /**
     * True when the device is new or changed.
     */
    boolean deviceFound(Explorer explorer, Device device);

    void deviceLost(Explorer explorer, Device device);

    void serviceFound(Explorer explorer, Description description, Device device);

    void serviceLost(Explorer explorer, Description description, Device device);

    void searchComplete(Explorer explorer);

    void discoverableComplete(Explorer explorer);

    void uuidLost(String uuid);

    void onNetworkEvent(NetworkStateSnapshot snapshot);

    Device getDevice(String uuid) throws TException;

    DiscoveryStore getDiscoveryStore();

    DiscoveryManager2 getDiscoveryManager2();

    CachedServiceUpdates getCachedServiceUpdates();
}
