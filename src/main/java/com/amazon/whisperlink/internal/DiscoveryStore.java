package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices this device knows, each with its services: one DeviceServicesRecord per device UUID.
 * The local device is always present.
 */
public class DiscoveryStore {
    private final Map<String, DeviceServicesRecord> records = new ConcurrentHashMap<String, DeviceServicesRecord>();

    private DeviceServicesRecord getLocalRecord() {
        Device local = WhisperLinkUtil.getLocalDevice(false);
        return getOrCreateRecord(local);
    }

    private DeviceServicesRecord getOrCreateRecord(Device device) {
        synchronized (records) {
            DeviceServicesRecord record = records.get(device.getUuid());
            if (record == null) {
                record = new DeviceServicesRecord(device);
                records.put(device.getUuid(), record);
            }
            return record;
        }
    }

    private DeviceServicesRecord getRecord(String uuid) {
        return WhisperLinkUtil.getLocalDeviceUUID().equals(uuid) ? getLocalRecord() : records.get(uuid);
    }

    private List<DeviceServicesRecord> getRemoteRecords() {
        getLocalRecord();
        List<DeviceServicesRecord> remote = new ArrayList<DeviceServicesRecord>();
        String localUuid = WhisperLinkUtil.getLocalDeviceUUID();
        for (Map.Entry<String, DeviceServicesRecord> entry : records.entrySet()) {
            if (!entry.getKey().equals(localUuid)) {
                remote.add(entry.getValue());
            }
        }
        return remote;
    }

    /**
     * True when the device is new to the explorer or changed.
     */
    public boolean addOrUpdateDevice(Explorer explorer, Device device) {
        return getOrCreateRecord(device).updateDevice(explorer, device);
    }

    /**
     * True when the explorer had the device.
     */
    public boolean removeDevice(Explorer explorer, Device device) {
        DeviceServicesRecord record = records.get(device.getUuid());
        return record != null && record.removeDevice(explorer);
    }

    public void addOrUpdateService(Description service, Device device) {
        getOrCreateRecord(device).updateService(service);
    }

    /**
     * True when the device had the service.
     */
    public boolean removeService(String uuid, String sid) {
        DeviceServicesRecord record = getRecord(uuid);
        return record != null && record.removeService(sid);
    }

    /**
     * The device, or null; with enabledOnly, null for a device no explorer reaches.
     */
    public Device getDevice(String uuid, boolean enabledOnly) {
        DeviceServicesRecord record = getRecord(uuid);
        return record == null ? null : record.getDevice(enabledOnly);
    }

    public Device getDisabledDevice(String uuid) {
        DeviceServicesRecord record = getRecord(uuid);
        return record == null ? null : record.getDisabledDevice();
    }

    /**
     * The other devices; with enabledOnly, those an explorer reaches.
     */
    public List<Device> getDevices(boolean enabledOnly) {
        List<Device> devices = new ArrayList<Device>();
        for (DeviceServicesRecord record : getRemoteRecords()) {
            Device device = record.getDevice(enabledOnly);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    public List<Device> getDevicesAndAllExplorerRoutes() {
        List<Device> devices = new ArrayList<Device>();
        for (DeviceServicesRecord record : getRemoteRecords()) {
            devices.add(record.getDeviceAndAllExplorerRoutes());
        }
        return devices;
    }

    /**
     * The other devices that expose the service to this device (any service when sid is null).
     */
    public List<Device> getDevicesWithExposedService(String sid, boolean enabledOnly) {
        List<Device> devices = new ArrayList<Device>();
        for (DeviceServicesRecord record : getRemoteRecords()) {
            Device device = record.getDevice(enabledOnly);
            if (device != null && (sid == null
                    || WhisperLinkUtil.containsService(getExposedServices(record.getServices(), device), sid))) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * The services in the list that the device lets this device use.
     */
    public static List<Description> getExposedServices(List<Description> services, Device device) {
        int level = WhisperLinkUtil.getHintedAuthLevel(device);
        List<Description> exposed = new ArrayList<Description>();
        for (Description service : services) {
            if (WhisperLinkUtil.isServiceWithinAccessLevel(service, level)) {
                exposed.add(service);
            }
        }
        return exposed;
    }

    /**
     * This device's public services and the services other devices expose.
     */
    public List<DeviceServices> getAllExposedDeviceServices() {
        List<DeviceServices> all = new ArrayList<DeviceServices>();
        all.add(new DeviceServices(getLocalRecord().getDevice(true), getPublicServicesOnLocalDevice()));
        for (DeviceServicesRecord record : getRemoteRecords()) {
            Device device = record.getDevice(true);
            if (device != null) {
                all.add(new DeviceServices(device, getExposedServices(record.getServices(), device)));
            }
        }
        return all;
    }

    public List<DeviceServices> getAllDeviceServices() {
        getLocalRecord();
        List<DeviceServices> all = new ArrayList<DeviceServices>();
        for (DeviceServicesRecord record : records.values()) {
            all.add(new DeviceServices(record.getDevice(), record.getServices()));
        }
        return all;
    }

    public List<Description> getPublicServicesOnLocalDevice() {
        return getLocalRecord().getPublicServices(true);
    }

    /**
     * The services of the device, in a new list; empty for an unknown device.
     */
    public List<Description> getServices(String uuid) {
        DeviceServicesRecord record = getRecord(uuid);
        return record == null ? new ArrayList<Description>() : record.getServices();
    }

    /**
     * The service on a device an explorer reaches, or null.
     */
    public Description getEnabledService(String uuid, String sid) {
        DeviceServicesRecord record = getRecord(uuid);
        return record == null ? null : record.getService(true, sid);
    }

    public void clearExternalDevices() {
        for (DeviceServicesRecord record : getRemoteRecords()) {
            records.values().remove(record);
        }
    }

    public String getLocalSnapshotHash() {
        return getServicesHash(getPublicServicesOnLocalDevice());
    }

    /**
     * A hash of the services, whatever their order: a device sends it with its connections, so
     * that a peer that has the same services for it need not ask again.
     */
    public static String getServicesHash(List<Description> services) {
        List<Description> sorted = new ArrayList<Description>(services);
        sorted.sort(Comparator.comparing(Description::getSid));
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Description service : sorted) {
                digest.update(service.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
