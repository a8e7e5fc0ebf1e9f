/*
 * Checks that a WPServer hosting a service and a callback puts the service on the local registrar,
 * serves calls to both, and takes the service off the registrar when it stops. One core, under
 * "device-a", is started for the class. hasService asks the registrar over a fresh connection each
 * time, so every check sees the registrar's current list.
 */
package com.amazon.whisperlink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WPServerTest {
    private static Main core;

    @BeforeClass
    public static void startCore() throws Exception {
        core = Listener.newCore("device-a");
        core.start();
    }

    @AfterClass
    public static void stopCore() {
        core.stop();
    }

    private static boolean hasService(String sid) throws Exception {
        // Opened per call and closed in finally, so no registrar connection is held between
        // checks.
        Connection<Registrar.Iface, Registrar.Client> registrar = WhisperLinkUtil.getRegistrarConnection();
        try {
            List<Description> services = registrar.getClient().getServicesByDevice(WhisperLinkUtil.getLocalDevice(false));
            return WhisperLinkUtil.containsService(services, sid);
        } finally {
            registrar.close();
        }
    }

    @Test
    public void hostedServiceIsRegisteredServedAndDeregistered() throws Exception {
        Listener service = new Listener.Service("test.listener", false);
        Listener callback = new Listener.Callback();
        // One server hosts both processors, so the single stop call in finally ends both.
        WPServer server = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(service, callback)));
        server.start();
        try {
            assertTrue(hasService("test.listener"));
            // The callback registration carries a service description that isCallback accepts.
            assertTrue(WhisperLinkUtil.isCallback(callback.getRegisteredCallback().getCallbackService()));

            // With only a description and no device, the connection reaches the local service,
            // here over the "http" channel.
            Connection<RegistrarCb.Iface, RegistrarCb.Client> connection = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                    service.getDescription(), new RegistrarCb.Client.Factory());
            connection.connect().searchComplete("x");
            // The channel is still readable after close, and the service's recorded event is
            // checked once the call has returned.
            connection.close();
            assertEquals("searchComplete:x", service.next());
            assertEquals("http", connection.getChannel());

            Connection<RegistrarCb.Iface, RegistrarCb.Client> toCallback = new Connection<RegistrarCb.Iface, RegistrarCb.Client>(
                    callback.getRegisteredCallback(), new RegistrarCb.Client.Factory());
            toCallback.connect().discoveryComplete("y");
            toCallback.close();
            assertEquals("discoveryComplete:y", callback.next());
        } finally {
            server.stop(5000);
        }
        // Checked after the finally, once stop has returned, so the service must already be
        // deregistered.
        assertFalse(hasService("test.listener"));
    }
}
