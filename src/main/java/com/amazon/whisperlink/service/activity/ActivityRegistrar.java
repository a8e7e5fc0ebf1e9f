/*
 * Defines the registrar's seven remote calls once as Iface and binds them to Thrift in two
 * directions. Client turns each call into a named request and blocks for the reply, while
 * Processor maps each incoming request name to a handler that unpacks the args struct, calls an
 * Iface implementation and packs the answer. Every call has a pair of nested structs: an _args
 * struct with one numbered field per parameter, and a _result struct whose field 0 carries the
 * return value, or which has no field for void calls. Client and Processor must agree on method
 * names and field ids, since both sides serialize through these same structs. Each struct writes
 * only its non-null fields and, when reading, drops fields whose id or wire type it does not
 * expect, so an absent or mistyped value arrives as null.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.thrift.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift service of the activity registrar: activities registered per device, and subscriptions to
 * their changes.
 */
public class ActivityRegistrar {

    /**
     * Operations the server side implements and Client implements by remote call, so callers can
     * use either through this type. A Processor passes each decoded argument straight to these
     * methods, so they may see null for any parameter the peer left out.
     */
    public interface Iface {
        void registerActivity(Device device, WPActivity activity) throws TException;

        void deregisterActivity(Device device, BasicActivityKey activityKey) throws TException;

        /**
         * A null list returned on the server reaches the remote caller as a MISSING_RESULT error,
         * while an empty list comes back as an empty list.
         */
        List<Device> searchActivities(DeviceCallback callback) throws TException;

        /**
         * Subscribe and renew both return a subscription struct; as with searchActivities, a null
         * return is not carried and fails on the client side.
         */
        ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException;

        ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException;

        void cancelSubscriptions(DeviceCallback callback) throws TException;

        /**
         * The two Device parameters travel as field ids 1 and 2 and the key as id 3. Swapping the
         * two devices at a call site compiles, because they share a type, but sends each device in
         * the other's slot.
         */
        AccessLevelChangeCode changeActivityAccessLevel(Device registrarDevice, Device callerDevice, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException;
    }

    /**
     * Blocking client: each public call writes a request through the output protocol, then reads
     * the reply from the input protocol before returning. Its state is those two protocols, so two
     * calls running at once on one instance would share the same streams and could read each
     * other's replies.
     */
    public static class Client extends TServiceClient implements Iface, ClientFactory.Client {

        /**
         * Lets Thrift helpers that take a TServiceClientFactory build this Client over a single
         * protocol or a separate input and output pair.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            public Client getClient(TProtocol prot) {
                // One protocol serves both directions, as with the single-argument constructor.
                return new Client(prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol prot) {
            // The same protocol object reads replies and writes requests.
            super(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Replaces the protocols that later send_ and recv_ calls use; clientClass is ignored.
         * Swapping them between a send_ and its matching recv_ would read the reply from a
         * different stream than the one the request went to.
         */
        public void setClientProtocol_(Class<?> clientClass, TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Void call: it still waits for the reply, so an exception reply from the server surfaces
         * here instead of being lost.
         */
        public void registerActivity(Device device, WPActivity activity) throws TException {
            send_registerActivity(device, activity);
            recv_registerActivity();
        }

        public void send_registerActivity(Device device, WPActivity activity) throws TException {
            registerActivity_args args = new registerActivity_args();
            args.device = device;
            args.activity = activity;
            // sendBase writes a call message named registerActivity, serializes args into it and
            // flushes it. The name must match the key under which the Processor registered its
            // handler.
            sendBase("registerActivity", args);
        }

        public void recv_registerActivity() throws TException {
            // The result struct has no fields, so reading it only confirms that a reply arrived;
            // any fields the reply does carry are skipped.
            registerActivity_result result = new registerActivity_result();
            // receiveBase reads the reply header and throws TApplicationException when the server
            // answered with an exception message instead of a result.
            receiveBase(result, "registerActivity");
        }

        public void deregisterActivity(Device device, BasicActivityKey activityKey) throws TException {
            send_deregisterActivity(device, activityKey);
            recv_deregisterActivity();
        }

        public void send_deregisterActivity(Device device, BasicActivityKey activityKey) throws TException {
            deregisterActivity_args args = new deregisterActivity_args();
            args.device = device;
            args.activityKey = activityKey;
            // Fields 1 and 2 are sent only when non-null; a null key is simply absent on the wire
            // and reaches the server's handler as null.
            sendBase("deregisterActivity", args);
        }

        public void recv_deregisterActivity() throws TException {
            deregisterActivity_result result = new deregisterActivity_result();
            // As with registerActivity, there is no return value to check once the reply has been
            // read.
            receiveBase(result, "deregisterActivity");
        }

        public List<Device> searchActivities(DeviceCallback callback) throws TException {
            send_searchActivities(callback);
            return recv_searchActivities();
        }

        public void send_searchActivities(DeviceCallback callback) throws TException {
            searchActivities_args args = new searchActivities_args();
            args.callback = callback;
            // With a null callback the request carries no fields, just the STOP marker.
            sendBase("searchActivities", args);
        }

        /**
         * Returns the list only when field 0 was present with list type and was decoded. A null
         * return on the server, or a field 0 of another wire type, leaves success null and ends in
         * the MISSING_RESULT exception below.
         */
        public List<Device> recv_searchActivities() throws TException {
            searchActivities_result result = new searchActivities_result();
            receiveBase(result, "searchActivities");
            if (result.isSetSuccess()) {
                return result.success;
            }
            // Reached only when the reply decoded without a success field; the call fails instead
            // of returning null to the caller.
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "searchActivities failed: unknown result");
        }

