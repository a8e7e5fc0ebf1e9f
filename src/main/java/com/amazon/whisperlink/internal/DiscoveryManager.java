package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.internal.verifier.ConnectivityVerifier;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;

public class DiscoveryManager implements DescriptionProvider {
    private static final String TAG = "DiscoveryManager";
    private final ConnectivityVerifier connectivityVerifier;
    private final RegistrarService registrar;
    private final DiscoveryStore discoveryStore;
    private DiscoveryManager2 discoveryManager2;
    private static final int SERVICES_EXCHANGE_NUM_THREADS = 3;
    private final Set<String> servicesExchangeInProgress;

    public DiscoveryManager(final RegistrarService registrar,
                     final EndpointDiscoveryService endpointDiscoverService) {
        this.registrar = registrar;
        this.discoveryStore = registrar.getDiscoveryStore();
        this.connectivityVerifier = new ConnectivityVerifier(this);
        // Exchange runnables add and remove UUIDs from worker threads, so the set is synchronized.
        this.servicesExchangeInProgress = Collections.synchronizedSet(new HashSet<String>());
        discoveryManager2 = new DiscoveryManager2(endpointDiscoverService);
    }

    /**
     * @return all supported explorers on the current platform
     */
    protected Collection<Explorer> getExplorers() {
        return PlatformCoreManager.getPlatformManager().getExplorers();
    }

    /**
     * Retrieve a particular explorer by ID.
     *
     * @param exploreId The ID to retrieve.
     * @return The explorer.
     * @deprecated Use {@link #getExplorerById(String)} instead.
     */
    @Deprecated
    public Explorer explorerGet(final String exploreId) {
        return getExplorerById(exploreId);
    }

    /**
     * Retrieve a particular explorer by ID.
     *
     * @param explorerId The ID to retrieve.
     * @return The explorer.
     */
    public Explorer getExplorerById(final String explorerId) {
        if (StringUtil.isEmpty(explorerId)) {
            return null;
        }
        return PlatformCoreManager.getPlatformManager().getExplorer(explorerId);
    }

