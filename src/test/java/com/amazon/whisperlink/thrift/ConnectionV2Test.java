/*
 * Tests ConnectionV2 against one core started for the whole class, which hosts two listener
 * services. plain runs on its own WPServer and allows memory. direct carries
 * ALLOW_DIRECT_CONNECTION and is declared to the registrar as a lazily started service, so its
 * server starts only when the startable entry's Runnable runs. Each test makes calls through a
 * connection and checks the listener's event queue, the chosen channel or the exception type.
 * throughRouter makes the local device look like another device, so calls go through the router.
 */
package com.amazon.whisperlink.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.Collections;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionV2Test {
    private static Main core;
    private static WPServer server;
    private static WPServer directServer;
    /**
     * Memory is allowed here, so the filtered-channels test has a memory channel that could be
     * chosen.
     */
    private static final Listener plain = new Listener.Service("test.v2", true);
    private static final Listener direct = new Listener.Service("test.v2.direct", false);

    @BeforeClass
    public static void start() throws Exception {
        core = Listener.newCore("device-v2");
        core.start();
        server = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(plain)));
        server.start();
        // Flags of a service come from its declaration: the router reads declared services only.
        direct.getDescription().setFlags(Flags.ALLOW_DIRECT_CONNECTION.getValue());
        // Built but not started here: it starts only when the Runnable registered below runs.
        directServer = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(direct)));
        // The Runnable wraps TException in IllegalStateException because Runnable.run cannot throw
        // a checked exception.
        core.getRegistrar().addStartableServices(Arrays.asList(new LazyStartableServiceDescription(direct.getDescription(),
                PlatformManager.getPlatformManager().getAppId(), new Runnable() {
                    public void run() {
                        try {
                            directServer.start();
                        } catch (TException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                })), Collections.<LazyStartable>emptyList());
    }

    @AfterClass
    public static void stop() {
        // Both servers stop before the core, the reverse of start-up.
        server.stop(5000);
        directServer.stop(5000);
        core.stop();
    }

    /**
     * This device under another UUID: connections to it go through this device's router.
     */
    static Device throughRouter() {
        Device device = WhisperLinkUtil.getLocalDevice(true);
        // For example, a local UUID "abc" becomes "other-abc", which no longer matches this
        // device.
        device.setUuid("other-" + device.getUuid());
        return device;
    }

    static ConnectionV2<RegistrarCb.Iface> connection(Device device, Listener service, String... channels) {
        // Passing no channels gives null rather than an empty list.
        return new ConnectionV2<RegistrarCb.Iface>(device, service.getDescription(), RegistrarCb.Iface.class,
                channels.length == 0 ? null : Arrays.asList(channels), null);
    }

    @Test
    public void clientFromInterfaceCallsAndReconnects() throws Exception {
        ConnectionV2<RegistrarCb.Iface> connection = connection(WhisperLinkUtil.getLocalDevice(false), plain);
        RegistrarCb.Iface client = connection.connect();
        // A plain local device resolves to this device's own UUID.
        assertEquals(WhisperLinkUtil.getLocalDevice(false).getUuid(), connection.getDevice().getUuid());
        connection.setInUse(true);
        client.searchComplete("first");
        assertEquals("searchComplete:first", plain.next());
        // The transport is closed underneath the connection; the next call works only because
        // reconnect has opened a new one.
        connection.getWhisperLinkTransport().close();
        connection.reconnect();
        connection.getClient().searchComplete("again");
        assertEquals("searchComplete:again", plain.next());
        connection.close();
        // After close, reconnect must throw. The exception is fully qualified because
        // org.apache.thrift.TException is also imported.
        try {
            connection.reconnect();
            fail();
        } catch (com.amazon.whisperplay.thrift.TException expected) {
        }
    }

    @Test
    public void idleConnectionIsClosedByTheManager() throws Exception {
        ConnectionV2<RegistrarCb.Iface> connection = connection(throughRouter(), plain);
        // Idle timeout of 3000 ms. The call after 1500 ms still finds the connection open. The
        // 3500 ms sleep after that call runs past the timeout, so the manager has closed the
        // connection and getClient is null.
        RegistrarCb.Iface client = connection.connect(new ConnectionOptions.Builder().idleTimeout(3000).build());
        Thread.sleep(1500);
        client.searchComplete("idle");
        assertEquals("searchComplete:idle", plain.next());
        Thread.sleep(3500);
        assertNull(connection.getClient());
    }

    @Test
    public void filteredChannelsTryInetFirst() throws Exception {
        ConnectionV2<RegistrarCb.Iface> connection = connection(WhisperLinkUtil.getLocalDevice(false), plain, "memory", "inet");
        // FILTERED_CHANNELS restricts the connection to the "memory" and "inet" channels passed to
        // connection().
        connection.connect(new ConnectionOptions.Builder().communicationChannels("FILTERED_CHANNELS").build());
        // Locally "inet" names no internal channel, so the first internal channel, http, serves it.
        assertEquals("http", connection.getChannel());
        connection.close();
    }

    @Test
    public void directApplicationConnectionOnlyForServicesThatAllowIt() throws Exception {
        ConnectionOptions options = new ConnectionOptions.Builder().directAppConnection(true).build();
        try {
            // plain lacks ALLOW_DIRECT_CONNECTION, so a direct connection is refused with type
            // 1013.
            connection(throughRouter(), plain).connect(options);
            fail();
        } catch (WPTException e) {
            assertEquals(1013, e.getType());
        }
        ConnectionV2<RegistrarCb.Iface> connection = connection(throughRouter(), direct);
        connection.connect(options).discoveryComplete("direct");
        assertEquals("discoveryComplete:direct", direct.next());
        assertEquals("inet", connection.getChannel());
        // The socket's remote port differs from the router's inet port, which shows the call
        // reached direct's server rather than the router.
        int routerPort = throughRouter().getRoutes().get("inet").getUnsecurePort();
        assertNotEquals(routerPort, ((TSocket) connection.getWhisperLinkTransport().getDelegate()).getSocket().getPort());
        connection.close();
    }
}
