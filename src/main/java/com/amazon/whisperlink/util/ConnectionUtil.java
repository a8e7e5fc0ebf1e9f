package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;

import org.apache.thrift.TException;

/**
 * Connection helpers.
 */
public class ConnectionUtil {
    private static final String TAG = "ConnectionUtil";

    /**
     * Makes this device known to the other device: a call to its registrar over the channel
     * carries this device's headers, from which it learns this device and exchanges services.
     * True when the call went through.
     */
    public static boolean exchangeServices(Device device, String channel) {
        Connection<Registrar.Iface, Registrar.Client> connection = new Connection<Registrar.Iface, Registrar.Client>(
                device, WhisperLinkUtil.getRegistrarServiceDescription(), new Registrar.Client.Factory());
        try {
            connection.connect(channel).getAvailableExplorers();
            return true;
        } catch (TException e) {
            Log.warning(TAG, "Services exchange failed with " + WhisperLinkUtil.getFormattedDeviceUuid(device) + ": " + e.getMessage());
            return false;
        } finally {
            connection.close();
        }
    }
}
