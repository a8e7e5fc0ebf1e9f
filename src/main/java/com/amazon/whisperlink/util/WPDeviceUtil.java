package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

import java.util.List;

/**
 * Merging what is learnt of a device into what is known of it.
 */
public class WPDeviceUtil {

    /**
     * The first device with the CDS id, or null; null for an empty id.
     */
    public static Device findDeviceByCdsId(List<Device> devices, String cdsId) {
        if (StringUtil.isEmpty(cdsId)) {
            return null;
        }
        for (Device device : devices) {
            if (cdsId.equals(device.getCdsId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Copies the details the update has (not its routes) into the device; true when one changed.
     */
    public static boolean updateDeviceInfo(Device device, Device update) {
        boolean changed = false;
        if (update.isSetFriendlyName() && !update.getFriendlyName().equals(device.getFriendlyName())) {
            device.setFriendlyName(update.getFriendlyName());
            changed = true;
        }
        if (update.isSetDeviceType() && (!device.isSetDeviceType() || update.getDeviceType() != device.getDeviceType())) {
            device.setDeviceType(update.getDeviceType());
            changed = true;
        }
        if (update.isSetAccountHint() && !update.getAccountHint().equals(device.getAccountHint())) {
            device.setAccountHint(update.getAccountHint());
            changed = true;
        }
        if (update.isSetFamilyHint() && !update.getFamilyHint().equals(device.getFamilyHint())) {
            device.setFamilyHint(update.getFamilyHint());
            changed = true;
        }
        if (update.isSetCdsId() && !update.getCdsId().equals(device.getCdsId())) {
            device.setCdsId(update.getCdsId());
            changed = true;
        }
        if (update.isSetExInfo() && !update.getExInfo().equals(device.getExInfo())) {
            device.setExInfo(update.getExInfo().deepCopy());
            changed = true;
        }
        if (update.isSetExtProtocolVersion()
                && (!device.isSetExtProtocolVersion() || update.getExtProtocolVersion() != device.getExtProtocolVersion())) {
            device.setExtProtocolVersion(update.getExtProtocolVersion());
            changed = true;
        }
        return changed;
    }

    /**
     * Takes the update's route on the channel into the device: merged into the device's route,
     * or added when the device has none and add is set. True when the device's route changed.
     */
    public static boolean updateDeviceRoutes(Device device, Device update, String channel, boolean add) {
        Route route = update.getRoutes() == null ? null : update.getRoutes().get(channel);
        if (route == null) {
            return false;
        }
        Route known = device.getRoutes() == null ? null : device.getRoutes().get(channel);
        if (known == null) {
            if (add) {
                device.putToRoutes(channel, route.deepCopy());
            }
            return add;
        }
        return updateRoute(known, route);
    }

    /**
     * Makes the route equal to the update; true when a field changed.
     */
    public static boolean updateRoute(Route route, Route update) {
        boolean changed = false;
        if (!StringUtil.sameString(route.ipv4, update.ipv4)) {
            route.ipv4 = update.ipv4;
            changed = true;
        }
        if (!StringUtil.sameString(route.ipv6, update.ipv6)) {
            route.ipv6 = update.ipv6;
            changed = true;
        }
        if (!StringUtil.sameString(route.hardwareAddr, update.hardwareAddr)) {
            route.hardwareAddr = update.hardwareAddr;
            changed = true;
        }
        if (!StringUtil.sameString(route.uri, update.uri)) {
            route.uri = update.uri;
            changed = true;
        }
        if (route.getUnsecurePort() != update.getUnsecurePort()) {
            route.setUnsecurePort(update.getUnsecurePort());
            changed = true;
        }
        if (route.getSecurePort() != update.getSecurePort()) {
            route.setSecurePort(update.getSecurePort());
            changed = true;
        }
        return changed;
    }
}
