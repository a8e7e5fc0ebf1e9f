/*
 * Starts one core under "device-reg" for the whole class and checks the registrar it hosts,
 * reached either over a registrar connection or in-process through core.getRegistrar(). Services
 * and callbacks are hosted on WPServer instances that each test starts and stops, so the registrar
 * is exercised through real registration, removal and connection. The tests cover four cases:
 * listener events when a hosted service goes away, rejected registrations, route lookup for a
 * service with listed channels, and a declared service that starts only when first connected to.
 * Every test undoes its own registrations because all of them share the one core.
 */
package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.Collections;

import org.apache.thrift.TException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RegistrarServiceTest {
    /**
     * Shared by every test: started once before the first test and stopped after the last, so a
     * test that leaves a service registered changes what later tests see.
     */
    private static Main core;

    @BeforeClass
    public static void start() throws Exception {
        core = Listener.newCore("device-reg");
        core.start();
    }

    @AfterClass
    public static void stop() {
        core.stop();
    }

    /**
     * This device under another UUID: connections to it go through this device's router.
     */
    static Device throughRouter() {
        Device device = WhisperLinkUtil.getLocalDevice(true);
        // Only the uuid changes; a local uuid u becomes "other-u", which no longer matches this
        // device.
        device.setUuid("other-" + device.getUuid());
        return device;
    }

    @Test
    public void registrarAnswersAndListenersHearServicesRemoved() throws Exception {
        Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface registrar = connection.getClient();

        // Callbacks and the service sit on separate servers so that stopping the service server
        // below leaves the callback server running to receive the removal event.
        Listener callback = new Listener.Callback();
        Listener service = new Listener.Service("test.reg", false);
        WPServer callbacks = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(callback)));
        WPServer services = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(service)));
        callbacks.start();
        services.start();
        try {
            // Callback registrations get sids with the "wlink_cb_" prefix; the same prefix is used
            // for one of the rejected registrations in invalidRegistrationsFail.
            assertTrue(callback.getRegisteredCallback().getCallbackService().getSid().startsWith("wlink_cb_"));
            // The listener must be added before the service server stops, or the removal event
            // would have nowhere to go.
            registrar.addRegistrarListener(callback.getRegisteredCallback());
            Device local = WhisperLinkUtil.getLocalDevice(false);
            assertTrue(WhisperLinkUtil.containsService(registrar.getServicesByDevice(local), "test.reg"));
            // Stopping the hosting server takes test.reg off the registrar, which the listener
            // reports as "removed:test.reg".
            services.stop(5000);
            assertEquals("removed:test.reg", callback.next());
            assertFalse(WhisperLinkUtil.containsService(registrar.getServicesByDevice(local), "test.reg"));
        } finally {
            // The callback server stops only in finally, after the removal has been heard and
            // checked.
            callbacks.stop(5000);
            connection.close();
        }
    }

    @Test
    public void invalidRegistrationsFail() throws Exception {
        Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
        Description encrypted = new Description();
        encrypted.setSid("test.secure");
        encrypted.setSecurity(Security.ENCRYPTION.getValue());
        Description callbackName = new Description();
        callbackName.setSid("wlink_cb_1_test");
        try {
            // The four cases are a null description, the registrar's own description, a sid with
            // the callback prefix, and a service asking for encryption; each must make
            // registerService throw TException.
            for (Description description : Arrays.asList(null, WhisperLinkUtil.getRegistrarServiceDescription(),
                    callbackName, encrypted)) {
                try {
                    connection.getClient().registerService(description, Collections.singletonList("http"));
                    // fail throws AssertionError, not TException, so the catch below does not
                    // swallow it when a registration wrongly succeeds.
                    fail("registered " + description);
                } catch (TException expected) {
                }
                // Each case runs on a connection of its own; the finally closes whichever
                // connection was opened last.
                connection.close();
                connection = WhisperLinkUtil.getRegistrarConnection();
            }
        } finally {
            connection.close();
        }
    }

    @Test
    public void internalRouteFallsBackToAListedChannel() throws Exception {
        Description memoryFirst = new Description();
        memoryFirst.setSid("test.reg.memory");
        // Registered in-process with channels "memory" and then "nosuch"; the test only requires
        // that some route comes back.
        core.getRegistrar().registerService(memoryFirst, Arrays.asList("memory", "nosuch"));
        try {
            assertNotNull(core.getRegistrar().getInternalRoute("test.reg.memory", 0));
        } finally {
            // Deregistering in finally keeps the shared core free of this sid even when the
            // assertion fails.
            core.getRegistrar().deregisterService(memoryFirst);
        }
    }

    @Test
    public void declaredServiceStartsOnFirstConnection() throws Exception {
        final Listener service = new Listener.Service("test.lazy", false);
        final WPServer server = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(service)));
        // The server is never started directly, so the service can only begin running when the
        // registrar runs this Runnable; Runnable.run cannot throw a checked exception, so
        // TException is rethrown as IllegalStateException.
        core.getRegistrar().addStartableServices(Collections.singletonList(new LazyStartableServiceDescription(
                service.getDescription(), PlatformManager.getPlatformManager().getAppId(), new Runnable() {
                    public void run() {
                        try {
                            server.start();
                        } catch (TException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                })), Collections.<LazyStartable>emptyList());
        // Addressing the service on throughRouter() rather than the local device sends the
        // connection through the router, which is where the lazy start has to happen.
        Connection<RegistrarCb.Iface, RegistrarCb.Client> connection = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                throughRouter(), service.getDescription(), new RegistrarCb.Client.Factory());
        try {
            // connect() must start the server and reach it before searchComplete is delivered,
            // which the service records as "searchComplete:lazy".
            connection.connect().searchComplete("lazy");
            // A routed connection to this lazily started service ends up on the "inet" channel.
            assertEquals("inet", connection.getChannel());
            assertEquals("searchComplete:lazy", service.next());
        } finally {
            connection.close();
            // The server is stopped after the connection closes; it was started by the registrar,
            // not by this test.
            server.stop(5000);
        }
    }
}
