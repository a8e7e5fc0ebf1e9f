package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.TException;

/**
 * The "icinet" explorer: devices learnt from incoming "inet" connections. It searches nothing and
 * announces nothing; the discovery manager reports through it the devices that connect here, and
 * it loses a device once another explorer finds the device gone.
 */
public class IncomingConnectionExplorer implements Explorer {
    private static final String TAG = "IncomingConnectionExplorer";
    private volatile DescriptionProvider provider;

    public String getExplorerIdentifier() {
        return "icinet";
    }

    public String getTransportIdentifier() {
        return "inet";
    }

    public void start(DescriptionProvider provider, RegistrarService registrar, ServiceUpdate update) {
        this.provider = provider;
    }

    public void stop(boolean wait) {
    }

    public void search(boolean fullSearch) {
    }

    public void stopSearch() {
    }

    public void makeDiscoverable() {
    }

    public void stopDiscoverable() {
    }

    public void addDiscoveryRecord(Description description) {
    }

    public void removeDiscoveryRecord(Description description) {
    }

    public void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean isLastAnnouncement) {
    }

    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
    }

    public void uuidLost(String uuid) {
        DescriptionProvider current = provider;
        if (current == null) {
            return;
        }
        try {
            Device device = current.getDevice(uuid);
            if (device != null) {
                current.deviceLost(this, device);
            }
        } catch (TException e) {
            Log.debug(TAG, "Device already unknown: " + uuid);
        }
    }

    public void clearDiscoveredCache() {
    }

    public void clearCacheForDiscoveryManager2() {
    }
}
