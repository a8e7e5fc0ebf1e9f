package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiscoveryRulesTest {
    private static Explorer mdns;
    private static Explorer icinet;

    @BeforeClass
    public static void installPlatform() {
        Properties settings = new Properties();
        // The tests look up "device-rules" as the local device, so this uuid must stay in step
        // with them.
        settings.setProperty("whisperlink.uuid", "device-rules");
        PlatformCoreManager platform = new PlatformCoreManager(settings);
        PlatformManager.setPlatformManager(platform);
        mdns = platform.getExplorer("mdns");
        icinet = platform.getExplorer("icinet");
    }

    /**
     * The port lets a test tell apart routes that different explorers report for one device.
     */
    static Device device(String uuid, String account, int port) {
        Device device = new Device();
        device.setUuid(uuid);
        device.setAccountHint(account);
        Route route = new Route();
        route.ipv4 = "127.0.0.1";
        route.setUnsecurePort(port);
        device.putToRoutes("inet", route);
        return device;
    }

    static Description service(String sid, AccessLevel level) {
        Description description = new Description();
        description.setSid(sid);
        description.setAccessLevel(level.getValue());
        return description;
    }

    @Test
    public void devicesAreEnabledWhileAnExplorerReachesThem() {
        DiscoveryStore store = new DiscoveryStore();
        assertTrue(store.addOrUpdateDevice(mdns, device("remote", null, 5000)));
        // Reporting the same device again through the same explorer is expected to change nothing
        // and return false.
        assertFalse(store.addOrUpdateDevice(mdns, device("remote", null, 5000)));
        store.addOrUpdateService(service("svc", AccessLevel.ALL), device("remote", null, 5000));
        assertNotNull(store.getEnabledService("remote", "svc"));

        // Once its only explorer removes it, the device is expected to become disabled rather than
        // deleted, and its services stop being offered as enabled.
        assertTrue(store.removeDevice(mdns, device("remote", null, 5000)));
        assertNull(store.getDevice("remote", true));
        assertNotNull(store.getDisabledDevice("remote"));
        assertNull(store.getEnabledService("remote", "svc"));
        assertTrue(store.getDevices(true).isEmpty());
        // The local device is always there and always enabled.
        assertNotNull(store.getDevice("device-rules", true));
    }

    @Test
    public void lostReportRemovesTheStoredRoute() {
        DiscoveryManager2 manager = new DiscoveryManager2(new EndpointDiscoveryService(null, null));
        manager.devicesFound(mdns, new DeviceServices(device("remote", null, 5000), Arrays.asList(service("svc", AccessLevel.ALL))));
        // The lost report carries an empty service list; only the inet route is expected to go,
        // while the device itself stays known.
        manager.devicesLost(mdns, new DeviceServices(device("remote", null, 5000), Arrays.<Description>asList()));
        assertFalse(manager.getDevice("remote").getRoutes().containsKey("inet"));
    }

    @Test
    public void connectionInfoVersionMovesWhenTheLocalDeviceChanges() throws Exception {
        RegistrarService registrar = new RegistrarService();
        // A fresh registrar is expected to report version 0 for the local device.
        assertEquals(0, registrar.getConnectionInfo("device-rules").getConnectionInfoVersion());
        PlatformManager platform = PlatformManager.getPlatformManager();
        Properties settings = new Properties();
        settings.setProperty("whisperlink.uuid", "device-rules");
        settings.setProperty("whisperlink.name", "renamed");
        // Installing a platform with the same uuid but a new name should count as a local device
        // change and raise the version to 1.
        PlatformManager.setPlatformManager(new PlatformCoreManager(settings));
        try {
            assertEquals(1, registrar.getConnectionInfo("device-rules").getConnectionInfoVersion());
        } finally {
            // The first platform is put back so that tests run later, in any order, still see
            // device-rules under its original settings.
            PlatformManager.setPlatformManager(platform);
        }
    }

    @Test
    public void mdnsRouteHasPriorityOverOtherInetExplorers() {
        DiscoveryStore store = new DiscoveryStore();
        store.addOrUpdateDevice(icinet, device("remote", null, 6000));
        // icinet reports port 6000 first and mdns reports 7000 second; the stored inet route is
        // expected to take the mdns port.
        store.addOrUpdateDevice(mdns, device("remote", null, 7000));
        assertEquals(7000, store.getDevice("remote", true).getRoutes().get("inet").getUnsecurePort());
        // With both explorers reporting, the first listed device is expected to hold two routes.
        assertEquals(2, store.getDevicesAndAllExplorerRoutes().get(0).getRoutesSize());
    }

    @Test
    public void servicesAreExposedByAccessLevelAndAccount() {
        Device stranger = device("stranger", "other-account", 5000);
        // A device from another account is expected to see only the ALL and GUEST services, in
        // their original order.
        assertEquals(Arrays.asList(service("all", AccessLevel.ALL), service("guest", AccessLevel.GUEST)),
                DiscoveryStore.getExposedServices(Arrays.asList(service("all", AccessLevel.ALL),
                        service("guest", AccessLevel.GUEST), service("account", AccessLevel.ACCOUNT)), stranger));

        DiscoveryStore store = new DiscoveryStore();
        Device local = PlatformManager.getPlatformManager().getLocalDevice(false);
        store.addOrUpdateService(service("public", AccessLevel.ALL), local);
        store.addOrUpdateService(service("hidden", AccessLevel.HIDDEN), local);
        store.addOrUpdateService(service("wlink_cb_0_app", AccessLevel.ALL), local);
        // Only "public" should remain: "hidden" is dropped by its access level, and
        // "wlink_cb_0_app" because its sid is a callback's.
        assertEquals(Arrays.asList(service("public", AccessLevel.ALL)), store.getPublicServicesOnLocalDevice());
    }

    @Test
    public void filtersMatchServiceIdAndAccount() {
        // The local device's account is "account", which the same-account filters compare against.
        Device local = device("device-rules", "account", 5000);
        Description svc = service("svc", AccessLevel.ALL);
        // A null service id with no account rule matches even a remote device that has no account
        // hint.
        assertTrue(new FilterMatcher(null, false).matches(local, device("remote", null, 1), svc));
        assertFalse(new FilterMatcher("other", false).matches(local, device("remote", null, 1), svc));
        assertFalse(new FilterMatcher("svc", true).matches(local, device("remote", "elsewhere", 1), svc));
        assertTrue(new FilterMatcher("svc", true).matches(local, device("remote", "account", 1), svc));
    }
}
