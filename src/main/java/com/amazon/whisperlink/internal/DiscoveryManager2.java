/*
 * Keeps an in-memory table of discovered remote devices, keyed by uuid, built from the reports
 * that explorers send for their transports. DiscoveryManager2 applies each found, lost or network
 * event to the private Store while holding networkLock. It then passes every non-empty batch of
 * MergeResult objects to EndpointDiscoveryService.onDiscoveryMerged. Store keeps one Record per
 * device behind two locks: updateLock orders writers, and readLock is also taken wherever the map
 * is swapped or written so that getDevice can read with readLock alone. Util does the
 * field-by-field device merge, the service diff by sid and the route merge. start records the
 * local account hint that reAnnounceDiscoveryRecords later compares against.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager2 {
    private static final String TAG = "DiscoveryManager2";
    /**
     * Receives every non-empty batch of merge results, always from inside networkLock.
     */
    private final EndpointDiscoveryService endpointDiscoveryService;
    /**
     * Guards disabledTransportIds and wraps each store update together with its callback, so
     * listeners get batches in the order the store applied them.
     */
    private final Object networkLock = new Object();
    private final Store store = new Store();
    /**
     * The local device's account hint as of the last start or reAnnounceDiscoveryRecords call; a
     * change in it triggers the account purge.
     */
    private String accountHint = null;
    /**
     * Transport ids whose reports are dropped and whose stored routes have been removed; rebuilt
     * on every network event.
     */
    private List<String> disabledTransportIds = new ArrayList<>();

    public DiscoveryManager2(EndpointDiscoveryService endpointDiscoveryService) {
        this.endpointDiscoveryService = endpointDiscoveryService;
    }

    /**
     * Lets subclasses run their own work under the same lock that orders store updates and
     * callbacks.
     */
    protected Object getNetworkLock() {
        return this.networkLock;
    }

    /**
     * With no connection at all, both "inet" and "cloud" are disabled; with only mobile, just
     * "inet" is disabled; with wifi or ethernet, the list ends up empty. Re-enabling a transport
     * does not bring back removed routes; they return only when an explorer reports the device
     * again.
     */
    public void onNetworkEvent(NetworkStateSnapshot networkState) {
        Log.debug(TAG, "onNetworkEvent: " + networkState);
        synchronized (this.networkLock) {
            // Cleared first so a transport that this event re-enables stops being filtered.
            this.disabledTransportIds.clear();
            if (!networkState.isWifiOrEthernetOrMobileConnected()) {
                this.disabledTransportIds.add("inet");
                this.disabledTransportIds.add("cloud");
            } else if (!networkState.isWifiOrEthernetConnected()) {
                this.disabledTransportIds.add("inet");
            }
            disableTransports();
        }
    }

    /**
     * Drops the "inet" and "cloud" routes from every record and blocks new reports on those
     * transports; the records themselves and routes of other transports stay.
     */
    public void stop() {
        Log.info(TAG, "stop");
        synchronized (this.networkLock) {
            this.disabledTransportIds.clear();
            this.disabledTransportIds.add("inet");
            this.disabledTransportIds.add("cloud");
            disableTransports();
        }
    }

    /**
     * Caller must hold networkLock, because it reads disabledTransportIds. An empty list skips the
     * store, and listeners are called only if at least one record lost a route.
     */
    private void disableTransports() {
        if (!this.disabledTransportIds.isEmpty()) {
            List<MergeResult> results = this.store.removeRoutes(this.disabledTransportIds);
            if (!results.isEmpty()) {
                this.endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    /**
     * Registers the local device with the service and re-enables every transport until the next
     * network event or stop.
     */
    public void start() {
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        this.endpointDiscoveryService.setLocalDevice(localDevice);
        this.accountHint = localDevice.getAccountHint();
        synchronized (this.networkLock) {
            this.disabledTransportIds.clear();
        }
    }

    /**
     * Does nothing unless the local account hint differs from the stored one, judged by
     * StringUtil.sameString. The stored hint is updated either way. On a change, the tcomm
     * explorer's cache is cleared, and then, under the lock, the new local device is set and
     * account data is purged from every record.
     */
    public void reAnnounceDiscoveryRecords() {
        String previousAccountHint = this.accountHint;
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        this.accountHint = localDevice.getAccountHint();
        if (!StringUtil.sameString(previousAccountHint, this.accountHint)) {
            Explorer tCommExplorer = null;
            // Only the first explorer whose identifier is "tcomm" is used; if there is none, the
            // cache step is skipped.
            for (Explorer explorer : PlatformCoreManager.getPlatformManager().getExplorers()) {
                if ("tcomm".equals(explorer.getExplorerIdentifier())) {
                    tCommExplorer = explorer;
                    break;
                }
            }
            if (tCommExplorer != null) {
                tCommExplorer.clearCacheForDiscoveryManager2();
            }
            synchronized (this.networkLock) {
                this.endpointDiscoveryService.setLocalDevice(localDevice);
                List<MergeResult> results = this.store.purgeAccount();
                if (!results.isEmpty()) {
                    this.endpointDiscoveryService.onDiscoveryMerged(results);
                }
            }
        }
    }

    /**
     * Wraps one report in a list so that the batch path's filtering and locking apply.
     */
    public void devicesFound(Explorer explorer, DeviceServices deviceServices) {
        List<DeviceServices> devices = new ArrayList<>();
        devices.add(deviceServices);
        devicesFound(explorer, devices);
    }

    /**
     * The whole batch is dropped when the explorer's transport is disabled. Otherwise each device
     * is merged, and only the devices that changed go to listeners, all in one callback.
     */
    public void devicesFound(Explorer explorer, List<DeviceServices> list) {
        synchronized (this.networkLock) {
            if (this.disabledTransportIds.contains(explorer.getTransportIdentifier())) {
                return;
            }
            List<MergeResult> results = this.store.merge(explorer, list);
            if (!results.isEmpty()) {
                this.endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    public void devicesLost(Explorer explorer, DeviceServices device) {
        List<DeviceServices> devices = new ArrayList<>();
        devices.add(device);
        devicesLost(explorer, devices);
    }

    /**
     * Each lost report's own route for the explorer's transport decides whether the stored route
     * is removed; see Store.removeRoute.
     */
    public void devicesLost(Explorer explorer, List<DeviceServices> services) {
        synchronized (this.networkLock) {
            if (this.disabledTransportIds.contains(explorer.getTransportIdentifier())) {
                return;
            }
            List<MergeResult> results = this.store.removeRoutes(explorer, services);
            if (!results.isEmpty()) {
                this.endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    /**
     * Removes the whole record whatever transport reported it, without checking the disabled list.
     * Listeners get one result that lists all of its services as lost.
     */
    public void uuidLost(String uuid) {
        synchronized (this.networkLock) {
            MergeResult result = this.store.removeUuid(uuid);
            if (result != null) {
                List<MergeResult> results = new ArrayList<>();
                results.add(result);
                this.endpointDiscoveryService.onDiscoveryMerged(results);
            }
        }
    }

    /**
     * Not under networkLock; Store.getDevice needs only readLock, so this can run while a merge is
     * in progress and returns a deep copy.
     */
    public Device getDevice(String uuid) {
        return this.store.getDevice(uuid);
    }

    /**
     * Returns one DeviceServices for each device that offers sid appUuid, each carrying only that
     * one description.
     */
    List<DeviceServices> getDeviceServices(String appUuid) {
        synchronized (this.networkLock) {
            return this.store.getDeviceServices(appUuid);
        }
    }

    /**
     * One device's change: whether device fields changed, which transport routes changed, services
     * found and lost by sid, and a snapshot of the device and its services afterwards. The
     * collections stay null until something is recorded, and the getters return empty ones instead
     * of null.
     */
    static class MergeResult {
        private boolean deviceChanged;
        private DeviceServices deviceServices;
        private List<String> routesChanged = null;
        private Map<String, Description> servicesFound = null;
        private Map<String, Description> servicesLost = null;

        boolean isDeviceChanged() {
            return this.deviceChanged;
        }

        /**
         * The list is created on first use, so a non-null routesChanged always means at least one
         * route changed.
         */
        private void addChangedRoute(String transportId) {
            if (this.routesChanged == null) {
                this.routesChanged = new ArrayList();
            }
            this.routesChanged.add(transportId);
        }

        List<String> getRoutesChanged() {
            return this.routesChanged == null ? Collections.emptyList() : this.routesChanged;
        }

        DeviceServices getDeviceServices() {
            return this.deviceServices;
        }

        Map<String, Description> getServicesFound() {
            return this.servicesFound == null ? Collections.emptyMap() : this.servicesFound;
        }

        Map<String, Description> getServicesLost() {
            return this.servicesLost == null ? Collections.emptyMap() : this.servicesLost;
        }

        /**
         * True if any kind of change was recorded.
         */
        boolean hasChanges() {
            // Null checks are enough, because diffServices sets the maps only when they are
            // non-empty and routesChanged is created only when a route is added.
            return !(this.servicesFound == null && this.servicesLost == null && !this.deviceChanged && this.routesChanged == null);
        }

        @Override
        public String toString() {
            // Expects deviceServices to be set; every result that Store returns has it.
            StringBuffer stringBuffer = new StringBuffer("MergeResult");
            stringBuffer.append(" uuid=");
            stringBuffer.append(this.deviceServices.getDevice().getUuid());
            stringBuffer.append(" acct=");
            stringBuffer.append(this.deviceServices.getDevice().getAccountHint());
            stringBuffer.append(" deviceChanged=");
            stringBuffer.append(this.deviceChanged);
            stringBuffer.append(" routesChanged=");
            stringBuffer.append(getRoutesChanged());
            stringBuffer.append(" svcFound=");
            stringBuffer.append(getServicesFound().keySet());
            stringBuffer.append(" svcLost=");
            stringBuffer.append(getServicesLost().keySet());
            stringBuffer.append(" svcs=[");
            // Only the counts are compared. For example, a new device with 3 services has 3 found,
            // so its list prints as <same_as_found>.
            if (getServicesFound().size() == this.deviceServices.getServices().size()) {
                stringBuffer.append("<same_as_found>]");
            } else {
                for (Description description : this.deviceServices.getServices()) {
                    stringBuffer.append(description.getSid());
                    stringBuffer.append(" ");
                }
                stringBuffer.append("]");
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Both locks are always nested with updateLock outside and readLock inside, which keeps the
     * two from deadlocking each other.
     */
    private static class Store {
        private final Object readLock;
        private Map<String, Record> records;
        private final Object updateLock;

        /**
         * One device and its services by sid. merge replaces a Record as a whole, while
         * removeRoutes, removeRoute and purgeAccount change its device's routes and capabilities
         * in place.
         */
        private static class Record {
            private Device device;
            private Map<String, Description> services;

            public Record(Device device, Map<String, Description> services) {
                this.device = device;
                this.services = services;
            }

            public Device getDevice() {
                return this.device;
            }

            public Map<String, Description> getServices() {
                return this.services;
            }
        }

        private Store() {
            this.records = new HashMap();
            this.readLock = new Object();
            this.updateLock = new Object();
        }

        /**
         * Builds a new Device from the incoming one, or from the stored one merged with it. A new
         * device keeps only the route of this explorer's transport. An existing device keeps all
         * its old routes plus the merged route for this transport. The new record is stored only
         * when something changed; otherwise the result is null.
         */
        public MergeResult merge(Explorer explorer, Device device, List<Description> services) {
            MergeResult mergeResult = new MergeResult();
            // Services outside the access level hinted for this device are dropped before diffing,
            // so they are never reported as found or stored.
            Map<String, Description> servicesBySid = Util.convert(services, WhisperLinkUtil.getHintedAuthLevel(device));
            Device mergedDevice = new Device();
            synchronized (this.updateLock) {
                Record record = this.records.get(device.getUuid());
                if (record == null) {
                    Util.diffServices(null, servicesBySid, mergeResult);
                    mergeResult.deviceChanged = true;
                    Util.copyDeviceInfo(device, mergedDevice);
                    mergeResult.addChangedRoute(explorer.getTransportIdentifier());
                    // The incoming device must carry a route for the explorer's transport, since
                    // the value from get is deep-copied without a null check.
                    Route route = device.getRoutes().get(explorer.getTransportIdentifier()).deepCopy();
                    // "inet" routes are stored with an empty uri; removeRoute strips reports the
                    // same way before comparing.
                    Util.stripInetUri(route, explorer.getTransportIdentifier());
                    mergedDevice.putToRoutes(explorer.getTransportIdentifier(), route);
                } else {
                    Util.diffServices(record.getServices(), servicesBySid, mergeResult);
                    // Field values the incoming device leaves empty keep their stored values; only
                    // a change in account hint or a non-empty different value counts as a change.
                    mergeResult.deviceChanged = Util.mergeDeviceInfo(record.getDevice(), device, mergedDevice);
                    // Route objects are copied from the old record, so mergeRoutes below never
                    // changes a stored route that getDevice may be reading.
                    for (Map.Entry<String, Route> entry : record.getDevice().getRoutes().entrySet()) {
                        mergedDevice.putToRoutes(entry.getKey(), entry.getValue().deepCopy());
                    }
                    if (Util.mergeRoutes(mergedDevice, device, explorer.getTransportIdentifier())) {
                        mergeResult.addChangedRoute(explorer.getTransportIdentifier());
                    }
                }
                // Re-reporting an identical device with the same services gives no found or lost
                // services, deviceChanged false and an unchanged route, so the result is null and
                // the record is left untouched.
                if (mergeResult.hasChanges()) {
                    // Whatever services this transport just reported become the stored set, so a
                    // sid missing from this report has been counted as lost.
                    Record mergedRecord = new Record(mergedDevice, servicesBySid);
                    mergeResult.deviceServices = createDeviceServices(mergedRecord);
                    // readLock is held only for the swap, so getDevice sees either the whole old
                    // record or the whole new one.
                    synchronized (this.readLock) {
                        this.records.put(mergedDevice.getUuid(), mergedRecord);
                    }
                    Log.info(TAG, "merge() " + explorer.getExplorerIdentifier() + " " + mergeResult.toString());
                } else {
                    Log.info(TAG, "merge() " + explorer.getExplorerIdentifier() + " noChanges uuid=" + device.getUuid());
                    mergeResult = null;
                }
            }
            return mergeResult;
        }

        public List<MergeResult> merge(Explorer explorer, List<DeviceServices> devices) {
            List<MergeResult> results = new ArrayList<>();
            // Holding updateLock across the loop keeps other writers out for the whole batch; the
            // nested merge can take it again because Java monitors are reentrant.
            synchronized (this.updateLock) {
                for (DeviceServices deviceServices : devices) {
                    MergeResult result = merge(explorer, deviceServices.getDevice(), deviceServices.getServices());
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
            return results;
        }

        /**
         * Removes the listed transports' routes from each record in place. Services and
         * deviceChanged are not touched. A record left with no routes stays in the map, and a
         * result is made only for records that lost a route.
         */
        public List<MergeResult> removeRoutes(List<String> transportIds) {
            List<MergeResult> results = new ArrayList<>();
            synchronized (this.updateLock) {
                synchronized (this.readLock) {
                    for (Record record : this.records.values()) {
                        MergeResult mergeResult = new MergeResult();
                        for (String transportId : transportIds) {
                            if (record.getDevice().getRoutes().remove(transportId) != null) {
                                mergeResult.addChangedRoute(transportId);
                            }
                        }
                        if (mergeResult.routesChanged != null) {
                            mergeResult.deviceServices = createDeviceServices(record);
                            results.add(mergeResult);
                        }
                    }
                }
            }
            return results;
        }

        /**
         * The route is removed only when the stored route equals the reported one, or when the
         * report has no route. A loss report carrying a different route leaves the stored route in
         * place. Returns null when nothing was removed.
         */
        public MergeResult removeRoute(String uuid, Explorer explorer, Route route) {
            Record record;
            MergeResult mergeResult = new MergeResult();
            synchronized (this.updateLock) {
                // The route is taken out and, on a mismatch, put back, all while both locks are
                // held, so getDevice never sees it missing.
                synchronized (this.readLock) {
                    record = this.records.get(uuid);
                    if (record != null) {
                        Route storedRoute = record.getDevice().getRoutes().remove(explorer.getTransportIdentifier());
                        if (storedRoute != null) {
                            // The reported route is compared as it would be stored; a report with
                            // no route for this transport removes it.
                            Route reported = route == null ? null : route.deepCopy();
                            if (reported != null) {
                                Util.stripInetUri(reported, explorer.getTransportIdentifier());
                            }
                            // Route.equals decides the match. For example, a stored "inet" route
                            // with uri "" matches a report that differs only in uri, because the
                            // report was stripped first.
                            if (reported == null || storedRoute.equals(reported)) {
                                mergeResult.addChangedRoute(explorer.getTransportIdentifier());
                            } else {
                                record.getDevice().getRoutes().put(explorer.getTransportIdentifier(), storedRoute);
                            }
                        }
                    }
                }
            }
            if (mergeResult.routesChanged != null) {
                mergeResult.deviceServices = createDeviceServices(record);
                Log.info(TAG, "removeRoute() " + explorer.getExplorerIdentifier() + " " + mergeResult.toString());
                return mergeResult;
            }
            Log.info(TAG, "removeRoute() " + explorer.getExplorerIdentifier() + " noChanges uuid=" + uuid);
            return null;
        }

        /**
         * The route for the comparison is taken from each lost report for the explorer's
         * transport; when a report has none, the stored route is removed unconditionally.
         */
        public List<MergeResult> removeRoutes(Explorer explorer, List<DeviceServices> deviceServices) {
            List<MergeResult> results = new ArrayList<>();
            synchronized (this.updateLock) {
                for (DeviceServices lost : deviceServices) {
                    MergeResult result = removeRoute(lost.getDevice().getUuid(), explorer, lost.getDevice().getRoutes().get(explorer.getTransportIdentifier()));
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
            return results;
        }

        /**
         * The result carries a copy of the device with an empty service list, every stored service
         * as lost and deviceChanged true. No routes are listed as changed even though the device
         * is gone.
         */
        public MergeResult removeUuid(String uuid) {
            MergeResult mergeResult;
            synchronized (this.updateLock) {
                Record record = this.records.remove(uuid);
                if (record == null) {
                    mergeResult = null;
                } else {
                    mergeResult = new MergeResult();
                    mergeResult.deviceServices = new DeviceServices();
                    mergeResult.deviceServices.setDevice(record.getDevice().deepCopy());
                    mergeResult.servicesLost = record.getServices();
                }
            }
            if (mergeResult != null) {
                mergeResult.deviceChanged = true;
                mergeResult.deviceServices.setServices(new ArrayList());
                Log.info(TAG, "removeUuid() " + mergeResult.toString());
            }
            return mergeResult;
        }

        /**
         * The map is swapped under both locks, so the old records can be turned into results
         * afterwards without holding any lock. Each result lists every route as changed, an empty
         * route map and all services lost.
         */
        public List<MergeResult> clear() {
            List<MergeResult> results = new ArrayList<>();
            Map<String, Record> oldRecords;
            synchronized (this.updateLock) {
                Log.info(TAG, "Clearing the discovery database.");
                synchronized (this.readLock) {
                    oldRecords = this.records;
                    this.records = new HashMap();
                }
            }
            for (Record record : oldRecords.values()) {
                MergeResult mergeResult = new MergeResult();
                for (String routeKey : record.getDevice().getRoutes().keySet()) {
                    mergeResult.addChangedRoute(routeKey);
                }
                record.getDevice().getRoutes().clear();
                mergeResult.deviceServices = new DeviceServices(record.getDevice(), Collections.emptyList());
                mergeResult.deviceChanged = true;
                mergeResult.servicesLost = record.getServices();
                results.add(mergeResult);
            }
            return results;
        }

        /**
         * Walks every record under updateLock; the devices returned are deep copies.
         */
        public List<DeviceServices> getDeviceServices(String appUuid) {
            List<DeviceServices> result = new ArrayList<>();
            synchronized (this.updateLock) {
                for (Record record : this.records.values()) {
                    if (record.getServices().containsKey(appUuid)) {
                        List<Description> services = new ArrayList<>(1);
                        services.add(record.getServices().get(appUuid));
                        result.add(new DeviceServices(record.getDevice().deepCopy(), services));
                    }
                }
            }
            return result;
        }

        /**
         * Returns a deep copy so that callers cannot change the stored device; null for an unknown
         * uuid.
         */
        public Device getDevice(String uuid) {
            synchronized (this.readLock) {
                Record record = this.records.get(uuid);
                if (record != null) {
                    return record.getDevice().deepCopy();
                }
                return null;
            }
        }

        /**
         * Makes a result for every stored record, even one where nothing was removed, each marked
         * deviceChanged. Each record loses its "cloud" route and the tcommDeviceSerial capability
         * in place.
         */
        public List<MergeResult> purgeAccount() {
            List<MergeResult> results;
            synchronized (this.updateLock) {
                synchronized (this.readLock) {
                    results = new ArrayList<>(this.records.size());
                    for (Record record : this.records.values()) {
                        MergeResult mergeResult = new MergeResult();
                        mergeResult.deviceChanged = true;
                        if (record.getDevice().getRoutes().remove("cloud") != null) {
                            mergeResult.addChangedRoute("cloud");
                        }
                        Util.removeAccountPrivateData(record.getDevice());
                        mergeResult.deviceServices = createDeviceServices(record);
                        results.add(mergeResult);
                    }
                }
            }
            return results;
        }

        /**
         * The device is deep-copied; descriptions are added as the objects held in the record.
         */
        private DeviceServices createDeviceServices(Record record) {
            DeviceServices deviceServices = new DeviceServices();
            deviceServices.setDevice(record.getDevice().deepCopy());
            for (Description description : record.getServices().values()) {
                deviceServices.addToServices(description);
            }
            return deviceServices;
        }

        private void logDB(String desc) {
            synchronized (this.updateLock) {
                Log.debug(TAG, "logDB ===== " + desc + " Start =====");
                for (Record record : this.records.values()) {
                    StringBuffer stringBuffer = new StringBuffer("logDB ");
                    stringBuffer.append(record.getDevice().toString());
                    stringBuffer.append(", ");
                    for (String sid : record.getServices().keySet()) {
                        stringBuffer.append(sid);
                        stringBuffer.append(", ");
                    }
                    Log.debug(TAG, stringBuffer.toString());
                }
                Log.debug(TAG, "logDB ===== " + desc + " End =====");
            }
        }
    }

    private static class Util {
        /**
         * String fields take the incoming value only when it is non-empty and differs. The account
         * hint instead follows the incoming value whenever the two differ, even when it is empty.
         * For example, stored name "A" with an incoming "" keeps "A", while stored hint "x" with
         * an incoming null becomes null and counts as a change.
         */
        public static boolean mergeDeviceInfo(Device initialDev, Device im, Device outDev) {
            boolean changed = false;
            // Index 0 keeps the stored value, index 1 takes the incoming one.
            Device[] deviceArr = new Device[]{initialDev, im};
            outDev.setUuid(im.getUuid());
            int friendlyNameIndex = shouldMerge(initialDev.getFriendlyName(), im.getFriendlyName()) ? 1 : 0;
            changed |= friendlyNameIndex == 1;
            outDev.setFriendlyName(deviceArr[friendlyNameIndex].getFriendlyName());
            int accountHintIndex = StringUtil.sameString(initialDev.getAccountHint(), im.getAccountHint()) ? 0 : 1;
            changed |= accountHintIndex == 1;
            outDev.setAccountHint(deviceArr[accountHintIndex].getAccountHint());
            int familyHintIndex = shouldMerge(initialDev.getFamilyHint(), im.getFamilyHint()) ? 1 : 0;
            changed |= familyHintIndex == 1;
            outDev.setFamilyHint(deviceArr[familyHintIndex].getFamilyHint());
            int cdsIdIndex = shouldMerge(initialDev.getCdsId(), im.getCdsId()) ? 1 : 0;
            changed |= cdsIdIndex == 1;
            outDev.setCdsId(deviceArr[cdsIdIndex].getCdsId());
            int deviceTypeIndex = shouldMerge(initialDev.getDeviceType(), im.getDeviceType()) ? 1 : 0;
            changed |= deviceTypeIndex == 1;
            outDev.setDeviceType(deviceArr[deviceTypeIndex].getDeviceType());
            int protocolVersionIndex = shouldMerge(initialDev.getExtProtocolVersion(), im.getExtProtocolVersion()) ? 1 : 0;
            changed |= protocolVersionIndex == 1;
            outDev.setExtProtocolVersion(deviceArr[protocolVersionIndex].getExtProtocolVersion());
            // Requires the stored device to have extended info. Records built through
            // copyDeviceInfo always have it, since a missing one is replaced with an empty
            // ExtendedInfo.
            outDev.setExInfo(initialDev.getExInfo().deepCopy());
            changed |= mergeDeviceExtendedInfo(outDev, im);
            return changed;
        }

        public static void copyDeviceInfo(Device initialDev, Device outDev) {
            outDev.setUuid(initialDev.getUuid());
            outDev.setFriendlyName(initialDev.getFriendlyName());
            outDev.setAccountHint(initialDev.getAccountHint());
            outDev.setFamilyHint(initialDev.getFamilyHint());
            outDev.setCdsId(initialDev.getCdsId());
            outDev.setDeviceType(initialDev.getDeviceType());
            outDev.setExtProtocolVersion(initialDev.getExtProtocolVersion());
            if (initialDev.getExInfo() != null) {
                outDev.setExInfo(initialDev.getExInfo().deepCopy());
            } else {
                outDev.setExInfo(new ExtendedInfo());
            }
        }

        /**
         * With no stored route for this transport, a stripped copy of the incoming one is added
         * and counts as a change. Otherwise the stored route is updated in place and the result
         * comes from mergeRoute.
         */
        public static boolean mergeRoutes(Device outDev, Device source, String transportId) {
            boolean changed = true;
            if (outDev.getRoutes() == null || !outDev.getRoutes().containsKey(transportId)) {
                Route route = source.getRoutes().get(transportId).deepCopy();
                stripInetUri(route, transportId);
                outDev.putToRoutes(transportId, route);
            } else {
                changed = mergeRoute(outDev.getRoutes().get(transportId), source.getRoutes().get(transportId));
            }
            return changed;
        }

        /**
         * Keyed by sid, so when two descriptions share a sid the later one in the list is kept.
         */
        public static Map<String, Description> convert(List<Description> srvcs, int authLevel) {
            Map<String, Description> servicesBySid = new HashMap<>();
            for (Description description : srvcs) {
                if (WhisperLinkUtil.isServiceWithinAccessLevel(description, authLevel)) {
                    servicesBySid.put(description.getSid(), description);
                }
            }
            return servicesBySid;
        }

        /**
         * Compares sids only: a description that changes under the same sid is neither found nor
         * lost. For example, old {a,b} and new {b,c} give found {c} and lost {a}. A null map
         * counts as empty.
         */
        public static void diffServices(Map<String, Description> oldMap, Map<String, Description> im, MergeResult outMR) {
            Map<String, Description> lost = new HashMap<>();
            Map<String, Description> found = new HashMap<>();
            if (oldMap != null) {
                lost.putAll(oldMap);
            }
            if (im != null) {
                found.putAll(im);
            }
            if (oldMap != null) {
                for (String sid : oldMap.keySet()) {
                    found.remove(sid);
                }
            }
            if (im != null) {
                for (String sid : im.keySet()) {
                    lost.remove(sid);
                }
            }
            if (!found.isEmpty()) {
                outMR.servicesFound = found;
            }
            if (!lost.isEmpty()) {
                outMR.servicesLost = lost;
            }
        }

        /**
         * Changes the route in place, and only for the "inet" transport.
         */
        public static void stripInetUri(Route route, String transportId) {
            if (transportId.equals("inet")) {
                route.setUri("");
            }
        }

        /**
         * True only when the incoming value is non-empty and differs, so an empty incoming string
         * never overwrites a stored one.
         */
        private static boolean shouldMerge(String o, String n) {
            return !(StringUtil.isEmpty(n) || StringUtil.sameString(o, n));
        }

        /**
         * When there is no stored extended info, the whole incoming one is copied in. Incoming
         * null means no change. Each string field follows the shouldMerge rule, and capabilities
         * are merged last.
         */
        private static boolean mergeDeviceExtendedInfo(Device outDev, Device source) {
            boolean changed = false;
            if (outDev.getExInfo() == null) {
                if (source.getExInfo() != null) {
                    outDev.setExInfo(source.getExInfo().deepCopy());
                    return true;
                }
                outDev.setExInfo(new ExtendedInfo());
            }
            if (source.getExInfo() == null) {
                return false;
            }
            ExtendedInfo ex = outDev.getExInfo();
            ExtendedInfo exsource = source.getExInfo();
            if (shouldMerge(ex.getDeviceClassMajor(), exsource.getDeviceClassMajor())) {
                ex.setDeviceClassMajor(exsource.getDeviceClassMajor());
                changed = true;
            }
            if (shouldMerge(ex.getDeviceClassMinor(), exsource.getDeviceClassMinor())) {
                ex.setDeviceClassMinor(exsource.getDeviceClassMinor());
                changed = true;
            }
            if (shouldMerge(ex.getManufacturer(), exsource.getManufacturer())) {
                ex.setManufacturer(exsource.getManufacturer());
                changed = true;
            }
            if (shouldMerge(ex.getModel(), exsource.getModel())) {
                ex.setModel(exsource.getModel());
                changed = true;
            }
            if (shouldMerge(ex.getOSMajor(), exsource.getOSMajor())) {
                ex.setOSMajor(exsource.getOSMajor());
                changed = true;
            }
            if (shouldMerge(ex.getOSMinor(), exsource.getOSMinor())) {
                ex.setOSMinor(exsource.getOSMinor());
                changed = true;
            }
            return changed | mergeDeviceCapabilities(ex, exsource);
        }

        /**
         * Incoming capability entries that are empty change nothing. An empty stored set takes the
         * incoming Dictionary object itself. Otherwise each key is updated when its incoming value
         * is non-empty and differs. Stored keys are never removed: stored {a=1,b=2} with incoming
         * {b=3,c=} gives {a=1,b=3}.
         */
        private static boolean mergeDeviceCapabilities(ExtendedInfo od, ExtendedInfo im) {
            boolean changed = false;
            Map<String, String> entries = im.getCapabilities() != null ? im.getCapabilities().getEntries() : null;
            if (entries == null || entries.isEmpty()) {
                return false;
            }
            Dictionary capabilities = od.getCapabilities();
            Map<String, String> storedEntries = capabilities != null ? capabilities.getEntries() : null;
            if (storedEntries == null || storedEntries.isEmpty()) {
                od.setCapabilities(im.getCapabilities());
                return true;
            }
            for (String key : entries.keySet()) {
                String value = entries.get(key);
                if (shouldMerge(storedEntries.get(key), value)) {
                    capabilities.putToEntries(key, value);
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * The ipv4 check must come first, because it is the step that can reset changed to false.
         * Addresses are taken only when non-null and different, but ports follow any difference,
         * including 0. For example, a stored unsecure port 4000 with an incoming 0 becomes 0 and
         * counts as a change.
         */
        private static boolean mergeRoute(Route od, Route im) {
            boolean changed = true;
            if (im.ipv4 == null || im.ipv4.equals(od.ipv4)) {
                changed = false;
            } else {
                od.ipv4 = im.ipv4;
            }
            if (im.ipv6 != null && !im.ipv6.equals(od.ipv6)) {
                od.ipv6 = im.ipv6;
                changed = true;
            }
            if (im.hardwareAddr != null && !im.hardwareAddr.equals(od.hardwareAddr)) {
                od.hardwareAddr = im.hardwareAddr;
                changed = true;
            }
            if (im.getUnsecurePort() != od.getUnsecurePort()) {
                od.setUnsecurePort(im.getUnsecurePort());
                changed = true;
            }
            if (im.getSecurePort() != od.getSecurePort()) {
                od.setSecurePort(im.getSecurePort());
                changed = true;
            }
            return changed;
        }

        /**
         * Returns true only if a non-empty tcommDeviceSerial value was removed; any missing level
         * on the way leaves the device unchanged.
         */
        private static boolean removeAccountPrivateData(Device initialDev) {
            ExtendedInfo exInfo = initialDev.getExInfo();
            if (exInfo != null) {
                Dictionary capabilities = exInfo.getCapabilities();
                if (capabilities != null) {
                    Map<String, String> entries = capabilities.getEntries();
                    if (entries != null) {
                        return !StringUtil.isEmpty(entries.remove("tcommDeviceSerial"));
                    }
                }
            }
            return false;
        }

        /**
         * Treats 0 as no value, so an incoming 0 never replaces a stored number.
         */
        private static boolean shouldMerge(int o, int n) {
            return !(n == 0 || o == n);
        }
    }
}
