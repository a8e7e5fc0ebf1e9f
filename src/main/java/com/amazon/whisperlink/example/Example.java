/*
 * Starts a core in this JVM, then acts as an app: a WPServer hosts an ActivityRegistrarStandIn and
 * a PrintingCallback. main subscribes the callback's DeviceCallback to the registrar and lists
 * local services. It then registers and searches activities through Connection and ConnectionV2,
 * and queries another device's registrar when given its inet connection string as first argument.
 * The finally block stops the app's server, then the core.
 */
package com.amazon.whisperlink.example;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.activity.ActivityRegistrarStandIn;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;

import org.apache.thrift.TProcessor;

/**
 * An app's part against a core started in the same JVM: hosts the activity registrar stand-in and
 * a registrar callback, calls the activity registrar with Connection and ConnectionV2, and, given
 * another device's connection string (inet://host:port), calls that device's registrar.
 */
public class Example {

    /**
     * A registrar listener that prints what it hears.
     */
    static class PrintingCallback implements WPCallback, RegistrarCb.Iface {
        /**
         * Created empty and never filled in here.
         */
        private final Description description = new Description();
        /**
         * Stored by handleCallbackRegistered and handed out by getRegisteredCallback; volatile
         * because the writer and the reader may run on different threads.
         */
        private volatile DeviceCallback registered;

        public void serviceAdded(Device device, Description service, String explorerId) {
            System.out.println("callback: service added " + service.getSid() + " on " + device.getUuid());
        }

        public void serviceRemoved(Device device, Description service, String explorerId) {
            System.out.println("callback: service removed " + service.getSid() + " on " + device.getUuid());
        }

        public void searchComplete(String explorerId) {
            System.out.println("callback: search complete on " + explorerId);
        }

        public void discoveryComplete(String explorerId) {
            System.out.println("callback: discovery complete on " + explorerId);
        }

        public TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
            return TransportPermission.DEFAULT;
        }

        public TProcessor createProcessor() {
            // Incoming RegistrarCb calls are dispatched to this object's four print methods.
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

        public String getCallbackPrefix() {
            return "example";
        }

        public DeviceCallback getRegisteredCallback() {
            return registered;
        }

        public void handleCallbackRegistered(DeviceCallback callback) {
            registered = callback;
        }
    }

    public static void main(String[] args) throws Exception {
        Main core = new Main(System.getProperties());
        // Started first so that the platform and the registrar exist before the server and the
        // WhisperLinkUtil calls below.
        core.start();
        PrintingCallback callback = new PrintingCallback();
        WPServer server = new WPServer(new WPServer.Args(Arrays.<WPProcessor>asList(new ActivityRegistrarStandIn(60000), callback)));
        server.start();
        Device local = WhisperLinkUtil.getLocalDevice(true);
        Description activityRegistrar = ActivityRegistrarUtil.getInstance().getActivityRegistrarServiceDescription();
        try {
            Connection<Registrar.Iface, Registrar.Client> registrar = WhisperLinkUtil.getRegistrarConnection();
            // Subscribes this callback's DeviceCallback, so service changes the registrar reports
            // print through serviceAdded and serviceRemoved.
            registrar.getClient().addRegistrarListener(callback.getRegisteredCallback());
            System.out.println("local services: " + registrar.getClient().getServicesByDevice(local));
            registrar.close();

            // A Connection built from a description and a client factory; connect() returns the
            // client used for the call.
            Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> connection = new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(
                    activityRegistrar, new ActivityRegistrar.Client.Factory());
            BasicActivityKey key = new BasicActivityKey();
            key.setActivityId("example-activity");
            connection.connect().registerActivity(local, new WPActivity(key, ActivityType.DAC));
            System.out.println("Connection: registered " + key);
            connection.close();

            // ConnectionV2 takes the target device, the service description and the interface
            // class; connect() returns the Iface used for the call.
            ConnectionV2<ActivityRegistrar.Iface> connectionV2 = new ConnectionV2<ActivityRegistrar.Iface>(local,
                    activityRegistrar, ActivityRegistrar.Iface.class, null, null);
            System.out.println("ConnectionV2: devices with activities "
                    + connectionV2.connect().searchActivities(callback.getRegisteredCallback()));
            connectionV2.close();

            if (args.length > 0) {
                Device other = new Device();
                other.setUuid(args[0]);
                other.putToRoutes(TTransportManager.EXTERNAL_TRANSPORT_SOCKET, TTransportManager.getTransportManager()
                        .getExternalChannel(TTransportManager.EXTERNAL_TRANSPORT_SOCKET).parseRoute(args[0]));
                Connection<Registrar.Iface, Registrar.Client> remote = new Connection<Registrar.Iface, Registrar.Client>(
                        other, WhisperLinkUtil.getRegistrarServiceDescription(), new Registrar.Client.Factory());
                // connect() opens the connection once, and getClient then reuses it for the second
                // call.
                System.out.println(args[0] + ": explorers " + remote.connect().getAvailableExplorers()
                        + ", public services " + remote.getClient().getLocalRegisteredServices());
                remote.close();
            }
        } finally {
            // The app's server is stopped before the core, reversing the start order, and this
            // runs even when a call above throws.
            server.stop(5000);
            core.stop();
        }
    }
}
