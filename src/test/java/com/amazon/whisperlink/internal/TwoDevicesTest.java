/*
 * Runs two WhisperLink devices on one machine: device A is a core in this JVM, and device B is
 * Main started in a child JVM with its uuid and inet port passed as system properties and its
 * output written to target/device-b2.log. Before each test both are started, and A holds a
 * hand-built Device for B with a loopback inet route, so A can call B directly without discovery.
 * One test calls B's registrar and waits until B lists A among its known devices. The other
 * searches over mdns, expects B and its amzn.reg service to be found, then kills B and expects it
 * to be reported lost and dropped from A's known devices.
 */
package com.amazon.whisperlink.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * This JVM is device A; device B is a second start, in a child JVM on this machine.
 */
public class TwoDevicesTest {
    /**
     * Recreated for every test, unlike the class-wide cores in the other tests, because the second
     * test kills B.
     */
    private Main a;
    private Process b;
    private Device deviceB;

    @Before
    public void start() throws Exception {
        a = Listener.newCore("device-a2");
        a.start();
        // The port is chosen here and handed to the child, so both sides agree on it before B
        // starts.
        int port = Listener.freePort();
        // The child runs with the same Java binary and classpath as this JVM, so it runs the same
        // Main class.
        b = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "-Dwhisperlink.uuid=device-b2",
                "-Dwhisperlink.inet.port=" + port, Main.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("target/device-b2.log")).start();
        deviceB = new Device();
        deviceB.setUuid("device-b2");
        Route route = new Route();
        route.ipv4 = "127.0.0.1";
        route.setUnsecurePort(port);
        deviceB.putToRoutes("inet", route);
        // Waits up to 100 tries of 100 ms, about 10 seconds, for B's port to accept; if it never
        // does, the loop just ends and the test goes on.
        for (int i = 0; i < 100 && !connects(port); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Returns true once a TCP connect to the port succeeds; the socket is closed right away by
     * try-with-resources.
     */
    private static boolean connects(int port) {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @After
    public void stop() throws Exception {
        // B is killed and given up to 30 seconds to exit before A stops.
        b.destroy();
        b.waitFor(30, TimeUnit.SECONDS);
        a.stop();
    }

    private static <T> T poll(LinkedBlockingQueue<T> queue) throws InterruptedException {
        // Returns null after 30 seconds with no element, so an assertEquals on it fails instead of
        // hanging.
        return queue.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void callReachesTheOtherDeviceWhichLearnsThisOne() throws Exception {
        Connection<Registrar.Iface, Registrar.Client> connection = new Connection<Registrar.Iface, Registrar.Client>(
                deviceB, WhisperLinkUtil.getRegistrarServiceDescription(), new Registrar.Client.Factory());
        try {
            Registrar.Iface registrarB = connection.connect();
            // Because deviceB has only an inet route, the connection has to use that channel.
            assertEquals("inet", connection.getChannel());
            boolean knowsA = false;
            // Checks B's known devices up to 50 times at 200 ms intervals, about 10 seconds; |=
            // keeps knowsA true once device-a2 has been seen.
            for (int i = 0; i < 50 && !knowsA; i++) {
                Thread.sleep(200);
                for (Device known : registrarB.getKnownDevices(null)) {
                    knowsA |= "device-a2".equals(known.getUuid());
                }
            }
            assertTrue(knowsA);
        } finally {
            connection.close();
        }
    }

    /**
     * A callback that also hears ServiceDiscoveryCb, queuing "found:uuid/sid" and "lost:uuid/sid".
     */
    static class EndpointListener extends Listener.Callback implements ServiceDiscoveryCb.Iface {

        public void serviceFound(ServiceEndpointData endpoint) {
            events.add("found:" + endpoint.getDevice().getUuid() + "/" + endpoint.getDescription().getSid());
        }

        public void serviceLost(ServiceEndpointData endpoint) {
            events.add("lost:" + endpoint.getDevice().getUuid() + "/" + endpoint.getDescription().getSid());
        }

        /**
         * Returning a ServiceDiscoveryCb processor makes the hosting server send serviceFound and
         * serviceLost calls to this object, which adds to the events queue inherited from
         * Listener.Callback.
         */
        public TProcessor createProcessor() {
            return new ServiceDiscoveryCb.Processor<ServiceDiscoveryCb.Iface>(this);
        }
    }

    @Test
    public void searchFindsTheOtherDeviceAndItsServicesThenLosesIt() throws Exception {
        Listener registrarListener = new Listener.Callback();
        EndpointListener endpoints = new EndpointListener();
        // Both listeners are hosted on one server and share its lifetime.
        WPServer callbacks = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(registrarListener, endpoints)));
        callbacks.start();
        Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
        try {
            Registrar.Iface registrar = connection.getClient();
            registrar.addRegistrarListener(registrarListener.getRegisteredCallback());
            // Only amzn.reg endpoints pass this filter, so the endpoint queue receives events for
            // that sid alone.
            a.getRegistrar().getEndpointDiscovery().addFilter(new FilterMatcher("amzn.reg", false),
                    endpoints.getRegisteredCallback());
            // Search is limited to the mdns channel; the route to B set up before the test is not
            // used for discovery.
            registrar.search(null, Collections.singletonList("mdns"));
            assertEquals("found:device-b2/amzn.reg", poll(endpoints.events));
            List<Device> known = registrar.getKnownDevices(null);
            // known.get(0) is expected to be B, so A is expected to know no device other than B at
            // this point.
            assertEquals("device-b2", known.get(0).getUuid());
            assertTrue(WhisperLinkUtil.containsService(registrar.getServicesByDevice(known.get(0)), "amzn.reg"));
            String event;
            // Skips other registrar events until "added:amzn.reg" arrives, or until a 30-second
            // poll returns null, which ends the loop and fails the next assertion.
            do {
                event = poll(registrarListener.events);
            } while (event != null && !event.equals("added:amzn.reg"));
            assertEquals("added:amzn.reg", event);

            b.destroy();
            b.waitFor(30, TimeUnit.SECONDS);
            // After B is gone, a second mdns search lets discovery notice that B no longer
            // answers.
            registrar.search(null, Collections.singletonList("mdns"));
            assertEquals("lost:device-b2/amzn.reg", poll(endpoints.events));
            // Gives A up to 50 tries of 100 ms to drop B from its known devices.
            for (int i = 0; i < 50 && !registrar.getKnownDevices(null).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(registrar.getKnownDevices(null).isEmpty());
        } finally {
            connection.close();
            callbacks.stop(5000);
        }
    }
}