        public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) throws TException {
            send_subscribeToChanges(callback);
            // The subscription comes back as a struct in field 0 of the reply.
            return recv_subscribeToChanges();
        }

        public void send_subscribeToChanges(DeviceCallback callback) throws TException {
            subscribeToChanges_args args = new subscribeToChanges_args();
            args.callback = callback;
            sendBase("subscribeToChanges", args);
        }

        /**
         * As in recv_searchActivities, a missing or mistyped field 0 turns into MISSING_RESULT
         * rather than a null subscription.
         */
        public ActivityRegistrarSubscription recv_subscribeToChanges() throws TException {
            subscribeToChanges_result result = new subscribeToChanges_result();
            receiveBase(result, "subscribeToChanges");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "subscribeToChanges failed: unknown result");
        }

        /**
         * Same wire shape as subscribeToChanges but sent under its own name, so the server
         * dispatches it to renewSubscriptions.
         */
        public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) throws TException {
            send_renewSubscriptions(callback);
            return recv_renewSubscriptions();
        }

        public void send_renewSubscriptions(DeviceCallback callback) throws TException {
            renewSubscriptions_args args = new renewSubscriptions_args();
            args.callback = callback;
            sendBase("renewSubscriptions", args);
        }

        /**
         * A reply without a subscription in field 0 fails here with MISSING_RESULT.
         */
        public ActivityRegistrarSubscription recv_renewSubscriptions() throws TException {
            renewSubscriptions_result result = new renewSubscriptions_result();
            receiveBase(result, "renewSubscriptions");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "renewSubscriptions failed: unknown result");
        }

        /**
         * Void call: it returns once the server's empty reply has been read.
         */
        public void cancelSubscriptions(DeviceCallback callback) throws TException {
            send_cancelSubscriptions(callback);
            recv_cancelSubscriptions();
        }

        public void send_cancelSubscriptions(DeviceCallback callback) throws TException {
            cancelSubscriptions_args args = new cancelSubscriptions_args();
            args.callback = callback;
            sendBase("cancelSubscriptions", args);
        }

        public void recv_cancelSubscriptions() throws TException {
            cancelSubscriptions_result result = new cancelSubscriptions_result();
            // Only an exception reply or a transport failure can make this throw; a normal reply
            // has nothing to return.
            receiveBase(result, "cancelSubscriptions");
        }

        public AccessLevelChangeCode changeActivityAccessLevel(Device registrarDevice, Device callerDevice, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {
            send_changeActivityAccessLevel(registrarDevice, callerDevice, activityKey, accessLevel);
            return recv_changeActivityAccessLevel();
        }

        /**
         * Sends up to four fields; the access level goes out as its int value, so PRIVATE is sent
         * as 1.
         */
        public void send_changeActivityAccessLevel(Device registrarDevice, Device callerDevice, BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {
            changeActivityAccessLevel_args args = new changeActivityAccessLevel_args();
            args.registrarDevice = registrarDevice;
            args.callerDevice = callerDevice;
            args.activityKey = activityKey;
            args.accessLevel = accessLevel;
            sendBase("changeActivityAccessLevel", args);
        }

        /**
         * The code arrives as an int and is mapped back through AccessLevelChangeCode.findByValue.
         * A value outside 0 to 2, say 3, maps to null, isSetSuccess is then false, and the caller
         * gets MISSING_RESULT instead of a code.
         */
        public AccessLevelChangeCode recv_changeActivityAccessLevel() throws TException {
            changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
            receiveBase(result, "changeActivityAccessLevel");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "changeActivityAccessLevel failed: unknown result");
        }
    }

    /**
     * Server side: TBaseProcessor reads the incoming message name, looks it up in the map built
     * here and hands the message to the matching ProcessFunction. Each function reads its args
     * struct, calls the wrapped Iface and writes back its result struct under the same name.
     */
    public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
        public Processor(I iface) {
            // Each Processor gets a fresh map, filled once during construction and left unchanged
            // by this class afterwards.
            super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
        }

        /**
         * Keys must equal the names Client passes to sendBase; a request whose name is not a key
         * has no handler here. A second put under an existing key would replace the first handler.
         */
        private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
            processMap.put("registerActivity", new registerActivity<I>());
            processMap.put("deregisterActivity", new deregisterActivity<I>());
            processMap.put("searchActivities", new searchActivities<I>());
            processMap.put("subscribeToChanges", new subscribeToChanges<I>());
            processMap.put("renewSubscriptions", new renewSubscriptions<I>());
            processMap.put("cancelSubscriptions", new cancelSubscriptions<I>());
            processMap.put("changeActivityAccessLevel", new changeActivityAccessLevel<I>());
            return processMap;
        }

        /**
         * Handler for registerActivity: TBaseProcessor asks it for an empty args struct, reads the
         * request into it and then calls getResult.
         */
        public static class registerActivity<I extends Iface> extends ProcessFunction<I, registerActivity_args> {
            public registerActivity() {
                super("registerActivity");
            }

            /**
             * A new instance per request, so fields from an earlier request cannot remain in it.
             */
            public registerActivity_args getEmptyArgsInstance() {
                return new registerActivity_args();
            }

            /**
             * False means a reply is expected: the result struct is written back even though it
             * has no fields, and that reply is what lets the client's recv_registerActivity
             * return.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * The empty result is created before the call; if the Iface method throws, nothing is
             * returned and the exception passes to the caller of getResult.
             */
            public registerActivity_result getResult(I iface, registerActivity_args args) throws TException {
                registerActivity_result result = new registerActivity_result();
                iface.registerActivity(args.device, args.activity);
                return result;
            }
        }

        public static class deregisterActivity<I extends Iface> extends ProcessFunction<I, deregisterActivity_args> {
            public deregisterActivity() {
                super("deregisterActivity");
            }

            public deregisterActivity_args getEmptyArgsInstance() {
                return new deregisterActivity_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Device and key come from fields 1 and 2 of the request, either of which may be null
             * if it was absent.
             */
            public deregisterActivity_result getResult(I iface, deregisterActivity_args args) throws TException {
                deregisterActivity_result result = new deregisterActivity_result();
                iface.deregisterActivity(args.device, args.activityKey);
                return result;
            }
        }

        public static class searchActivities<I extends Iface> extends ProcessFunction<I, searchActivities_args> {
            public searchActivities() {
                super("searchActivities");
            }

            public searchActivities_args getEmptyArgsInstance() {
                return new searchActivities_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Whatever the Iface returns goes into success. A null return leaves the field unset,
             * so write omits it and the client reports MISSING_RESULT.
             */
            public searchActivities_result getResult(I iface, searchActivities_args args) throws TException {
                searchActivities_result result = new searchActivities_result();
                result.success = iface.searchActivities(args.callback);
                return result;
            }
        }

        public static class subscribeToChanges<I extends Iface> extends ProcessFunction<I, subscribeToChanges_args> {
            public subscribeToChanges() {
                super("subscribeToChanges");
            }

            public subscribeToChanges_args getEmptyArgsInstance() {
                return new subscribeToChanges_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * The subscription is returned in field 0; a null from the Iface reaches the client as
             * MISSING_RESULT.
             */
            public subscribeToChanges_result getResult(I iface, subscribeToChanges_args args) throws TException {
                subscribeToChanges_result result = new subscribeToChanges_result();
                result.success = iface.subscribeToChanges(args.callback);
                return result;
            }
        }

        public static class renewSubscriptions<I extends Iface> extends ProcessFunction<I, renewSubscriptions_args> {
            public renewSubscriptions() {
                super("renewSubscriptions");
            }

            public renewSubscriptions_args getEmptyArgsInstance() {
                return new renewSubscriptions_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Same path as subscribeToChanges, calling renewSubscriptions on the Iface instead.
             */
            public renewSubscriptions_result getResult(I iface, renewSubscriptions_args args) throws TException {
                renewSubscriptions_result result = new renewSubscriptions_result();
                result.success = iface.renewSubscriptions(args.callback);
                return result;
            }
        }

        public static class cancelSubscriptions<I extends Iface> extends ProcessFunction<I, cancelSubscriptions_args> {
            public cancelSubscriptions() {
                super("cancelSubscriptions");
            }

            public cancelSubscriptions_args getEmptyArgsInstance() {
                return new cancelSubscriptions_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * The result has no field to fill; replying at all is what completes the client's
             * blocking call.
             */
            public cancelSubscriptions_result getResult(I iface, cancelSubscriptions_args args) throws TException {
                cancelSubscriptions_result result = new cancelSubscriptions_result();
                iface.cancelSubscriptions(args.callback);
                return result;
            }
        }

        public static class changeActivityAccessLevel<I extends Iface> extends ProcessFunction<I, changeActivityAccessLevel_args> {
            public changeActivityAccessLevel() {
                super("changeActivityAccessLevel");
            }

            public changeActivityAccessLevel_args getEmptyArgsInstance() {
                return new changeActivityAccessLevel_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Arguments are passed in field-id order: registrar, caller, key, level. Any of them
             * may be null, the level also when the request held an int with no matching constant.
             */
            public changeActivityAccessLevel_result getResult(I iface, changeActivityAccessLevel_args args) throws TException {
                changeActivityAccessLevel_result result = new changeActivityAccessLevel_result();
                result.success = iface.changeActivityAccessLevel(args.registrarDevice, args.callerDevice, args.activityKey, args.accessLevel);
                return result;
            }
        }
    }

    /**
     * Request struct for registerActivity: Client.send_registerActivity fills its public fields
     * and the Processor reads them back. Read matches fields by id, so ids 1 and 2 are the
     * contract between the two sides.
     */
    public static class registerActivity_args implements TBase, Serializable {
        /**
         * The id and type here must agree with the case that read switches on for the same field.
         */
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField ACTIVITY_FIELD_DESC = new TField("activity", TType.STRUCT, (short) 2);
        public Device device;
        public WPActivity activity;

        /**
         * Set means non-null; there is no separate flag, so a field cannot be sent holding null.
         */
        public boolean isSetDevice() {
            return this.device != null;
        }

        public boolean isSetActivity() {
            return this.activity != null;
        }

        /**
         * Reads fields up to the STOP marker, in whatever order they arrive. Field 1 must be a
         * struct to become device and field 2 a struct to become activity; a known id with another
         * wire type, or an unknown id, is skipped and leaves the field as it was.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        // A wrong wire type is skipped whole, so the stream stays aligned for the
                        // next field.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new Device is filled from the stream and only then assigned, so if
                        // reading it throws, device keeps its earlier value.
                        Device __struct0_device = new Device();
                        __struct0_device.read(iprot);
                        this.device = __struct0_device;
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        WPActivity __struct0_activity = new WPActivity();
                        __struct0_activity.read(iprot);
                        this.activity = __struct0_activity;
                        break;
                    default:
                        // Unknown ids are skipped whole, so a peer that sends extra fields can
                        // still be decoded.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Closes each field before the next readFieldBegin, whichever branch was taken.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes device then activity, each only when set, and ends with the STOP field that read
         * loops on.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerActivity_args"));
            if (isSetDevice()) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetActivity()) {
                oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
                this.activity.write(oprot);
                oprot.writeFieldEnd();
            }
            // Without this STOP, a reader's loop would keep reading past the struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for a void call, with no fields. Reading consumes and discards every field up to STOP;
     * writing emits only the STOP marker.
     */
    public static class registerActivity_result implements TBase, Serializable {

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // With no known ids, every field that arrives is skipped.
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for deregisterActivity: the device in field 1 and the activity key in field
     * 2, both structs.
     */
    public static class deregisterActivity_args implements TBase, Serializable {
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
        public Device device;
        public BasicActivityKey activityKey;

        public boolean isSetDevice() {
            return this.device != null;
        }

        public boolean isSetActivityKey() {
            return this.activityKey != null;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    // Field 1 is accepted only with struct type; any other type leaves device
                    // null.
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Device __struct0_device = new Device();
                        __struct0_device.read(iprot);
                        this.device = __struct0_device;
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The key is read fully into a new object before it replaces activityKey.
                        BasicActivityKey __struct0_activityKey = new BasicActivityKey();
                        __struct0_activityKey.read(iprot);
                        this.activityKey = __struct0_activityKey;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterActivity_args"));
            if (isSetDevice()) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetActivityKey()) {
                oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
                this.activityKey.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for deregisterActivity, with the same read and write behaviour as the
     * registerActivity reply.
     */
    public static class deregisterActivity_result implements TBase, Serializable {

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterActivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct shared in shape by searchActivities: a single callback struct in field 1.
     */
    public static class searchActivities_args implements TBase, Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public boolean isSetCallback() {
            return this.callback != null;
        }

        /**
         * An absent or mistyped field 1 leaves callback null, and the handler receives that null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        DeviceCallback __struct0_callback = new DeviceCallback();
                        __struct0_callback.read(iprot);
                        this.callback = __struct0_callback;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchActivities_args"));
            if (isSetCallback()) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for searchActivities, carrying the device list in field 0.
     */
    public static class searchActivities_result implements TBase, Serializable {
        /**
         * Field id 0 is the return slot, declared as a list whose elements are written as structs.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Device> success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        /**
         * Only a list-typed field 0 fills success; anything else is skipped and success stays
         * null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list header gives the element count: a header of 3 makes the loop
                        // below read exactly three Device structs, in order. The header's element
                        // type is not checked before each element is read as a Device.
                        TList __tlist0_success = iprot.readListBegin();
                        // The ArrayList is pre-sized from the header count.
                        List<Device> __list0_success = new ArrayList<Device>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Device __struct1_success = new Device();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
                        // Assigned only after the whole list has been read, so a partly read list
                        // is not stored in success.
                        this.success = __list0_success;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * An unset list writes no field 0, which the client treats as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchActivities_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The header count is the list's size, which tells the reader exactly how many
                // Device structs follow.
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Device __elem0 : this.success) {
                    __elem0.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for subscribeToChanges, the same single callback field 1 as the search
     * request.
     */
    public static class subscribeToChanges_args implements TBase, Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public boolean isSetCallback() {
            return this.callback != null;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        DeviceCallback __struct0_callback = new DeviceCallback();
                        __struct0_callback.read(iprot);
                        this.callback = __struct0_callback;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_args"));
            if (isSetCallback()) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for subscribeToChanges: the subscription struct in field 0.
     */
    public static class subscribeToChanges_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ActivityRegistrarSubscription success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        /**
         * A field 0 that is not a struct is skipped, leaving success null for the client's
         * isSetSuccess check.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The subscription is decoded into a fresh object, then assigned.
                        ActivityRegistrarSubscription __struct0_success = new ActivityRegistrarSubscription();
                        __struct0_success.read(iprot);
                        this.success = __struct0_success;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 0 only when a subscription is present, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("subscribeToChanges_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for renewSubscriptions, again with the callback as its only field, id 1.
     */
    public static class renewSubscriptions_args implements TBase, Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public boolean isSetCallback() {
            return this.callback != null;
        }

        /**
         * Decoding follows the other callback requests: field 1 must be a struct, and everything
         * else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        DeviceCallback __struct0_callback = new DeviceCallback();
                        __struct0_callback.read(iprot);
                        this.callback = __struct0_callback;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_args"));
            if (isSetCallback()) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for renewSubscriptions, the same layout as the subscribeToChanges reply.
     */
    public static class renewSubscriptions_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ActivityRegistrarSubscription success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Only a struct-typed field 0 produces a subscription; otherwise success
                        // stays null.
                        ActivityRegistrarSubscription __struct0_success = new ActivityRegistrarSubscription();
                        __struct0_success.read(iprot);
                        this.success = __struct0_success;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("renewSubscriptions_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for cancelSubscriptions, holding only the callback in field 1.
     */
    public static class cancelSubscriptions_args implements TBase, Serializable {
        private static final TField CALLBACK_FIELD_DESC = new TField("callback", TType.STRUCT, (short) 1);
        public DeviceCallback callback;

        public boolean isSetCallback() {
            return this.callback != null;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        DeviceCallback __struct0_callback = new DeviceCallback();
                        __struct0_callback.read(iprot);
                        this.callback = __struct0_callback;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * With a null callback the request carries just the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_args"));
            if (isSetCallback()) {
                oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for cancelSubscriptions; every field it might receive is skipped.
     */
    public static class cancelSubscriptions_result implements TBase, Serializable {

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * The reply body is only STOP, but it is still sent, because the client waits for it.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("cancelSubscriptions_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for changeActivityAccessLevel: two devices, a key and a level in ids 1 to 4.
     */
    public static class changeActivityAccessLevel_args implements TBase, Serializable {
        private static final TField REGISTRAR_DEVICE_FIELD_DESC = new TField("registrarDevice", TType.STRUCT, (short) 1);
        private static final TField CALLER_DEVICE_FIELD_DESC = new TField("callerDevice", TType.STRUCT, (short) 2);
        private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 3);
        /**
         * The access level is the only non-struct field: it travels as a 32-bit int holding the
         * enum's value.
         */
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 4);
        public Device registrarDevice;
        public Device callerDevice;
        public BasicActivityKey activityKey;
        public ActivityAccessLevel accessLevel;

        public boolean isSetRegistrarDevice() {
            return this.registrarDevice != null;
        }

        public boolean isSetCallerDevice() {
            return this.callerDevice != null;
        }

        public boolean isSetActivityKey() {
            return this.activityKey != null;
        }

        public boolean isSetAccessLevel() {
            return this.accessLevel != null;
        }

        /**
         * Reads ids 1 to 4 in any order; each id must carry its expected wire type, or it is
         * skipped and the field stays null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Device __struct0_registrarDevice = new Device();
                        __struct0_registrarDevice.read(iprot);
                        this.registrarDevice = __struct0_registrarDevice;
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Device __struct0_callerDevice = new Device();
                        __struct0_callerDevice.read(iprot);
                        this.callerDevice = __struct0_callerDevice;
                        break;
                    case (short) 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        BasicActivityKey __struct0_activityKey = new BasicActivityKey();
                        __struct0_activityKey.read(iprot);
                        this.activityKey = __struct0_activityKey;
                        break;
                    case (short) 4:
                        // An int is required here; a level sent with another type is skipped.
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // findByValue turns 0 into PUBLIC and 1 into PRIVATE; any other int, for
                        // example 7, becomes null, which looks the same as an absent field.
                        this.accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes the set fields in id order, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_args"));
            if (isSetRegistrarDevice()) {
                oprot.writeFieldBegin(REGISTRAR_DEVICE_FIELD_DESC);
                this.registrarDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetCallerDevice()) {
                oprot.writeFieldBegin(CALLER_DEVICE_FIELD_DESC);
                this.callerDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetActivityKey()) {
                oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
                this.activityKey.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetAccessLevel()) {
                oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
                // getValue is written, so PUBLIC goes out as 0 and PRIVATE as 1.
                oprot.writeI32(this.accessLevel.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for changeActivityAccessLevel: the outcome code as an int in field 0.
     */
    public static class changeActivityAccessLevel_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I32, (short) 0);
        public AccessLevelChangeCode success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A known code maps to its constant, for example 2 to NOT_ALLOWED; an
                        // unknown one leaves success null, and the client then throws
                        // MISSING_RESULT.
                        this.success = AccessLevelChangeCode.findByValue(iprot.readI32());
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("changeActivityAccessLevel_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The code goes out as its int value: SUCCESS 0, NOT_FOUND 1, NOT_ALLOWED 2.
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
