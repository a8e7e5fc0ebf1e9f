package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

/**
 * The "icinet" explorer: devices learnt from incoming "inet" connections. It searches nothing and
 * announces nothing; the discovery manager reports through it the devices that connect here.
 */
public class IncomingConnectionExplorer implements Explorer {

    public String getExplorerIdentifier() {
        return "icinet";
    }

    public String getTransportIdentifier() {
        return "inet";
    }

    public void start(DescriptionProvider provider, RegistrarService registrar, ServiceUpdate update) {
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
    }

    public void clearDiscoveredCache() {
    }

    public void clearCacheForDiscoveryManager2() {
    }
}
