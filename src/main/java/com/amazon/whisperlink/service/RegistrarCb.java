/*
 * Defines the Thrift wire contract for four registrar callbacks and both of its ends. On the
 * calling side, Client packs each call's arguments into an _args struct, sends it under the method
 * name with sendBase, and then waits for the matching _result with receiveBase. On the serving
 * side, Processor maps each incoming method name to a ProcessFunction that reads the _args struct,
 * calls the Iface implementation and returns an empty _result. Every _args struct writes only its
 * non-null fields and reads fields by id, skipping unknown ids and wrongly typed fields. Every
 * _result struct has no fields, so a reply only signals that the call finished.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperlink.thrift.ClientFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift callback service through which the registrar tells its listeners of services added and
 * removed and of searches completed.
 */
public class RegistrarCb {

    /**
     * Listener-side callbacks that Processor invokes; Client implements the same interface, so
     * callers can use a remote listener or a local one the same way.
     */
    public interface Iface {
        void serviceAdded(Device device, Description description, String explorerId) throws TException;

        void serviceRemoved(Device device, Description description, String explorerId) throws TException;

        void searchComplete(String explorerId) throws TException;

        void discoveryComplete(String explorerId) throws TException;
    }

    /**
     * Splits each Iface call into a send_ half and a recv_ half over the protocols held in iprot_
     * and oprot_. recv_ reads the next reply from the input protocol, so one Client should carry
     * only one call at a time; another send between them would mix up replies.
     */
    public static class Client extends TServiceClient implements Iface, ClientFactory.Client {

        /**
         * Builds Clients from protocols so that generic Thrift client code can create this
         * service's client without naming its class.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            public Client getClient(TProtocol prot) {
                return new Client(prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Uses one protocol for both directions, which suits a single two-way transport.
         */
        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Swaps both protocols in place so an existing Client can be reused on a new connection
         * instead of building a new one.
         */
        public void setClientProtocol_(Class<?> clientClass, TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Blocks until the listener answers; no value comes back because serviceAdded_result
         * carries no fields, and transport failures or a remote application error surface as
         * TException.
         */
        public void serviceAdded(Device device, Description description, String explorerId) throws TException {
            send_serviceAdded(device, description, explorerId);
            recv_serviceAdded();
        }

        /**
         * Any argument left null is not written at all, so the listener receives it as absent and
         * its copy stays null.
         */
        public void send_serviceAdded(Device device, Description description, String explorerId) throws TException {
            serviceAdded_args args = new serviceAdded_args();
            args.device = device;
            args.description = description;
            args.explorerId = explorerId;
            sendBase("serviceAdded", args);
        }

        /**
         * receiveBase reads the reply's message header and checks it against the call name before
         * reading the empty result body.
         */
        public void recv_serviceAdded() throws TException {
            serviceAdded_result result = new serviceAdded_result();
            receiveBase(result, "serviceAdded");
        }

        /**
         * Same two-step round trip as serviceAdded, only under the serviceRemoved message name and
         * struct types.
         */
        public void serviceRemoved(Device device, Description description, String explorerId) throws TException {
            send_serviceRemoved(device, description, explorerId);
            recv_serviceRemoved();
        }

        /**
         * As in send_serviceAdded, null arguments are left out of the message.
         */
        public void send_serviceRemoved(Device device, Description description, String explorerId) throws TException {
            serviceRemoved_args args = new serviceRemoved_args();
            args.device = device;
            args.description = description;
            args.explorerId = explorerId;
            sendBase("serviceRemoved", args);
        }

        /**
         * Reads and checks the reply header; the body has nothing to return.
         */
        public void recv_serviceRemoved() throws TException {
            serviceRemoved_result result = new serviceRemoved_result();
            receiveBase(result, "serviceRemoved");
        }

        /**
         * Round trip carrying only the explorer id; it blocks until the listener replies.
         */
        public void searchComplete(String explorerId) throws TException {
            send_searchComplete(explorerId);
            recv_searchComplete();
        }

        /**
         * A null explorerId produces an args struct with no fields, only the STOP marker.
         */
        public void send_searchComplete(String explorerId) throws TException {
            searchComplete_args args = new searchComplete_args();
            args.explorerId = explorerId;
            sendBase("searchComplete", args);
        }

        public void recv_searchComplete() throws TException {
            searchComplete_result result = new searchComplete_result();
            receiveBase(result, "searchComplete");
        }

        /**
         * Same pattern as searchComplete, but under the discoveryComplete message name, so the
         * listener can tell the two events apart.
         */
        public void discoveryComplete(String explorerId) throws TException {
            send_discoveryComplete(explorerId);
            recv_discoveryComplete();
        }

        /**
         * The explorer id is the only payload; null leaves it out.
         */
        public void send_discoveryComplete(String explorerId) throws TException {
            discoveryComplete_args args = new discoveryComplete_args();
            args.explorerId = explorerId;
            sendBase("discoveryComplete", args);
        }

        /**
         * Waits for the empty reply; a failure on the listener side arrives here as TException.
         */
        public void recv_discoveryComplete() throws TException {
            discoveryComplete_result result = new discoveryComplete_result();
            receiveBase(result, "discoveryComplete");
        }
    }

