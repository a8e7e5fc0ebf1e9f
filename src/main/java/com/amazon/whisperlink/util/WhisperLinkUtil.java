/*
 * Static helpers shared around WhisperLink. They reach the local device through whichever
 * PlatformManager is installed. They build the registrar's description and open connections to it.
 * They tell callback ids from service ids, and they test access level, security and flag bit
 * fields. Each registrar helper opens a fresh connection, makes one call and closes the connection
 * in a finally block. Each turns a TException into a debug or warning log and a null result or no
 * effect. getRegistrarConnection is the exception: it throws, and leaves closing to the caller.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Security;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Helpers on devices, services and callbacks, and the way to this device's registrar.
 */
public class WhisperLinkUtil {
    private static final String TAG = "WhisperLinkUtil";
    private static final String CALLBACK_PREFIX = "wlink_cb_";
    private static final String REGISTRAR_SID = "amzn.reg";
    private static final String BINARY_PROTOCOL = "binary";
    private static final int MAX_APP_DATA_LENGTH = 1024;

    /**
     * Reads from the PlatformManager installed at the time of the call, so installing another one
     * changes every helper built on this.
     */
    public static Device getLocalDevice(boolean withRoutes) {
        return PlatformManager.getPlatformManager().getLocalDevice(withRoutes);
    }

    public static String getLocalDeviceUUID() {
        return getLocalDevice(false).getUuid();
    }

    public static boolean isLocalDevice(Device device) {
        // A null device is never local; otherwise only the uuids are compared.
        return device != null && getLocalDeviceUUID().equals(device.getUuid());
    }

    public static Description getRegistrarServiceDescription() {
        // getRegistrarConnection builds its connection from this description, so the sid set here
        // decides which service is reached.
        Description description = new Description();
        description.setSid(REGISTRAR_SID);
        description.setFriendlyName("Registrar");
        description.setAccessLevel(AccessLevel.ALL.getValue());
        description.setSecurity(Security.NO_ENCRYPTION.getValue());
        description.setVersion((short) 1);
        return description;
    }

    /**
     * A connected connection to this device's registrar; the caller closes it.
     */
    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection() throws TException {
        Connection<Registrar.Iface, Registrar.Client> connection = new Connection<Registrar.Iface, Registrar.Client>(
                getRegistrarServiceDescription(), new Registrar.Client.Factory());
        // connect() may throw TException, which reaches the caller before anything is returned.
        connection.connect();
        return connection;
    }

