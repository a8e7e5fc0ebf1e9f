/*
 * Test double for WhisperLink callbacks and services. Each RegistrarCb call it receives becomes an
 * "event:argument" string in the events queue, and tests read that queue through next(). Service
 * carries a sid and may allow the memory channel; Callback has neither. The static helpers build a
 * core whose inet port comes from freePort, and the caller starts and stops it.
 */
package com.amazon.whisperlink.testing;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * A RegistrarCb hosted as a Service or as a Callback, which queues what it hears as "event:sid"
 * strings.
 */
public abstract class Listener implements WPProcessor, RegistrarCb.Iface {
    /**
     * Written by the RegistrarCb methods below and drained by next(); with no capacity given, the
     * queue is effectively unbounded, so add does not block.
     */
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final Description description;
    /**
     * Permission given only for the "memory" channel; allowTransport answers DEFAULT for every
     * other channel.
     */
    private final TransportPermission memory;
    /**
     * Volatile so that a callback stored by handleCallbackRegistered on one thread is seen by
     * getRegisteredCallback on another.
     */
    private volatile DeviceCallback registered;

    public static class Service extends Listener implements WPService {
        public Service(String sid, boolean allowMemory) {
            super(sid, allowMemory);
        }
    }

    public static class Callback extends Listener implements WPCallback {
        public Callback() {
            // No sid and memory not allowed, so allowTransport answers DEFAULT for every channel.
            super(null, false);
        }
    }

    Listener(String sid, boolean allowMemory) {
        description = new Description();
        description.setSid(sid);
        description.setAccessLevel(AccessLevel.ALL.getValue());
        description.setVersion((short) 1);
        // For example, Service("test.v2", true) answers ALLOW for "memory", while
        // Service("test.v2.direct", false) answers DEFAULT there.
        memory = allowMemory ? TransportPermission.ALLOW : TransportPermission.DEFAULT;
    }

    /**
     * A core on free ports with its own UUID; the caller starts and stops it.
     */
    public static Main newCore(String uuid) throws IOException {
        Properties settings = new Properties();
        settings.setProperty("whisperlink.uuid", uuid);
        settings.setProperty("whisperlink.inet.port", String.valueOf(freePort()));
        return new Main(settings);
    }

    /**
     * A free port below the ephemeral range, so no outgoing connection takes it before a core
     * binds it.
     */
    public static int freePort() throws IOException {
        // Starts at a random port from 20000 to 29999 and counts up until a bind succeeds. For
        // example, a draw of 4321 tries 24321, then 24322 if that one is taken.
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            // The probe binds loopback only, with a backlog of 1, and try-with-resources closes it
            // before returning, so the port is free again for the core.
            try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException e) {
                // taken, try the next one
            }
        }
    }

    public String next() throws InterruptedException {
        // Gives null after 20 seconds with no event, so an assertEquals on the result fails rather
        // than hanging.
        return events.poll(20, TimeUnit.SECONDS);
    }

    public void serviceAdded(Device device, Description description, String explorerId) {
        // Uses the sid of the Description argument, which shadows the field, so the event names
        // the service that was reported.
        events.add("added:" + description.getSid());
    }

    public void serviceRemoved(Device device, Description description, String explorerId) {
        events.add("removed:" + description.getSid());
    }

    public void searchComplete(String explorerId) {
        events.add("searchComplete:" + explorerId);
    }

    public void discoveryComplete(String explorerId) {
        events.add("discoveryComplete:" + explorerId);
    }

    public TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
        // Only a channel whose id is exactly "memory" gets the configured permission.
        return "memory".equals(channel.getCommunicationChannelId()) ? memory : TransportPermission.DEFAULT;
    }

    public TProcessor createProcessor() {
        // Incoming RegistrarCb calls are dispatched to this instance, which is how remote calls
        // end up in events.
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    public int getConnectionTimeout() {
        return 0;
    }

    public Description getDescription() {
        return description;
    }

    public Object getProcessorImpl() {
        return this;
    }

    public void initialize() {
    }

    public void onServerStart() {
    }

    public void onServerStop() {
    }

    public void register(Registrar.Iface registrar, List<String> channels) throws TException {
        // Registers this listener's own description on the given channels.
        registrar.registerService(description, channels);
    }

    public String getCallbackPrefix() {
        return "test";
    }

    public DeviceCallback getRegisteredCallback() {
        return registered;
    }

    public void handleCallbackRegistered(DeviceCallback callback) {
        registered = callback;
    }
}