    /**
     * Server-side dispatcher: TBaseProcessor reads the incoming message name, looks it up in the
     * map built below, and runs that ProcessFunction against the wrapped Iface.
     */
    public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
        public Processor(I iface) {
            // The map is filled once, when the Processor is built, and stays the same for the life
            // of that Processor.
            super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
        }

        /**
         * Keys must equal the names Client passes to sendBase; if a key differed, that call's name
         * would not be found and the call would not reach the Iface.
         */
        private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
            processMap.put("serviceAdded", new serviceAdded<I>());
            processMap.put("serviceRemoved", new serviceRemoved<I>());
            processMap.put("searchComplete", new searchComplete<I>());
            processMap.put("discoveryComplete", new discoveryComplete<I>());
            return processMap;
        }

        /**
         * Reads serviceAdded_args, calls Iface.serviceAdded with the three fields as read, and
         * returns an empty result.
         */
        public static class serviceAdded<I extends Iface> extends ProcessFunction<I, serviceAdded_args> {
            public serviceAdded() {
                super("serviceAdded");
            }

            /**
             * TBaseProcessor fills this fresh instance from the input protocol before calling
             * getResult.
             */
            public serviceAdded_args getEmptyArgsInstance() {
                return new serviceAdded_args();
            }

            /**
             * Returning false makes the processor write a reply, which Client.recv_serviceAdded
             * waits for; with true no reply would be written and the caller would keep waiting.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * Fields missing from the message reach the Iface as null. A TException from the Iface
             * is not caught here and goes back to TBaseProcessor.
             */
            public serviceAdded_result getResult(I iface, serviceAdded_args args) throws TException {
                serviceAdded_result result = new serviceAdded_result();
                iface.serviceAdded(args.device, args.description, args.explorerId);
                return result;
            }
        }

        /**
         * Same dispatch as serviceAdded, routed to Iface.serviceRemoved.
         */
        public static class serviceRemoved<I extends Iface> extends ProcessFunction<I, serviceRemoved_args> {
            public serviceRemoved() {
                super("serviceRemoved");
            }

            public serviceRemoved_args getEmptyArgsInstance() {
                return new serviceRemoved_args();
            }

            /**
             * Two-way, so Client.recv_serviceRemoved gets its reply.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * The result is created before the call but holds nothing, so it only marks that the
             * call finished.
             */
            public serviceRemoved_result getResult(I iface, serviceRemoved_args args) throws TException {
                serviceRemoved_result result = new serviceRemoved_result();
                iface.serviceRemoved(args.device, args.description, args.explorerId);
                return result;
            }
        }

        /**
         * Dispatches searchComplete with only the explorer id.
         */
        public static class searchComplete<I extends Iface> extends ProcessFunction<I, searchComplete_args> {
            public searchComplete() {
                super("searchComplete");
            }

            public searchComplete_args getEmptyArgsInstance() {
                return new searchComplete_args();
            }

            /**
             * Two-way call; the empty reply releases the blocked Client.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * A null explorerId reaches the Iface when the sender left the field out.
             */
            public searchComplete_result getResult(I iface, searchComplete_args args) throws TException {
                searchComplete_result result = new searchComplete_result();
                iface.searchComplete(args.explorerId);
                return result;
            }
        }

        /**
         * Dispatches discoveryComplete with only the explorer id.
         */
        public static class discoveryComplete<I extends Iface> extends ProcessFunction<I, discoveryComplete_args> {
            public discoveryComplete() {
                super("discoveryComplete");
            }

            public discoveryComplete_args getEmptyArgsInstance() {
                return new discoveryComplete_args();
            }