    /**
     * The device the registrar knows under the uuid, or null.
     */
    public static Device getDevice(String uuid) {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            // If connecting throws, connection stays null, which is why the finally block checks
            // for null before closing.
            connection = getRegistrarConnection();
            return connection.getClient().getDevice(uuid);
        } catch (TException e) {
            Log.debug(TAG, "No device " + uuid + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * The service the filter names on its device, as the registrar knows it, or null.
     */
    public static Description quickDescriptionLookup(DescriptionFilter filter) {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            List<Description> services = connection.getClient().getFilteredServices(filter);
            // Only the first match is returned; a null or empty result gives null.
            return services == null || services.isEmpty() ? null : services.get(0);
        } catch (TException e) {
            Log.debug(TAG, "No service " + filter.getSid() + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Asks the registrar to check that the devices are still reachable.
     */
    public static void verifyConnectivity(List<Device> devices) {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            // Failures are only logged, so callers get no sign that the check did not happen.
            connection.getClient().verifyConnectivity(devices);
        } catch (TException e) {
            Log.warning(TAG, "Cannot verify connectivity: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static boolean isCallback(String sid) {
        // A null sid is never a callback, which also makes isService(null) true.
        return sid != null && sid.startsWith(CALLBACK_PREFIX);
    }

    public static boolean isCallback(Description description) {
        return description != null && isCallback(description.getSid());
    }

    public static boolean isService(Description description) {
        return !isCallback(description);
    }

    /**
     * A callback's sid is wlink_cb_N_name: its name part; a service's sid as it is.
     */
    public static String extractPackageName(String sid) {
        if (!isCallback(sid)) {
            return sid;
        }
        // The name starts after the first underscore following the prefix: for "wlink_cb_0_app"
        // the search begins at index 9, finds '_' at 10, and returns "app". With no such
        // underscore the whole sid is returned.
        int nameStart = sid.indexOf('_', CALLBACK_PREFIX.length());
        return nameStart < 0 ? sid : sid.substring(nameStart + 1);
    }

    public static boolean containsService(List<Description> services, String sid) {
        if (services != null) {
            for (Description service : services) {
                // Services without an sid are skipped, and a null sid argument never matches.
                if (service.getSid() != null && service.getSid().equals(sid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hidden and local services are not offered to other devices.
     */
    public static boolean isServicePublic(int accessLevel) {
        // A level counts as public only when neither the HIDDEN bit nor the LOCAL bit is set in
        // it.
        return (accessLevel & (AccessLevel.HIDDEN.getValue() | AccessLevel.LOCAL.getValue())) == 0;
    }

    /**
     * The access levels a device may use: GUEST, and ACCOUNT and FAMILY when it has this device's
     * account hint.
     */
    public static int getHintedAuthLevel(Device device) {
        // Every device, including a null one, gets at least GUEST.
        int level = AccessLevel.GUEST.getValue();
        String localAccount = getLocalDevice(false).getAccountHint();
        // When the local device has no account hint, no device gets ACCOUNT or FAMILY, even one
        // whose hint is also empty.
        if (device != null && !StringUtil.isEmpty(localAccount) && localAccount.equals(device.getAccountHint())) {
            level |= AccessLevel.ACCOUNT.getValue() | AccessLevel.FAMILY.getValue();
        }
        return level;
    }

    /**
     * ALL services are within any level; others when they share a level bit with it.
     */
    public static boolean isServiceWithinAccessLevel(Description service, int level) {
        int accessLevel = service.getAccessLevel();
        // A service set to ALL passes for any level. Otherwise one shared bit is enough; for
        // example, an ACCOUNT service passes for a same-account device, because getHintedAuthLevel
        // sets the ACCOUNT bit for it.
        return accessLevel == AccessLevel.ALL.getValue() || (accessLevel & level) != 0;
    }

    public static boolean connectionRequiresEncryption(int security) {
        // Passes only when every bit of ENCRYPTION is present in security, as
        // ThriftEnumBitFieldUtil.contains checks.
        return ThriftEnumBitFieldUtil.contains(security, Security.ENCRYPTION);
    }

    public static boolean serviceRequiresInternalEncryption(int security) {
        // Uses the same rule as connectionRequiresEncryption.
        return connectionRequiresEncryption(security);
    }

    public static boolean serviceAllowsDirectConnection(int flags) {
        return ThriftEnumBitFieldUtil.contains(flags, Flags.ALLOW_DIRECT_CONNECTION);
    }

    public static boolean isProtocolSupported(String protocol) {
        // Only the binary protocol is supported, and it is the one getDefaultProtocol builds.
        return BINARY_PROTOCOL.equals(protocol);
    }

    public static TProtocol getDefaultProtocol(TTransport transport) {
        return new TBinaryProtocol(transport);
    }

    /**
     * App data longer than the limit is cut to it.
     */
    public static String truncateAppData(String appData, String tag) {
        // Length is counted in chars; longer data keeps its first 1024 and a warning is logged
        // under the caller's tag.
        if (appData != null && appData.length() > MAX_APP_DATA_LENGTH) {
            Log.warning(tag, "App data truncated to " + MAX_APP_DATA_LENGTH + " characters");
            return appData.substring(0, MAX_APP_DATA_LENGTH);
        }
        return appData;
    }

    /**
     * The device's type as a header value, or null when it has none.
     */
    public static String getAmazonDeviceType(Device device) {
        // The device type number is written as a decimal string.
        return device != null && device.isSetDeviceType() ? String.valueOf(device.getDeviceType()) : null;
    }

    public static String getFormattedDeviceUuid(Device device) {
        return device == null ? "null" : device.getUuid();
    }

    public static String getFormattedDeviceUuidAndRoutes(Device device) {
        // Gives the uuid followed by the route channel names, e.g. "remote[inet]", or "[]" when
        // there are no routes.
        return device == null ? "null" : device.getUuid() + (device.getRoutes() == null ? "[]" : device.getRoutes().keySet().toString());
    }

    public static String getFormattedDeviceCallback(DeviceCallback callback) {
        if (callback == null) {
            return "null";
        }
        // A callback without a callback service prints "null" after the slash.
        return getFormattedDeviceUuid(callback.getDevice()) + "/"
                + (callback.getCallbackService() == null ? null : callback.getCallbackService().getSid());
    }

    public static String printDeviceCallback(DeviceCallback callback) {
        return getFormattedDeviceCallback(callback);
    }
}
