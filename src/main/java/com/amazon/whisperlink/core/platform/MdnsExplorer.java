/*
 * Uses JmDNS on the configured address to announce this device and find others. start creates the
 * JmDNS instance, listens for the service type and announces this device. Resolved announcements
 * and search results both go through deviceSeen into check, which exchanges services with the peer
 * and reports it found, or drops it through deviceGone when the exchange fails. jmdns and
 * announced are guarded by the object's lock, while worker threads read provider without it.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.apache.thrift.TException;

/**
 * The "mdns" explorer: JmDNS on the inet address. While discoverable it announces this device,
 * with its UUID and inet port; it finds the other devices so announced, learns their services by a
 * services exchange with their registrars, and loses a device when it leaves or no longer answers.
 */
class MdnsExplorer implements Explorer {
    private static final String TAG = "MdnsExplorer";
    private static final String TYPE = "_whisperlink._tcp.local.";
    private static final String UUID_PROPERTY = "uuid";
    private static final int SEARCH_MILLIS = 6000;
    private final String address;
    private final int port;
    private final String uuid;
    /**
     * Written under the lock in start but read by worker threads without it, hence volatile.
     */
    private volatile DescriptionProvider provider;
    private JmDNS jmdns;
    private ServiceInfo announced;

    private final ServiceListener listener = new ServiceListener() {
        // Nothing is done on add, because only a resolved event carries the addresses, port and
        // properties that deviceSeen needs.
        public void serviceAdded(ServiceEvent event) {
        }

        public void serviceResolved(final ServiceEvent event) {
            // The services exchange talks to the peer over the network, so it runs on a worker
            // rather than on the thread delivering the event.
            ThreadUtils.runInWorker("Mdns_Found", new Runnable() {
                public void run() {
                    deviceSeen(event.getInfo());
                }
            });
        }

        public void serviceRemoved(ServiceEvent event) {
            // The event name is the instance name, which devices announcing the way
            // makeDiscoverable does set to their uuid.
            deviceGone(event.getName());
        }
    };

    MdnsExplorer(String address, int port, String uuid) {
        this.address = address;
        this.port = port;
        this.uuid = uuid;
    }

    public String getExplorerIdentifier() {
        return TTransportManager.EXPLORER_MDNS;
    }

    public String getTransportIdentifier() {
        return TTransportManager.EXTERNAL_TRANSPORT_SOCKET;
    }

    public synchronized void start(DescriptionProvider provider, RegistrarService registrar, ServiceUpdate update)
            throws NotSupportedException {
        this.provider = provider;
        // Calling start again only swaps the provider; the existing instance and announcement
        // stay.
        if (jmdns != null) {
            return;
        }
        try {
            // Binds to the configured address, with the uuid prefixed by wl- as host name.
            jmdns = JmDNS.create(InetAddress.getByName(address), "wl-" + uuid);
            jmdns.addServiceListener(TYPE, listener);
        } catch (IOException e) {
            throw new NotSupportedException("mDNS is not available on " + address + ": " + e.getMessage());
        }
        makeDiscoverable();
    }

