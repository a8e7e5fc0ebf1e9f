/*
 * Starts a full core for a test device and checks through the registrar that exactly the mdns and
 * icinet explorers are offered. It then stops the core and checks that the registrar can no longer
 * be reached and that the core's inet port can be bound again on 127.0.0.1.
 */
package com.amazon.whisperlink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.thrift.TException;
import org.junit.Test;

public class MainTest {

    @Test
    public void coreServesUntilStoppedThenFreesItsPorts() throws Exception {
        Main core = Listener.newCore("device-main");
        core.start();
        // The port must be read while the core runs, because it is needed after stop().
        int port = WhisperLinkUtil.getLocalDevice(true).getRoutes().get("inet").getUnsecurePort();
        Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
        assertEquals(new HashSet<String>(Arrays.asList("mdns", "icinet")),
                new HashSet<String>(connection.getClient().getAvailableExplorers()));
        connection.close();
        core.stop();
        try {
            WhisperLinkUtil.getRegistrarConnection();
            fail();
        } catch (TException expected) {
        }
        // Binding throws if the stopped core still holds the port, which fails the test.
        new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
    }
}