    /**
     * Starts all available explorers so discovery can start.
     */
    public void start() {
        Log.debug(TAG, "starting explorers");
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        // The verifier and DiscoveryManager2 are started before the explorers. stop() shuts them
        // down in the reverse order.
        connectivityVerifier.start();
        getDiscoveryManager2().start();
        ArrayList<Explorer> failedExplorers = new ArrayList<Explorer>();
        ServiceUpdate cachedServices = registrar.getCachedServiceUpdates().getCachedServices();
        Log.debug(TAG, "update=" + cachedServices);
        for (Explorer explorer : getExplorers()) {
            try {
                // Only NotSupportedException drops an explorer. Any other exception propagates and
                // aborts start for the remaining explorers.
                explorer.start(this, registrar, cachedServices);
            } catch (NotSupportedException e) {
                Log.error(TAG, "Failed to start an explorer: " + explorer.getExplorerIdentifier(), e);
                failedExplorers.add(explorer);
            }
        }
        // Failed explorers are removed after the loop rather than inside it, so the explorer
        // collection is not altered while it is being iterated.
        PlatformCoreManager platformCoreManager = PlatformCoreManager.getPlatformManager();
        for (Explorer failedExplorer : failedExplorers) {
            platformCoreManager.removeExplorer(failedExplorer.getExplorerIdentifier());
        }
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Stops all available explorers so discovery can be killed.
     */
    public void stop(final boolean mobile) {
        Log.debug(TAG, "Stopping explorers");
        for (Explorer explorer : getExplorers()) {
            // Each explorer is stopped through stopExplorerSafely, which swallows any Throwable,
            // so one failure does not keep the rest from stopping.
            stopExplorerSafely(explorer, mobile);
        }
        getDiscoveryManager2().stop();
        connectivityVerifier.stop();
    }

    /**
     * Notification that a search for a device has completed. Explorers are in charge of notifying
     * the DiscoveryManager when they complete.
     */
    @Override
    public void searchComplete(final Explorer explorer) {
        registrar.searchComplete(explorer);
    }

    @Override
    public void discoverableComplete(final Explorer explorer) {
        registrar.discoverableComplete(explorer);
    }

    /**
     * Adds a new device to the discovered cache which was discovered from a connection over a
     * transport.
     */
    public void deviceFoundFromConnection(final Device remoteDevice, final String servicesHash) {
        if (!isRemoteDeviceValid(remoteDevice)) return;

        // isRemoteDeviceValid has already ensured exactly one route, so the first key is the only
        // channel.
        String discoveredChannel = remoteDevice.getRoutes().keySet().iterator().next();
        Set<Explorer> explorers = getExplorersByTransport(discoveredChannel);
        if (explorers.size() == 0) {
            Log.info(TAG, "Could not process device found from connection as channel :"
                    + discoveredChannel + " is not related to any explorer.");
            return;
        }
        Explorer explorer = null;
        // With several inet explorers, the loop stops on "mdns" if present. Otherwise it ends on
        // the last one iterated. HashSet order is unspecified, so that choice is not fixed.
        if (explorers.size() > 1 && "inet".equals(discoveredChannel)) {
            // Prefer MdnsExplorer over others if channel is inet.
            for (Explorer exp : explorers) {
                explorer = exp;
                if ("mdns".equals(explorer.getExplorerIdentifier())) {
                    break;
                }
            }
        } else {
            // With one explorer, or a channel other than inet, the first element of the set is
            // taken.
            explorer = explorers.iterator().next();
        }
        // The services exchange runs on a worker thread, so this method returns before any
        // services are known.
        ThreadUtils.runInWorker("DiscoveryManager_SvcExchng",
                new ExchangeDeviceServicesRunnable(remoteDevice, explorer, servicesHash,
                        discoveredChannel));

    }

    /**
     * Only a non-null device with a UUID and exactly one route passes. Each rejection bumps its
     * own counter metric, so the checks are ordered from most to least basic.
     */
    private boolean isRemoteDeviceValid(Device remoteDevice) {
        if (remoteDevice == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NULL", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device is null");
            return false;
        }
        if (remoteDevice.getUuid() == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has no UUID");
            return false;
        }
        if (remoteDevice.getRoutesSize() == 0) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has no routes :" + remoteDevice.getUuid());
            return false;
        }
        if (remoteDevice.getRoutesSize() != 1) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG, "Remote device has multiple routes :"
                                + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(remoteDevice));
            return false;
        }
        return true;
    }

    /**
     * Adds a new device to the discovered cache which was discovered from the explorer. If a
     * service was already found for the device, it is "transferred" or re-added to the newly
     * discovered device.
     */
    @Override
    public boolean deviceFound(final Explorer explorer, final Device device) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            Log.error(TAG, "Local device re-discovered again! This should not happen");
            return false;
        }
        List<Description> oldServices = null;

        // remove duplicate device
        List<Device> devices = discoveryStore.getDevices(true);
        // Duplicates are matched by CDS id, not UUID, so the same physical device can reappear
        // under a new UUID.
        Device duplicate = WPDeviceUtil.findDeviceByCdsId(devices, device.getCdsId());
        if (duplicate != null) {
            // Only WhisperCast display duplicates are replaced. Other CDS duplicates are logged
            // and both entries are kept.
            if (duplicate.getDeviceType() == DeviceType.WHISPERCAST_DISPLAY.getValue()) {
                Log.info(
                    TAG, "Found duplicate WhisperCast device - removing and transferring services");

                // save its services, to be added to the new Device
                oldServices = discoveryStore.getServices(duplicate.getUuid());
                deviceLost(explorer, duplicate);
            } else {
                Log.debug(
                    TAG, "Found CDS Duplicate that is not a WhisperCastDisplay! New Device="
                        + WhisperLinkUtil.getFormattedDeviceUuid(device)
                        + " duplicate=" + WhisperLinkUtil.getFormattedDeviceUuid(duplicate));
            }
        }

        boolean updated = discoveryStore.addOrUpdateDevice(explorer, device);
        Log.info(TAG, "deviceFound(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " explorer=" + explorer.getExplorerIdentifier() + " updated=" + updated);
        // When the store reports no change, the registrar is not told and any saved services are
        // not re-added, even though the duplicate was already removed.
        if (updated) {
            // The registrar learns of the device before its transferred services, so its
            // serviceFound calls always follow deviceFound for the same device.
            registrar.deviceFound(explorer, device);

            // transfer old services to the newly found Device
            if (oldServices != null) {
                for (Description service : oldServices) {
                    Log.debug(
                        TAG, "service transferred: device=" + WhisperLinkUtil.getFormattedDeviceUuid(device) +
                             ", service=" + service.getSid());
                    serviceFound(explorer, service, device);
                }
            }
        }

        return updated;
    }

    /**
     * Removes a device which was previously discovered by the explorer from the discovered cache
     * along with any services it has.
     */
    @Override
    public void deviceLost(final Explorer explorer, final Device device) {
        // Services are fetched before removeDevice so they can still be reported after the device
        // leaves the store.
        List<Description> descriptions = discoveryStore.getServices(device.getUuid());

        boolean updated = discoveryStore.removeDevice(explorer, device);
        Log.debug(TAG, "deviceLost(): uuid=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " explorer=" + explorer.getExplorerIdentifier() + " updated=" + updated);

        // Nothing is reported when the store had no such device for this explorer.
        if (updated) {
            if (descriptions != null) {
                for (Description service : descriptions) {
                    // Each service is reported lost before the device itself.
                    registrar.serviceLost(explorer, service, device);
                }
            }
            registrar.deviceLost(explorer, device);
        }
    }

    /**
     * @param explorerIds explorers whose searching should be stopped, null for all explorers
     * @deprecated Use {@link DiscoveryManager#stopSearch(List)} instead.
     */
    @Deprecated
    public void cancelSearch(final String[] explorerIds) {
        // A null array stays null through getListFromArray, so it means all available explorers.
        cancelSearch(getListFromArray(explorerIds));
    }

    /**
     * @param explorerIds null for all explorers or list of explorer identifiers.
     * @deprecated Use {@link DiscoveryManager#stopSearch(List)} instead.
     */
    @Deprecated
    public void cancelSearch(final List<String> explorerIds) {
        stopSearch(explorerIds);
    }

    /**
     * @param explorerIds explorers whose searching should be stopped
     * @throws IllegalStateException if stopping search on at least one of the explorers failed.
     */
    public void stopSearch(final List<String> explorerIds) throws IllegalStateException {
        // Every listed explorer is tried before any exception is thrown, and the exception names
        // all that failed.
        Set<String> failedExplorers =
                cancelSearchAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Stop search");
    }

    public void searchForDevices(final Description serviceDescription,
            final String explorerId, final boolean refreshCache) {
        // A null explorerId becomes a one-element list holding null, not a null list. It is
        // therefore reported as a failed explorer rather than meaning all explorers.
        List<String> explorerIds = Arrays.asList(explorerId);
        startSearch(serviceDescription, explorerIds, refreshCache);
    }

    /**
     * @deprecated Use {@link DiscoveryManager#startDiscoverable(int, List)} instead.
     */
    @Deprecated
    public void makeDiscoverable(int rssi, List<String> explorerIds) {
        startDiscoverable(rssi, explorerIds);
    }

    public void startDiscoverable(int rssi, List<String> explorerIds) throws IllegalStateException {
        Set<String> failedExplorers =
                makeDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Start discoverable");
    }

    /**
     * @deprecated Use {@link DiscoveryManager#stopDiscoverable(List)} instead.
     */
    @Deprecated
    public void makeNotDiscoverable(List<String> explorerIds) {
        stopDiscoverable(explorerIds);
    }

    public void stopDiscoverable(List<String> explorerIds) throws IllegalStateException {
        Set<String> failedExplorers =
                makeNotDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds));
        throwIfActionFailed(failedExplorers, "Stop discoverable");
    }

    /**
     * @param explorerIds optionally restrict the search to a subset of the explorers
     * @deprecated Use {@link DiscoveryManager#startSearch(Description, List, boolean)} instead.
     */
    @Deprecated
    public void searchForDevices(final Description serviceDescription,
            final String[] explorerIds, final boolean refreshCache)
    {
        Log.debug(TAG, "searching for devices");
        List<String> explorerIdList = getListFromArray(explorerIds);
        startSearch(serviceDescription, explorerIdList, refreshCache);
    }

    /**
     * Starts a search for devices on the given explorers.
     *
     * @param serviceDescription the service to search for on the device.
     * @param explorerIds nullable list of explore identifiers to refine search on.
     * @param refreshCache passed to each explorer's search.
     * @throws IllegalStateException if the search failed on at least one of the explorers.
     */
    public void startSearch(final Description serviceDescription,
            final List<String> explorerIds, final boolean refreshCache) throws IllegalStateException
    {
        Set<String> failedExplorers =
                searchForDevicesAndGetFailedExplorers(getExplorerIdList(explorerIds), refreshCache);
        throwIfActionFailed(failedExplorers, "Start search");
    }

    /**
     * Removes all the services and devices the explorers know about.
     */
    public void clearExternalDevices() {
        Log.debug(TAG, "clearExternalDevices()");
        // The store is cleared first, then each explorer's own cache. Ids that no longer resolve
        // to an explorer are skipped.
        discoveryStore.clearExternalDevices();

        for (final String explorerId : getAvailableExplorers()) {
            final Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                explorer.clearDiscoveredCache();
            }
        }
    }

    /**
     * Notifies all explorers of what local WhisperPlay services exist now. The explorer can then
     * alter the service description and re-announce itself as available for devices discovery.
     */
    public void reAnnounceDiscoveryRecords(boolean renew) {
        ServiceUpdate update = registrar.getCachedServiceUpdates().getCachedServices();
        Log.debug(TAG, "reAnnounceDiscoveryRecords() update=" + update);

        // DiscoveryManager2 re-announces first. Each explorer then gets the same cached update,
        // and a failure in one is logged so the rest still run.
        discoveryManager2.reAnnounceDiscoveryRecords();
        for (Explorer explorer : getExplorers()) {
            try {
                explorer.reAnnounceDiscoveryRecords(update, renew);
            } catch (Exception e) {
                Log.error(TAG, "Explorer " + (explorer != null ? explorer.getExplorerIdentifier() :
                                  "null") + " failed adding discovery record for " + update.addedServices, e);
            }
        }
    }

    /**
     * Notifies all explorers of this WhisperPlay service so that the explorers can announce to the
     * world and accept inbound connections.
     */
    public void registerDiscoveryRecord(final Description serviceDescription) {
        // A null description is ignored, and no explorer is contacted.
        if (serviceDescription == null) {
            return;
        }

        for (Explorer explorer : getExplorers()) {
            Log.debug(TAG, "adding discovery record=" + serviceDescription.sid +
                      ", explorer=" + explorer.getExplorerIdentifier());
            try {
                // Exceptions are caught per explorer, so one failing explorer does not keep the
                // record from the others.
                explorer.addDiscoveryRecord(serviceDescription);
            } catch (Exception e) {
                Log.error(TAG, "Explorer " + (explorer != null ? explorer.getExplorerIdentifier() :
                                  "null") + " failed adding discovery record for " + serviceDescription, e);
            }
        }
    }

    /**
     * Notifies all explorers that this service should no longer be announced to the world.
     */
    public void unregisterDiscoveryRecord(final Description serviceDescription) {
        if (serviceDescription == null) {
            return;
        }

        for (Explorer explorer : getExplorers()) {
            Log.info(TAG, "removing discovery record=" + serviceDescription.sid +
                     ", explorer=" + explorer.getExplorerIdentifier());
            explorer.removeDiscoveryRecord(serviceDescription);
        }
    }

    /**
     * Gets a subset of the specified set of devices that have the specified service available to
     * use.
     *
     * @param devices the set of devices to filter the service against
     * @param serviceId the service to check against
     * @return the subset of the specified set of devices that have the specified service available
     *         to use
     */
    public List<Device> getDevicesWithService(final List<Device> devices,
            final String serviceId) {
        // With an empty or null serviceId, the caller's own list is returned rather than a
        // filtered copy.
        if (StringUtil.isEmpty(serviceId)) {
            return devices;
        }

        // Capacity is the input size, the most devices that can match.
        final List<Device> servicesList = new ArrayList<Device>(devices.size());
        for (Device device : devices) {
            if (WhisperLinkUtil.containsService(registrar.getServicesByDevice(device), serviceId)) {
                servicesList.add(device);
            }
        }
        return servicesList;
    }

    /**
     * Gets the minimal information to identify the available explorers.
     *
     * @return a collection of all available explorers
     */
    public List<String> getAvailableExplorers() {
        final Collection<Explorer> explorers = getExplorers();
        final ArrayList<String> retarray = new ArrayList<String>(explorers.size());

        for (final Explorer explorer : explorers) {
            retarray.add(explorer.getExplorerIdentifier());
        }

        return retarray;
    }

    // DescriptionProvider interface methods

    @Override
    public void serviceFound(final Explorer explorer, final Description description, final Device device) {
        discoveryStore.addOrUpdateService(description, device);
        registrar.serviceFound(explorer, description, device);
    }

    @Override
    public void serviceLost(final Explorer explorer, final Description description, final Device device) {
        Log.debug(TAG, "serviceLost: device=" + device.getUuid() + ", service="
                + description.getSid() + ", explorer=" + explorer.getExplorerIdentifier());
        boolean updated = discoveryStore.removeService(device.getUuid(), description.getSid());
        if (updated) {
            registrar.serviceLost(explorer, description, device);
        }
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        Log.debug(TAG, "onNetworkEvent " + snapshot.toString());
        // Channels that were disconnected
        Set<String> disconnectedChannels = new HashSet<String>();
        Collection<Explorer> explorers = getExplorers();
        // All explorers see the network event before any verifier state is cleared.
        discoveryManager2.onNetworkEvent(snapshot);
        for (Explorer explorer : explorers) {
            explorer.onNetworkEvent(snapshot);

            if (!snapshot.isNetworkConnected(explorer.getTransportIdentifier())) {
                disconnectedChannels.add(explorer.getTransportIdentifier());
            }
        }

        for (String channel : disconnectedChannels) {
            connectivityVerifier.clear(channel);
        }
    }

    @Override
    public Device getDevice(String id) throws TException {
        return discoveryStore.getDevice(id, true);
    }

    public Device getDisabledDevice(String id) {
        return discoveryStore.getDisabledDevice(id);
    }

    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    @Override
    public DiscoveryManager2 getDiscoveryManager2() {
        return discoveryManager2;
    }

    @Override
    public void uuidLost(String uuid) {
        discoveryManager2.uuidLost(uuid);
        for (Explorer explorer : getExplorers()) {
            explorer.uuidLost(uuid);
        }
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return registrar.getCachedServiceUpdates();
    }

    public void verifyConnectivity(List<Device> devices) {
        connectivityVerifier.checkConnectivity(devices);
    }

    /**
     * Get Explorers that should be used to discovery services for connecting to specified
     * transport type
     *
     * @param transportType the transport identifier to match
     * @return Set of Explorer objects that have discovered services that are associated with
     * specified transport type
     */
    public Set<Explorer> getExplorersByTransport(String transportType) {
        Collection<Explorer> all = getExplorers();
        // Capacity of twice the explorer count keeps the set below the default load factor, so it
        // never rehashes.
        Set<Explorer> mapping = new HashSet<Explorer>(all.size() * 2);
        for (final Explorer explorer : all) {
            if (transportType.equals(explorer.getTransportIdentifier())) {
                mapping.add(explorer);
            }
        }
        return mapping;
    }

    /**
     * Returns the first incoming-connection explorer on the transport, or null when none matches.
     */
    private IncomingConnectionExplorer getIncomingConnectionExplorer(String transportType) {
        Collection<Explorer> explorers = getExplorers();
        for (final Explorer explorer : explorers) {
            if (explorer instanceof IncomingConnectionExplorer &&
                    explorer.getTransportIdentifier().equals(transportType)) {
                return (IncomingConnectionExplorer) explorer;
            }
        }
        return null;
    }

    private class ExchangeDeviceServicesRunnable implements Runnable {
        private final Explorer explorer;
        private final Device remoteDevice;
        private final String servicesHash;
        private final String channel;

        private ExchangeDeviceServicesRunnable(Device remoteDevice, Explorer explorer,
                String servicesHash, String channel) {
            this.explorer = explorer;
            this.remoteDevice = remoteDevice;
            this.servicesHash = servicesHash;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Set.add returns false when this UUID is already present, so only one exchange per
            // device runs at a time. A later connection from the same device during that exchange
            // is dropped, not queued.
            if (!servicesExchangeInProgress.add(remoteDevice.getUuid())) {
                // Different thread was already running for for the same device so return.
                Log.info(TAG,
                        "Services already being exchanged for :" + remoteDevice.getUuid());
                return;
            }
            try {
                DeviceServices deviceServices = DiscoveryUtil.servicesFoundWithHash(
                        remoteDevice, servicesHash, discoveryStore, DiscoveryManager.this, explorer,
                        false);
                // The hash path returns null when it cannot resolve the services. Only then is the
                // slower explicit exchange done over the channel the device connected on.
                if (deviceServices == null) {
                    // serviceHash did not match or this is not a whipserlink2 device.
                    // Services need to be explicitly exchanged.
                    deviceServices = DiscoveryUtil.exchangeDeviceServices(remoteDevice,
                            DiscoveryManager.this, channel, explorer, discoveryStore);
                }

                // getIncomingConnectionExplorer returns null when no IncomingConnectionExplorer
                // serves this channel, and that null is passed on as it is.
                if (deviceServices != null) {
                    // get IncomingConnectionExplorer
                    getDiscoveryManager2().devicesFound(getIncomingConnectionExplorer(channel),
                            deviceServices);
                }
            }finally {
                // The UUID is removed in finally, so a failed or thrown exchange does not block
                // later exchanges for the same device.
                servicesExchangeInProgress.remove(remoteDevice.getUuid());
            }
        }
    }

    /**
     * A null explorer is skipped. Throwable is caught so stop() always reaches DiscoveryManager2
     * and the verifier.
     */
    private void stopExplorerSafely(Explorer explorer, boolean mobile) {
        if (explorer != null) {
            try {
                explorer.stop(mobile);
            } catch (Throwable t) {
                Log.debug(TAG, "Fail to stop the explorer", t);
            }
        }
    }

    private Set<String> searchForDevicesAndGetFailedExplorers(List<String> explorerIds,
            boolean refreshCache) {
        final Set<String> failedExplorers = new HashSet<String>();
        // An id that does not resolve to an explorer counts as failed, as does any Throwable from
        // search.
        for (String explorerId : explorerIds) {
            final Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    explorer.search(refreshCache);
                } catch (Throwable t) {
                    Log.debug(TAG, "Fail to search on explorer, explorer id="
                            + explorer.getExplorerIdentifier());
                    failedExplorers.add(explorer.getExplorerIdentifier());
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    private Set<String> cancelSearchAndGetFailedExplorers(List<String> explorerIds) {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds) {
            final Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    explorer.stopSearch();
                } catch (Throwable t) {
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id=" +
                            explorerId, t);
                    failedExplorers.add(explorerId);
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    private Set<String> makeDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, true);
    }

    private Set<String> makeNotDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, false);
    }

    /**
     * Shared by start and stop discoverable. Unknown ids and any Throwable both add the id to the
     * failed set.
     */
    private Set<String> changeDiscoverabilityByExplorerIds(List<String> explorerIds,
            boolean discoverable) {
        Set<String> failedExplorers = new HashSet<String>();
        for (String explorerId : explorerIds) {
            final Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                try {
                    if (discoverable) {
                        explorer.makeDiscoverable();
                    } else {
                        explorer.stopDiscoverable();
                    }
                } catch (Throwable t) {
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id=" +
                            explorerId, t);
                    failedExplorers.add(explorerId);
                }
            } else {
                failedExplorers.add(explorerId);
            }
        }
        return failedExplorers;
    }

    /**
     * Null means every available explorer. An empty list means none, so the action does nothing
     * and nothing is thrown.
     */
    private List<String> getExplorerIdList(List<String> explorerIds) {
        return explorerIds == null ? getAvailableExplorers() : explorerIds;
    }

    private List<String> getListFromArray(String[] explorerIds) {
        return explorerIds == null? null : Arrays.asList(explorerIds);
    }

    /**
     * An empty set means every explorer succeeded. Otherwise the action name and all failed ids go
     * into one IllegalStateException.
     */
    private void throwIfActionFailed(Set<String> failedExplorers, String action) {
        if (!failedExplorers.isEmpty()) {
            throw new IllegalStateException(
                    action + " failed on explorers, explorers ids=" + failedExplorers);
        }
    }

}