    public synchronized void stop(boolean wait) {
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                Log.warning(TAG, "Closing mDNS failed: " + e.getMessage());
            }
            // Cleared so that a later start creates a fresh instance and announces again.
            jmdns = null;
            announced = null;
        }
    }

    public synchronized void makeDiscoverable() {
        // Does nothing when not started or already announced, so repeated calls announce only
        // once.
        if (jmdns == null || announced != null) {
            return;
        }
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(UUID_PROPERTY, uuid);
        // The instance name is the uuid, weight and priority are 0, and the uuid also travels as a
        // property, which deviceSeen reads on the other side.
        announced = ServiceInfo.create(TYPE, uuid, port, 0, 0, properties);
        try {
            jmdns.registerService(announced);
        } catch (IOException e) {
            // Reset so that a later call can retry; discoverableComplete is reached only after a
            // successful register.
            announced = null;
            throw new IllegalStateException("Cannot announce on mDNS", e);
        }
        provider.discoverableComplete(this);
    }

    public synchronized void stopDiscoverable() {
        if (jmdns != null && announced != null) {
            jmdns.unregisterService(announced);
            announced = null;
        }
    }

    /**
     * Lists the announced devices for a while, in the background; known devices not listed are
     * checked and lost when they do not answer. Ends with searchComplete.
     */
    public void search(boolean fullSearch) {
        final JmDNS current;
        // The instance is taken under the lock, but the blocking list runs outside it, so stop and
        // makeDiscoverable are not held up for up to SEARCH_MILLIS.
        synchronized (this) {
            current = jmdns;
        }
        if (current == null) {
            throw new IllegalStateException("mDNS explorer is not started");
        }
        ThreadUtils.runInWorker("Mdns_Search", new Runnable() {
            public void run() {
                Set<String> listed = new HashSet<String>();
                // list blocks for up to 6000 ms and returns the instances found; each name is kept
                // for matching against known uuids.
                for (ServiceInfo info : current.list(TYPE, SEARCH_MILLIS)) {
                    listed.add(info.getName());
                    deviceSeen(info);
                }
                for (Device known : provider.getDiscoveryStore().getDevices(true)) {
                    // Only devices with an inet route can be checked here; each gets a services
                    // exchange and is dropped if that fails.
                    if (!listed.contains(known.getUuid()) && known.getRoutes() != null
                            && known.getRoutes().containsKey(getTransportIdentifier())) {
                        check(known);
                    }
                }
                provider.searchComplete(MdnsExplorer.this);
            }
        });
    }

    public void stopSearch() {
    }

    private void deviceSeen(ServiceInfo info) {
        String deviceUuid = info.getPropertyString(UUID_PROPERTY);
        // Skips announcements without the uuid property, this device's own announcement, and
        // announcements without an IPv4 address.
        if (deviceUuid == null || deviceUuid.equals(uuid) || info.getInet4Addresses().length == 0) {
            return;
        }
        Device device = new Device();
        device.setUuid(deviceUuid);
        Route route = new Route();
        // Only the first IPv4 address and the announced port form the route used for the exchange.
        route.ipv4 = info.getInet4Addresses()[0].getHostAddress();
        route.setUnsecurePort(info.getPort());
        device.putToRoutes(getTransportIdentifier(), route);
        check(device);
    }

    /**
     * Finds the device and its services; a device that does not answer is lost.
     */
    private void check(Device device) {
        // provider is read once, so the exchange and the report use the same provider even if
        // start swaps it meanwhile.
        DescriptionProvider current = provider;
        DeviceServices services = DiscoveryUtil.exchangeDeviceServices(device, current, getTransportIdentifier(), this,
                current.getDiscoveryStore());
        if (services != null) {
            current.getDiscoveryManager2().devicesFound(this, services);
        } else {
            deviceGone(device.getUuid());
        }
    }

    /**
     * The device announced itself here, so once it is gone it is lost to every explorer.
     */
    private void deviceGone(String deviceUuid) {
        // The own uuid is ignored, so this device never reports itself lost.
        if (deviceUuid.equals(uuid)) {
            return;
        }
        try {
            Device device = provider.getDevice(deviceUuid);
            if (device != null) {
                provider.deviceLost(this, device);
            }
        } catch (TException e) {
            // A failed lookup still falls through to uuidLost.
            Log.debug(TAG, "Device already unknown: " + deviceUuid);
        }
        provider.uuidLost(deviceUuid);
    }

    /**
     * Services are learnt by services exchange, so only the device itself is announced.
     */
    public void addDiscoveryRecord(Description description) {
    }

    public void removeDiscoveryRecord(Description description) {
    }

    public void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean isLastAnnouncement) {
    }

    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
    }

    public void uuidLost(String lostUuid) {
    }

    public void clearDiscoveredCache() {
    }

    public void clearCacheForDiscoveryManager2() {
    }
}
