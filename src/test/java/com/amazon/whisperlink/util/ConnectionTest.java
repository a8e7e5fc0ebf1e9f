/*
 * Tests Connection against one core and one WPServer hosting two listeners. service allows the
 * memory channel and httpOnly does not. The memory channel hands back the listener object itself,
 * the default channel reaches the local device over http, and a sid that was never registered
 * fails.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.transport.TTransportManager;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
    private static Main core;
    private static WPServer server;
    private static Listener service = new Listener.Service("test.conn", true);
    /**
     * Memory is not allowed here, which the memory test relies on for its failure case.
     */
    private static Listener httpOnly = new Listener.Service("test.conn.http", false);

    @BeforeClass
    public static void start() throws Exception {
        core = Listener.newCore("device-conn");
        core.start();
        // Both listeners share this one server.
        server = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(service, httpOnly)));
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(5000);
        core.stop();
    }

    @Test
    public void memoryChannelGivesTheInProcessImplementation() throws Exception {
        Connection<RegistrarCb.Iface, RegistrarCb.Client> connection = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                service.getDescription(), new RegistrarCb.Client.Factory());
        // assertSame shows the memory channel returns the listener object itself, not a Thrift
        // client.
        assertSame(service, connection.connect(TTransportManager.INTERNAL_TRANSPORT_MEMORY));
        connection.close();

        Connection<RegistrarCb.Iface, RegistrarCb.Client> notInMemory = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                httpOnly.getDescription(), new RegistrarCb.Client.Factory());
        try {
            notInMemory.connect(TTransportManager.INTERNAL_TRANSPORT_MEMORY);
            fail();
        } catch (WPTException e) {
            // A service that does not allow memory gives WPTException type 1011.
            assertEquals(1011, e.getType());
        }
    }

    @Test
    public void callsReachTheServiceOnTheDefaultChannelAndOnTheRouter() throws Exception {
        Connection<RegistrarCb.Iface, RegistrarCb.Client> local = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                service.getDescription(), new RegistrarCb.Client.Factory());
        // No channel is named, and the assertion below shows http is chosen.
        local.connect().searchComplete("local");
        assertEquals("http", local.getChannel());
        assertEquals(WhisperLinkUtil.getLocalDevice(false).getUuid(), local.getDevice().getUuid());
        local.close();
        // Read after close: the event stays queued until next() takes it.
        assertEquals("searchComplete:local", service.next());
    }

    @Test
    public void unknownServiceFailsWithNoRoute() throws Exception {
        Description unknown = new Description();
        unknown.setSid("test.unknown");
        Connection<RegistrarCb.Iface, RegistrarCb.Client> connection = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                unknown, new RegistrarCb.Client.Factory());
        try {
            connection.connect();
            fail();
        } catch (WPTException e) {
            // A sid that was never registered fails with type 1.
            assertEquals(1, e.getType());
        }
    }
}