            /**
             * Two-way call, like the other three.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * Calls Iface.discoveryComplete and replies with an empty struct.
             */
            public discoveryComplete_result getResult(I iface, discoveryComplete_args args) throws TException {
                discoveryComplete_result result = new discoveryComplete_result();
                iface.discoveryComplete(args.explorerId);
                return result;
            }
        }
    }

    /**
     * Argument struct for serviceAdded; its field ids must match between write on the Client side
     * and read on the Processor side.
     */
    public static class serviceAdded_args implements TBase, Serializable {
        /**
         * Field ids 1 to 3 identify the fields on the wire; the names are only descriptive.
         */
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        public Device device;
        public Description description;
        public String explorerId;

        /**
         * A field counts as set when it is non-null; write uses these checks to decide which
         * fields to send.
         */
        public boolean isSetDevice() {
            return this.device != null;
        }

        public boolean isSetDescription() {
            return this.description != null;
        }

        public boolean isSetExplorerId() {
            return this.explorerId != null;
        }

        /**
         * Accepts fields in any order until STOP. An id it knows that arrives with the wrong type
         * is skipped, so a string-typed field id 1 leaves device null. An unknown id such as 7 is
         * skipped too. Fields that are never sent stay at whatever value they already had.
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
                        // The Device is filled completely before it is assigned, so if its read
                        // throws, this.device keeps its earlier value.
                        Device __struct0_device = new Device();
                        __struct0_device.read(iprot);
                        this.device = __struct0_device;
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Same read-then-assign order as device, for the description field.
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
                        break;
                    case (short) 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Field 3 is taken only when it arrives as a string.
                        this.explorerId = iprot.readString();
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
         * Writes the set fields in id order 1, 2, 3, each framed by writeFieldBegin and
         * writeFieldEnd, then the STOP marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceAdded_args"));
            if (isSetDevice()) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetExplorerId()) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            // STOP ends the reading loop on the other side; without it the reader would go on
            // reading past the struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply struct for serviceAdded: it writes only STOP, and read skips any field it is
     * given.
     */
    public static class serviceAdded_result implements TBase, Serializable {

        /**
         * Every field id falls to the default branch and is skipped, so the reader stays in step
         * with the stream even if the peer sends fields.
         */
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
            oprot.writeStructBegin(new TStruct("serviceAdded_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same three fields and ids as serviceAdded_args; only the struct name written differs.
     */
    public static class serviceRemoved_args implements TBase, Serializable {
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 3);
        public Device device;
        public Description description;
        public String explorerId;

        public boolean isSetDevice() {
            return this.device != null;
        }

        public boolean isSetDescription() {
            return this.description != null;
        }

        public boolean isSetExplorerId() {
            return this.explorerId != null;
        }

        /**
         * Same by-id reading rules as serviceAdded_args.read, including skipping wrongly typed or
         * unknown fields.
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
                        Device __struct0_device = new Device();
                        __struct0_device.read(iprot);
                        this.device = __struct0_device;
                        break;
                    case (short) 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
                        break;
                    case (short) 3:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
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
         * Null fields are left out, so the Processor passes them on as null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceRemoved_args"));
            if (isSetDevice()) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetExplorerId()) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply struct for serviceRemoved.
     */
    public static class serviceRemoved_result implements TBase, Serializable {

        /**
         * Skips every field it meets and stops at STOP.
         */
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
            oprot.writeStructBegin(new TStruct("serviceRemoved_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Argument struct for searchComplete with a single string field.
     */
    public static class searchComplete_args implements TBase, Serializable {
        /**
         * Here explorerId is field 1, not 3 as in the add and remove structs; reader and writer of
         * this struct must both use 1.
         */
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);
        public String explorerId;

        public boolean isSetExplorerId() {
            return this.explorerId != null;
        }

        /**
         * Only field 1 as a string is kept; anything else is skipped.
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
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
         * With explorerId null, only the struct frame and STOP are written.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("searchComplete_args"));
            if (isSetExplorerId()) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply struct for searchComplete.
     */
    public static class searchComplete_result implements TBase, Serializable {

        /**
         * Consumes and skips any fields up to STOP.
         */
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
            oprot.writeStructBegin(new TStruct("searchComplete_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Argument struct for discoveryComplete, the same layout as searchComplete_args under a
     * different struct name.
     */
    public static class discoveryComplete_args implements TBase, Serializable {
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", TType.STRING, (short) 1);
        public String explorerId;

        public boolean isSetExplorerId() {
            return this.explorerId != null;
        }

        /**
         * Reads field 1 as a string and skips any other field.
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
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
         * Writes explorerId as field 1 only when it is non-null, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("discoveryComplete_args"));
            if (isSetExplorerId()) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply struct for discoveryComplete; like the other _result types, it only confirms
     * that the call finished.
     */
    public static class discoveryComplete_result implements TBase, Serializable {

        /**
         * Skips whatever fields arrive and stops at STOP.
         */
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
            oprot.writeStructBegin(new TStruct("discoveryComplete_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
