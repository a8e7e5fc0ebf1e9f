/*
 * Tracks one device as reported by several discovery explorers. It keeps the device info, service
 * descriptions keyed by sid, an enabled flag per explorer id, and a separate per-explorer device
 * that holds only that explorer's inet route. updateDevice enables the reporting explorer and
 * merges what it reported: inet routes go to that explorer's own device, and other transports go
 * to the shared device. Reads deep-copy the device, attach the inet route of the highest-priority
 * explorer, and may then trim routes to the transports of enabled or disabled explorers. Enabling
 * explorers can emit counter metrics, and public methods synchronize on the record.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DeviceServicesRecord {
    private static final String TAG = "DeviceServicesRecord";
    /**
     * Explorer id to whether that explorer currently reports the device; removeDevice stores false
     * rather than removing the entry, so disabled explorers stay known.
     */
    private final Map<String, Boolean> enabledExplorers;
    /**
     * Service descriptions keyed by their sid; at most one description per sid.
     */
    private final Map<String, Description> servicesMap;
    /**
     * getDevice and getDeviceAndAllExplorerRoutes call deepCopy on this, so it must be non-null
     * before they run.
     */
    private Device _device;
    /**
     * Per explorer id, a Device used only as a holder for the inet route that explorer found;
     * entries are created lazily by getInetExplorerDevice, even during reads.
     */
    private Map<String, Device> inetExplorerDevices;
    /**
     * Inet explorer ids, most preferred first; an id not in this list is never chosen as the inet
     * route source.
     */
    private LinkedList<String> inetExplorersPriority;

    public DeviceServicesRecord(Device device) {
        this(device, null);
    }

    public DeviceServicesRecord(Device device, Description serviceDescription) {
        if (device != null) {
            // Routes are dropped from the stored device so routes enter the record only through
            // updateDevice or setDevice.
            this._device = new Device(device);
            this._device.routes = null;
        }

        this.servicesMap = new HashMap();
        if (serviceDescription != null) {
            this.servicesMap.put(serviceDescription.getSid(), serviceDescription);
        }

        this.enabledExplorers = new HashMap();
        this.inetExplorerDevices = new HashMap();
        this.inetExplorersPriority = new LinkedList();
        initializeInetExplorersPriority();
    }

    public synchronized Device getDevice() {
        return getConsolidatedRouteDevice();
    }

    // "mdns" ends up ahead of "tclocal" in the priority list.
    private synchronized void initializeInetExplorersPriority() {
        this.inetExplorersPriority.clear();
        this.inetExplorersPriority.addFirst("tclocal");
        this.inetExplorersPriority.addFirst("mdns");
    }

    /**
     * Only moves an id already in the list, so unknown ids are ignored; e.g. [mdns, tclocal] with
     * "tclocal" becomes [tclocal, mdns].
     */
    private synchronized void assignInetExplorerHighestPriority(String explorerId) {
        if (this.inetExplorersPriority.remove(explorerId)) {
            this.inetExplorersPriority.addFirst(explorerId);
        }
    }

    /**
     * Walks the priority list front to back and returns the first id found in the set, so the
     * set's own order does not matter; null if none match.
     */
    private synchronized String getHighestPriorityInetExplorerInSet(Set<String> explorerIds) {
        Iterator<String> iter = this.inetExplorersPriority.iterator();
        while (iter.hasNext()) {
            String currentExplorerId = iter.next();
            if (explorerIds.contains(currentExplorerId)) {
                return currentExplorerId;
            }
        }
        return null;
    }

    /**
     * Picks the inet source from enabled explorers first, then falls back to any known explorer,
     * so a fully disabled device still carries its last inet route. E.g. enabled {tclocal}, known
     * {mdns, tclocal}, priority [mdns, tclocal] gives tclocal. The deep copy lets callers trim
     * routes without touching stored state.
     */
    private synchronized Device getConsolidatedRouteDevice() {
        Device consolidatedDevice = this._device.deepCopy();
        String ptxToUseForInet = getHighestPriorityInetExplorerInSet(getEnabledExplorerIds());
        if (ptxToUseForInet == null) {
            ptxToUseForInet = getHighestPriorityInetExplorerInSet(this.enabledExplorers.keySet());
        }
        if (ptxToUseForInet != null) {
            // If that explorer has no inet route yet, this lookup creates an empty holder device
            // and inetRoute is null.
            Route inetRoute = getDeviceRoute(getInetExplorerDevice(ptxToUseForInet), "inet");
            consolidatedDevice.putToRoutes("inet", inetRoute);
        }
        return consolidatedDevice;
    }

    private synchronized Device getInetExplorerDevice(String ptx) {
        Device ptxDevice = this.inetExplorerDevices.get(ptx);
        if (ptxDevice == null) {
            ptxDevice = new Device();
            this.inetExplorerDevices.put(ptx, ptxDevice);
        }
        return ptxDevice;
    }

    /**
     * Null for a null device, a null or empty routes map, or a missing transport key.
     */
    private Route getDeviceRoute(Device device, String transport) {
        if (device == null) {
            return null;
        }
        Map<String, Route> routes = device.routes;
        if (routes == null || routes.size() == 0) {
            return null;
        }
        return routes.get(transport);
    }

    /**
     * True flag with an enabled record gives routes trimmed to enabled transports; false gives the
     * full device regardless of state; true with a disabled record gives null.
     */
    public synchronized Device getDevice(boolean enabledOnly) {
        Device d = getConsolidatedRouteDevice();
        if (isEnabled() && enabledOnly) {
            return getDeviceWithEnabledRoutes(d);
        }
        if (!enabledOnly) {
            return d;
        }
        return null;
    }

    /**
     * For an enabled record, every transport that has an enabled explorer is removed, leaving only
     * routes not backed by an enabled explorer; a disabled record keeps all routes.
     */
    public synchronized Device getDisabledDevice() {
        Device d = getConsolidatedRouteDevice();
        if (isEnabled()) {
            return getDeviceWithDisabledRoutes(d);
        }
        return d;
    }

    /**
     * Stored as given, routes included, unlike the constructor.
     */
    public synchronized void setDevice(Device device) {
        this._device = device;
    }

    public synchronized boolean hasService(String sid) {
        if (StringUtil.isEmpty(sid)) {
            return false;
        }
        return this.servicesMap.containsKey(sid);
    }

    /**
     * The flag must equal the current enabled state, so false asks about a disabled record, not
     * about any record.
     */
    public synchronized boolean hasService(boolean enabledOnly, String sid) {
        if (StringUtil.isEmpty(sid)) {
            return false;
        }
        return this.servicesMap.containsKey(sid) && isEnabled() == enabledOnly;
    }

    /**
     * True when the sid is new or the stored description is not equal to the new one; an equal
     * description leaves the map as is and gives false. serviceDesc must be non-null.
     */
    public synchronized boolean updateService(Description serviceDesc) {
        String sid = serviceDesc.getSid();
        if (this.servicesMap.containsKey(sid)) {
            if (!this.servicesMap.get(sid).equals(serviceDesc)) {
                this.servicesMap.put(sid, serviceDesc);
                return true;
            }
        } else {
            this.servicesMap.put(sid, serviceDesc);
            return true;
        }
        return false;
    }

    public synchronized boolean removeService(String sid) {
        if (!this.servicesMap.containsKey(sid)) {
            return false;
        }
        this.servicesMap.remove(sid);
        return true;
    }

    /**
     * serviceFound is true only when this call switches the explorer from disabled or unknown to
     * enabled. The priority bump needs that switch plus an inet report from an explorer other than
     * tclocal. Returns true on the switch or on any info or route change.
     */
    public synchronized boolean updateDevice(Explorer ptx, Device updatedDevice) {
        boolean serviceFound = setEnabledExplorer(ptx.getExplorerIdentifier(), true);
        DeviceChangedResult result = hasDeviceChangedInternal(ptx, this._device, updatedDevice, this);
        if (serviceFound && result.inetRouteDiscovered && !isCloudLocalDiscovery(ptx, "inet")) {
            assignInetExplorerHighestPriority(ptx.getExplorerIdentifier());
        }
        return serviceFound || result.hasDeviceChanged;
    }

    /**
     * With no record, routes of every transport, inet included, are merged straight into
     * retrievedDevice, which this mutates.
     */
    public static boolean hasDeviceChanged(Explorer ptx, Device retrievedDevice, Device updatedDevice) {
        return hasDeviceChangedInternal(ptx, retrievedDevice, updatedDevice, null).hasDeviceChanged;
    }

    private static DeviceChangedResult hasDeviceChangedInternal(Explorer ptx, Device retrievedDevice, Device updatedDevice, DeviceServicesRecord record) {
        boolean inetRouteDiscovered = false;
        boolean deviceChanged = false;
        // Either device null gives (false, false) with nothing merged.
        if (!(updatedDevice == null || retrievedDevice == null)) {
            boolean infoUpdated = WPDeviceUtil.updateDeviceInfo(retrievedDevice, updatedDevice);
            String transport = ptx.getTransportIdentifier();
            boolean routesUpdated = false;
            if (record == null || !"inet".equals(transport)) {
                routesUpdated = WPDeviceUtil.updateDeviceRoutes(retrievedDevice, updatedDevice, transport, true);
            } else {
                // inet routes are tracked per explorer
                routesUpdated = WPDeviceUtil.updateDeviceRoutes(record.getInetExplorerDevice(ptx.getExplorerIdentifier()), updatedDevice, transport, true);
                // Set whenever an inet report is routed to the explorer's holder, even if the
                // route itself did not change.
                inetRouteDiscovered = true;
            }
            deviceChanged = infoUpdated || routesUpdated;
        }
        return new DeviceChangedResult(deviceChanged, inetRouteDiscovered);
    }

    /**
     * False if the explorer is unknown or already disabled. Otherwise it disables the explorer,
     * then any explorer whose inet route matches this one's; e.g. if mdns and tclocal hold the
     * same inet route, removing mdns also disables tclocal. These puts bypass setEnabledExplorer,
     * so no metrics are written.
     */
    public synchronized boolean removeDevice(Explorer ptx) {
        String ptxIdentifier = ptx.getExplorerIdentifier();
        if (!this.enabledExplorers.containsKey(ptxIdentifier) || !this.enabledExplorers.get(ptxIdentifier)) {
            return false;
        }
        this.enabledExplorers.put(ptxIdentifier, false);
        if (this.inetExplorerDevices.containsKey(ptxIdentifier)) {
            removeInetExplorersWithMatchingRoute(this.inetExplorerDevices.get(ptxIdentifier));
        }
        return true;
    }

    /**
     * The loop also visits the explorer whose route is passed in; it does nothing while _device is
     * null.
     */
    public synchronized void removeInetExplorersWithMatchingRoute(Device device) {
        if (this._device != null) {
            Route removedRoute = getDeviceRoute(device, "inet");
            for (Map.Entry<String, Device> entry : this.inetExplorerDevices.entrySet()) {
                if (!areRoutesDifferent(removedRoute, getDeviceRoute(entry.getValue(), "inet"))) {
                    this.enabledExplorers.put(entry.getKey(), Boolean.FALSE);
                }
            }
        }
    }

    /**
     * A local device counts as enabled even with no explorers; otherwise at least one explorer
     * flag must be true.
     */
    public synchronized boolean isEnabled() {
        if (WhisperLinkUtil.isLocalDevice(this._device)) {
            return true;
        }
        for (String key : this.enabledExplorers.keySet()) {
            if (this.enabledExplorers.get(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new list, so callers can change it without touching servicesMap.
     */
    public synchronized List<Description> getServices() {
        List<Description> result = new ArrayList();
        result.addAll(this.servicesMap.values());
        return result;
    }

    public synchronized Description getService(String sid) {
        return this.servicesMap.get(sid);
    }

    /**
     * Null both when the enabled state does not match the flag and when the sid is absent.
     */
    public synchronized Description getService(boolean enabledOnly, String sid) {
        if (isEnabled() != enabledOnly) {
            return null;
        }
        return this.servicesMap.get(sid);
    }

    /**
     * For the local device only descriptions that are services with a public access level are
     * returned; for remote devices all of them. Empty when the enabled state does not match the
     * flag.
     */
    public synchronized List<Description> getPublicServices(boolean enabledOnly) {
        List<Description> result = new ArrayList();
        if (isEnabled() == enabledOnly) {
            if (WhisperLinkUtil.isLocalDevice(this._device)) {
                for (Description desc : this.servicesMap.values()) {
                    if (WhisperLinkUtil.isService(desc) && WhisperLinkUtil.isServicePublic(desc.getAccessLevel())) {
                        result.add(desc);
                    }
                }
            } else {
                result.addAll(this.servicesMap.values());
            }
        }
        return result;
    }

    /**
     * False when the flag already has this value, with unknown ids reading as false. The inet
     * explorer set is captured before the put so its size can be compared afterwards. A failure
     * while writing metrics is only logged, and the flag change still stands.
     */
    private synchronized boolean setEnabledExplorer(String ptxIdentifier, Boolean value) {
        if (isExplorerEnabled(ptxIdentifier) == value) {
            return false;
        }
        SortedSet<String> oldInetExplorers = getEnabledExplorersDiscoveringRoute("inet");
        this.enabledExplorers.put(ptxIdentifier, value);
        try {
            if (value && getSupportedTransports(ptxIdentifier).contains("inet")) {
                writeLocalDiscoveryMetric(ptxIdentifier);
            }
            SortedSet<String> newInetExplorers = getEnabledExplorersDiscoveringRoute("inet");
            if (oldInetExplorers.size() != newInetExplorers.size()) {
                writeLocalExplorerSetMetric(newInetExplorers);
            }
        } catch (Exception e) {
            Log.debug(TAG, "Caught error when generating ", e);
        }
        return true;
    }

    private void writeLocalDiscoveryMetric(String ptxIdentifier) {
        Log.metric(null, getLocalDiscoveryMetricName(ptxIdentifier), Log.LogHandler.Metrics.COUNTER, 1.0d);
    }

    /**
     * E.g. "mdns" gives "INET_DISCOVERY_mdns".
     */
    String getLocalDiscoveryMetricName(String ptxIdentifier) {
        return String.format("%s%s", "INET_DISCOVERY_", ptxIdentifier);
    }

    private void writeLocalExplorerSetMetric(SortedSet<String> ptxSet) {
        Log.metric(null, getLocalExplorerSetMetricName(ptxSet), Log.LogHandler.Metrics.COUNTER, 1.0d);
    }

    // Name lists the explorer ids, then for each explorer the index of the first explorer with the same inet route.
    String getLocalExplorerSetMetricName(SortedSet<String> ptxSet) {
        StringBuilder ptxSb = new StringBuilder();
        int ptxSetSize = ptxSet.size();
        String rPtxText = "NONE";
        // Empty set gives "INET_EXPLORERS_NONENONE".
        if (ptxSetSize == 0) {
            ptxSb.append(rPtxText);
        } else {
            for (String id : ptxSet) {
                ptxSb.append(id).append("_");
            }
        }
        StringBuilder routeSb = new StringBuilder();
        if (ptxSetSize == 0) {
            routeSb.append(rPtxText);
        } else {
            Route[] routes = new Route[ptxSetSize];
            int i = 0;
            for (String ptxId : ptxSet) {
                // Looking up an explorer with no holder adds an empty one to inetExplorerDevices.
                routes[i] = getDeviceRoute(getInetExplorerDevice(ptxId), "inet");
                i++;
            }
            int[] diffPtxIndices = new int[ptxSetSize];
            // E.g. sorted {mdns, tclocal} whose routes do not differ gives indices 0 and 0 and the
            // name "INET_EXPLORERS_mdns_tclocal_0.0"; differing routes give "0.1".
            for (int index = 0; index < ptxSetSize; index++) {
                boolean foundDiff = false;
                diffPtxIndices[index] = index;
                // Stops at the first earlier match, so the index recorded is the lowest one with
                // an equal route.
                for (int j = 0; j < index && !foundDiff; j++) {
                    if (!areRoutesDifferent(routes[index], routes[j])) {
                        diffPtxIndices[index] = j;
                        foundDiff = true;
                    }
                }
                if (index != 0) {
                    routeSb.append(".");
                }
                routeSb.append(diffPtxIndices[index]);
            }
        }
        return String.format("%s%s%s", "INET_EXPLORERS_", ptxSb, routeSb);
    }

    public synchronized boolean isExplorerEnabled(String ptxIdentifier) {
        return this.enabledExplorers.containsKey(ptxIdentifier) ? this.enabledExplorers.get(ptxIdentifier) : false;
    }

    /**
     * An explorer contributes exactly one transport, its transport identifier; empty when the
     * platform has no explorer with that id.
     */
    private List<String> getSupportedTransports(String explorerId) {
        List<String> transports;
        Explorer ptx = getPlatformCoreManager().getExplorer(explorerId);
        if (ptx == null) {
            transports = Collections.emptyList();
        } else {
            transports = new ArrayList();
            transports.add(ptx.getTransportIdentifier());
        }
        return transports;
    }

    /**
     * Mutates d in place; callers pass the fresh copy from getConsolidatedRouteDevice.
     */
    private Device getDeviceWithDisabledRoutes(Device d) {
        for (String transport : getEnabledTransports()) {
            d.getRoutes().remove(transport);
        }
        return d;
    }

    private Device getDeviceWithEnabledRoutes(Device d) {
        if (d.getRoutesSize() == 0) {
            Log.debug(TAG, WhisperLinkUtil.getFormattedDeviceUuid(this._device) + " is enabled but it does not have any routes.");
            return d;
        }
        Map<String, Route> routes = d.getRoutes();
        Set<String> enabledTransports = getEnabledTransports();
        // Iterator removal avoids ConcurrentModificationException while dropping routes whose
        // transport no enabled explorer supports.
        Iterator<Map.Entry<String, Route>> iter = routes.entrySet().iterator();
        while (iter.hasNext()) {
            String transport = iter.next().getKey();
            if (!enabledTransports.contains(transport)) {
                iter.remove();
            }
        }
        return d;
    }

    /**
     * Union of the transports of all enabled explorers; empty when none are enabled.
     */
    private Set<String> getEnabledTransports() {
        Set<String> result = new HashSet();
        for (String key : this.enabledExplorers.keySet()) {
            if (this.enabledExplorers.get(key)) {
                result.addAll(getSupportedTransports(key));
            }
        }
        return result;
    }

    private Set<String> getEnabledExplorerIds() {
        Set<String> enabledExplorerIds = new HashSet(this.enabledExplorers.keySet().size());
        for (String ptxIdentifier : this.enabledExplorers.keySet()) {
            if (this.enabledExplorers.get(ptxIdentifier)) {
                enabledExplorerIds.add(ptxIdentifier);
            }
        }
        return enabledExplorerIds;
    }

    private SortedSet<String> getEnabledExplorersDiscoveringRoute(String transport) {
        Set<String> enabledExplorerIds = getEnabledExplorerIds();
        // TreeSet gives alphabetical order, which fixes the order of ids and indices in the
        // explorer-set metric name.
        SortedSet<String> enabledExplorers = new TreeSet();
        for (String enabledExplorerId : enabledExplorerIds) {
            if (getSupportedTransports(enabledExplorerId).contains(transport)) {
                enabledExplorers.add(enabledExplorerId);
            }
        }
        return enabledExplorers;
    }

    PlatformCoreManager getPlatformCoreManager() {
        return PlatformCoreManager.getPlatform();
    }

    /**
     * True only for the tclocal explorer reporting over inet; updateDevice uses it to keep tclocal
     * from being moved to the front.
     */
    private static boolean isCloudLocalDiscovery(Explorer ptx, String transport) {
        return "tclocal".equals(ptx.getExplorerIdentifier()) && "inet".equals(transport);
    }

    /**
     * Applies otherRoute onto a copy of someRoute, or onto an empty Route, and treats a reported
     * update as a difference; the copy leaves someRoute unchanged.
     */
    private static boolean areRoutesDifferent(Route someRoute, Route otherRoute) {
        if (someRoute == null) {
            return otherRoute == null || WPDeviceUtil.updateRoute(new Route(), otherRoute);
        }
        return WPDeviceUtil.updateRoute(someRoute.deepCopy(), otherRoute);
    }

    /**
     * Inet routes are keyed by explorer id, not by transport, and the last route in a holder wins.
     * Device routes, keyed by transport, are added afterwards and overwrite on a key clash; e.g.
     * mdns's inet route plus a device route for transport t gives keys {mdns, t}.
     */
    public synchronized Device getDeviceAndAllExplorerRoutes() {
        Device outDevice = this._device.deepCopy();
        Map<String, Route> routes = new HashMap();
        for (Map.Entry<String, Device> entry : this.inetExplorerDevices.entrySet()) {
            Map<String, Route> inetRoutes = entry.getValue().getRoutes();
            if (inetRoutes != null) {
                for (Map.Entry<String, Route> routeEntry : inetRoutes.entrySet()) {
                    routes.put(entry.getKey(), routeEntry.getValue());
                }
            }
        }
        Map<String, Route> deviceRoutes = this._device.getRoutes();
        if (deviceRoutes != null) {
            for (Map.Entry<String, Route> entry : deviceRoutes.entrySet()) {
                routes.put(entry.getKey(), entry.getValue());
            }
        }
        outDevice.setRoutes(routes);
        return outDevice;
    }

    /**
     * Carries the change flag together with whether the update went to a per-explorer inet holder,
     * which updateDevice needs for the priority bump.
     */
    private static class DeviceChangedResult {
        boolean hasDeviceChanged;
        boolean inetRouteDiscovered;

        public DeviceChangedResult(boolean hasDeviceChanged, boolean inetRouteDiscovered) {
            this.hasDeviceChanged = hasDeviceChanged;
            this.inetRouteDiscovered = inetRouteDiscovered;
        }
    }
}
