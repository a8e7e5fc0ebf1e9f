package com.amazon.whisperlink.internal.util;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

import org.apache.thrift.TException;

/**
 * Services exchange: learning another device's services from its registrar.
 */
public class DiscoveryUtil {
    private static final String TAG = "DiscoveryUtil";

    /**
     * Asks the device's registrar, over the channel, for its services, and reports the device and
     * them to the provider. Null when the device can't be reached.
     */
    public static DeviceServices exchangeDeviceServices(Device device, DescriptionProvider provider, String channel,
            Explorer explorer, DiscoveryStore store) {
        Connection<Registrar.Iface, Registrar.Client> connection = new Connection<Registrar.Iface, Registrar.Client>(
                device, WhisperLinkUtil.getRegistrarServiceDescription(), new Registrar.Client.Factory());
        try {
            Registrar.Iface registrar = connection.connect(channel);
            Device remote = registrar.getDevice(device.getUuid());
            List<Description> services = registrar.getServicesByDevice(remote);
            remote.setRoutes(device.getRoutes());
            return report(remote, services, provider, explorer, store);
        } catch (TException e) {
            Log.warning(TAG, "Services exchange failed with " + device.getUuid() + ": " + e.getMessage());
            return null;
        } finally {
            connection.close();
        }
    }

    /**
     * When the store has services for the device whose hash is the one given, reports the device
     * and them without asking it; null otherwise.
     */
    public static DeviceServices servicesFoundWithHash(Device device, String servicesHash, DiscoveryStore store,
            DescriptionProvider provider, Explorer explorer, boolean unused) {
        List<Description> known = store.getServices(device.getUuid());
        if (servicesHash == null || known.isEmpty() || !servicesHash.equals(DiscoveryStore.getServicesHash(known))) {
            return null;
        }
        return report(device, known, provider, explorer, store);
    }

    private static DeviceServices report(Device device, List<Description> services, DescriptionProvider provider,
            Explorer explorer, DiscoveryStore store) {
        provider.deviceFound(explorer, device);
        for (Description known : store.getServices(device.getUuid())) {
            if (!WhisperLinkUtil.containsService(services, known.getSid())) {
                provider.serviceLost(explorer, known, device);
            }
        }
        for (Description service : services) {
            provider.serviceFound(explorer, service, device);
        }
        return new DeviceServices(device, services);
    }
}
