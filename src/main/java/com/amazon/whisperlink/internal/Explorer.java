package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;

/**
 * Finds devices and their services on one transport, and makes this device discoverable there.
 * It reports what it finds to the DescriptionProvider it was started with.
 */
public interface Explorer {

    /**
     * The explorer's id, such as "mdns".
     */
    String getExplorerIdentifier();

    /**
     * The id of the channel the found devices are reached on, such as "inet".
     */
    String getTransportIdentifier();

    void start(DescriptionProvider provider, RegistrarService registrar, ServiceUpdate update) throws NotSupportedException;

    void stop(boolean wait);

    void search(boolean fullSearch);

    void stopSearch();

    void makeDiscoverable();

    void stopDiscoverable();

    void addDiscoveryRecord(Description description);

    void removeDiscoveryRecord(Description description);

    void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean isLastAnnouncement);

    void onNetworkEvent(NetworkStateSnapshot snapshot);

    void uuidLost(String uuid);

    void clearDiscoveredCache();

    void clearCacheForDiscoveryManager2();
}
