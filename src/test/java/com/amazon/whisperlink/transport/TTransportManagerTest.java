/*
 * Tests the TTransportManager singleton against a PlatformCoreManager installed once with a free
 * inet port and no core running. The tests cover the platform's internal and external channels,
 * default and named channel choice, and external factories chosen by a remote device's routes.
 * They also turn connection strings into inet transports against a server the test opens itself.
 */
package com.amazon.whisperlink.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.testing.Listener;

import java.util.Collections;
import java.util.Properties;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.BeforeClass;
import org.junit.Test;

public class TTransportManagerTest {
    /**
     * Fetched during class initialization, which runs before installPlatform sets the platform.
     */
    private static final TTransportManager manager = TTransportManager.getTransportManager();
    private static int port;

    @BeforeClass
    public static void installPlatform() throws Exception {
        // Kept in a field so that the connection-string test can dial the same port.
        port = Listener.freePort();
        Properties settings = new Properties();
        settings.setProperty("whisperlink.inet.port", String.valueOf(port));
        PlatformManager.setPlatformManager(new PlatformCoreManager(settings));
    }

    @Test
    public void channelsAreThePlatformsAndTheDefaultIsHttp() {
        // Two internal channels, which the assertions below show are http and memory.
        assertEquals(2, manager.getInternalChannels().length);
        assertEquals("inet", manager.getExternalChannels()[0].getCommunicationChannelId());
        Description service = new Description();
        service.setSid("test.ttm");
        assertEquals("http", manager.getInternalChannelFactory(service, null, null).getCommunicationChannelId());
        assertEquals("memory", manager.getInternalChannelFactory(service, "memory", null).getCommunicationChannelId());
        // With "http" in the set, memory comes first. Together with the empty external result
        // further down, this fits the set naming channels to leave out.
        assertEquals("memory", manager.getOrderedInternalChannelFactories(Collections.singleton("http")).iterator().next()
                .getCommunicationChannelId());
    }

    @Test
    public void remoteDeviceWithoutTheChannelGivesNoTransport() throws Exception {
        Device remote = new Device();
        remote.setUuid("remote");
        Description service = new Description();
        service.setSid("test.ttm");
        // A device with no routes has no inet factory.
        assertNull(manager.getExternalChannelFactory(remote, "inet", null));
        // Copies the local inet route, so the remote device gains an inet route.
        remote.putToRoutes("inet", PlatformManager.getPlatformManager().getLocalDevice(true).getRoutes().get("inet"));
        assertEquals("inet", manager.getExternalChannelFactory(remote, null, null).getCommunicationChannelId());
        // With inet, its only external channel, in the set, no external factory is left.
        assertTrue(manager.getOrderedExternalChannelFactories(remote, Collections.singleton("inet")).isEmpty());
        // The remote device has no "cloud" route, so no transport is given.
        assertNull(manager.getTransportWithChannel(remote, service, "cloud", null, 0, null, null).transport);
    }

    @Test
    public void connectionStringsGiveTransportsOnTheirRoutes() throws Exception {
        // Listens on the platform's inet port, so the connection strings below can reach it.
        TServerTransport server = manager.getExternalServerTransport("inet", false);
        server.listen();
        try {
            // The transport is returned unopened; opening it is the caller's job.
            TSocket socket = (TSocket) manager.getTransport("inet", "inet://127.0.0.1:" + port);
            assertFalse(socket.isOpen());
            socket.open();
            // A read timeout of 1234 in the transport options becomes the socket's SO_TIMEOUT of
            // 1234.
            manager.updateTransportConnectionOptions(socket, "inet", new TransportOptions.Builder().readTimeout(1234).build());
            assertEquals(1234, socket.getSocket().getSoTimeout());
            socket.close();
            // Returns an already open transport together with the connection string it used.
            TTransportManager.TTransportExtended open = manager.getOpenTransport("inet");
            assertTrue(open.transport.isOpen());
            assertTrue(open.connInfo.startsWith("inet://127.0.0.1:"));
            open.transport.close();
        } finally {
            // Closed in finally, so a failed assertion does not leave the port bound.
            server.close();
        }
    }
}
