/*
 * Defines the registrar's remote interface as Thrift RPC: the Iface contract, a blocking Client
 * that turns each call into a request message and waits for its reply, and a Processor that
 * dispatches incoming requests by method name to an Iface implementation. Every Iface method has
 * an _args struct carrying its parameters and a _result struct carrying its return value, each
 * written field by field and closed by a STOP marker. Data runs Client.send_X, then X_args.write,
 * then the wire, then the Processor's X handler, which reads X_args, calls Iface.X and writes
 * X_result, and finally Client.recv_X, which reads X_result. Fields that are absent on the wire
 * stay null or unset, and a value-returning call whose reply lacks its success field surfaces on
 * the client as a MISSING_RESULT TApplicationException.
 */
package com.amazon.whisperlink.service;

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
 * Thrift service of the registrar: registration of services and callbacks, discovery, and the
 * queries on devices and services the registrar knows.
 */
public class Registrar {

    /**
     * Contract implemented both by Client, which forwards every call over the wire, and by the
     * server-side object given to Processor, which receives the 26 calls by name. Every method may
     * throw TException; on the client side that covers transport and protocol failures as well as
     * TApplicationException raised for server errors or missing results.
     */
    public interface Iface {
        /**
         * Returns the Description produced by the registrar. Over the wire a null return cannot be
         * told apart from a reply with no value: the result's field 0 is left out and the remote
         * caller gets MISSING_RESULT instead of null.
         */
        Description registerService(Description description, List<String> channelIds) throws TException;

        /**
         * Void on the wire: the reply struct has no fields, so the caller learns only that the
         * server finished the call or that a TException was raised.
         */
        void deregisterService(Description description) throws TException;

        /**
         * accessLevel, version and security are primitives, so the Client marks each one as set
         * before sending; the DeviceCallback comes back as struct field 0 of the reply.
         */
        DeviceCallback registerCallback(String callbackPrefix, String appId, int accessLevel, short version, int security) throws TException;

        /**
         * The DeviceCallback struct travels as field 1 of deregisterCallback_args; a null callback
         * is omitted and reaches the implementation as null.
         */
        void deregisterCallback(DeviceCallback callback) throws TException;

        /**
         * dataTypes travels as a string list in field 2; a null list is left out of the message
         * and arrives as null at the implementation, while an empty list arrives as an empty list.
         */
        void registerDataExporter(Description description, List<String> dataTypes) throws TException;

        /**
         * Carries only the Description, as struct field 1, and returns nothing.
         */
        void deregisterDataExporter(Description description) throws TException;

        /**
         * Listener registration and removal each carry one DeviceCallback struct and return
         * nothing; both block the client until the server's empty reply is read.
         */
        void addRegistrarListener(DeviceCallback callback) throws TException;

        /**
         * Same wire shape as addRegistrarListener; only the method name tells the Processor which
         * implementation method to call.
         */
        void removeRegistrarListener(DeviceCallback callback) throws TException;

        /**
         * filter is a Description struct in field 1 and explorerIds a string list in field 2;
         * either reaches the implementation as null when the caller passed null.
         */
        void search(Description filter, List<String> explorerIds) throws TException;

        /**
         * sameAccount is bool field 3; the Client always sets its isset bit, so the server sees an
         * explicit value even when false is passed.
         */
        void searchAll(Description filter, List<String> explorerIds, boolean sameAccount) throws TException;

        /**
         * Carries only the explorer id list, as field 1; no value comes back.
         */
        void cancelSearch(List<String> explorerIds) throws TException;

        /**
         * discoverable and timeout are primitive fields 1 and 2 tracked with isset bits,
         * explorerIds is list field 3; timeout is forwarded as a plain int with no unit conversion
         * in this code.
         */
        void setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds) throws TException;

        /**
         * No arguments; the reply is a string list in result field 0, decoded into a new ArrayList
         * on the client.
         */
        List<String> getAvailableExplorers() throws TException;

        /**
         * No arguments and no return value, yet the empty args and result structs still make a
         * full request and reply round trip.
         */
        void clearDiscoveredCache() throws TException;

        /**
         * Looks a device up by its uuid string; when the implementation returns null, the remote
         * caller gets a MISSING_RESULT TApplicationException rather than null.
         */
        Device getDevice(String uuid) throws TException;

        /**
         * The DescriptionFilter goes as struct field 1; the Device list comes back as result field
         * 0 and is rebuilt element by element on the client.
         */
        List<Device> getKnownDevices(DescriptionFilter filter) throws TException;

        /**
         * Takes a whole Device struct as the argument, not an identifier; the returned Description
         * list is decoded into a new ArrayList on the caller's side.
         */
        List<Description> getServicesByDevice(Device device) throws TException;

        /**
         * Returns DeviceServices structs, one per list element; an empty list still counts as a
         * result on the client, only a null one does not.
         */
        List<DeviceServices> getAllServices() throws TException;

        /**
         * No arguments are sent; the implementation's list becomes result field 0 with element
         * type STRUCT.
         */
        List<Description> getLocalRegisteredServices() throws TException;

        /**
         * Shares the DescriptionFilter argument shape with getKnownDevices but returns Description
         * elements instead of Device elements.
         */
        List<Description> getFilteredServices(DescriptionFilter filter) throws TException;

        /**
         * connectionId is string field 1 of the request and the ConnectionInfo reply is struct
         * field 0.
         */
        ConnectionInfo getConnectionInfo(String connectionId) throws TException;

        /**
         * Same argument and result layout as getConnectionInfo; the method name alone decides
         * which implementation method the Processor calls.
         */
        ConnectionInfo getConnectionInfo2(String connectionId) throws TException;

        /**
         * Both argument and result are plain strings, serviceId as field 1 and the answer as field
         * 0; a null answer becomes MISSING_RESULT on the client.
         */
        String getAppId(String serviceId) throws TException;

        /**
         * No arguments; returns Device structs as a list, the same element type getKnownDevices
         * uses.
         */
        List<Device> getDevicesAndAllExplorerRoutes() throws TException;

        /**
         * Sends a list of Device structs and returns nothing, so no outcome of the check travels
         * back in the reply.
         */
        void verifyConnectivity(List<Device> devices) throws TException;

        /**
         * Takes one appId string; like every void method here, the caller still blocks until the
         * empty reply has been read.
         */
        void whisperlinkConsumerInit(String appId) throws TException;
    }

    /**
     * Implements Iface by writing each call as a Thrift message and reading its reply; requests
     * and replies go through the iprot_ and oprot_ fields inherited from TServiceClient, so calls
     * on one instance must run one at a time, with each reply read before the next request is
     * written.
     */
    public static class Client extends TServiceClient implements Iface, ClientFactory.Client {

        /**
         * Lets generic Thrift code create this Client from protocols without knowing its
         * constructors.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            /**
             * Single-protocol form: requests are written to and replies read from the same prot.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot);
            }

            /**
             * Two-protocol form for setups where replies are read from a different protocol object
             * than the one requests are written to.
             */
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Delegates with prot serving as both the input and the output protocol.
         */
        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Replaces the protocols used by every later send_ and recv_ call; replacing them between
         * a send_ and its recv_ would make the recv_ read from the new input protocol rather than
         * the one the reply was sent on.
         */
        public void setClientProtocol_(Class<?> clientClass, TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Composite of send_registerService and recv_registerService; a TException in the send
         * step means no reply is awaited, while one in the receive step means the request may
         * already have reached and been acted on by the server.
         */
        public Description registerService(Description description, List<String> channelIds) throws TException {
            send_registerService(description, channelIds);
            return recv_registerService();
        }

        /**
         * Fields are assigned directly with no null checks; a null description or channelIds is
         * simply left out by registerService_args.write.
         */
        public void send_registerService(Description description, List<String> channelIds) throws TException {
            registerService_args args = new registerService_args();
            args.description = description;
            args.channelIds = channelIds;
            // sendBase writes a CALL message carrying this name and the args struct; the name must
            // equal the key registered for registerService in the Processor's map, or the server
            // cannot dispatch it.
            sendBase("registerService", args);
        }

        /**
         * Reads the reply into a fresh result; receiveBase itself throws TApplicationException
         * when the server answered with an exception message, before success is looked at.
         */
        public Description recv_registerService() throws TException {
            registerService_result result = new registerService_result();
            receiveBase(result, "registerService");
            // Only a non-null success counts: if field 0 was absent, or skipped because its type
            // was not STRUCT, control reaches the MISSING_RESULT throw below.
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerService failed: unknown result");
        }

        /**
         * Even without a return value the reply must be read, otherwise it would stay unread on
         * the input protocol and be taken as the reply to the next call on this client.
         */
        public void deregisterService(Description description) throws TException {
            send_deregisterService(description);
            recv_deregisterService();
        }

        /**
         * Packs only the description; nothing else travels with a deregistration.
         */
        public void send_deregisterService(Description description) throws TException {
            deregisterService_args args = new deregisterService_args();
            args.description = description;
            sendBase("deregisterService", args);
        }

        /**
         * The result struct has no fields and skips any the server might include, so a normal
         * return here only means a well-formed reply arrived.
         */
        public void recv_deregisterService() throws TException {
            deregisterService_result result = new deregisterService_result();
            receiveBase(result, "deregisterService");
        }

        /**
         * Example: registerCallback("p", "a", 2, (short) 1, 0) sends fields 1 to 5, security 0
         * included, then returns the DeviceCallback from result field 0 or throws MISSING_RESULT
         * when that field is absent.
         */
        public DeviceCallback registerCallback(String callbackPrefix, String appId, int accessLevel, short version, int security) throws TException {
            send_registerCallback(callbackPrefix, appId, accessLevel, version, security);
            return recv_registerCallback();
        }

        /**
         * Object parameters are assigned directly, but the three primitives go through setters,
         * which also raise their isset bits; assigning args.accessLevel directly would leave its
         * bit false and write() would keep field 3 off the wire.
         */
        public void send_registerCallback(String callbackPrefix, String appId, int accessLevel, short version, int security) throws TException {
            registerCallback_args args = new registerCallback_args();
            args.callbackPrefix = callbackPrefix;
            args.appId = appId;
            // The isset bit, not the value, decides whether a primitive is written, so accessLevel
            // 0 still goes out as an explicit I32 field 3; the setter order does not matter
            // because write() emits fields in id order 1 to 5.
            args.setAccessLevel(accessLevel);
            args.setVersion(version);
            args.setSecurity(security);
            sendBase("registerCallback", args);
        }

        /**
         * Same pattern as the other value-returning recv_ methods: decode, test success for null,
         * otherwise throw MISSING_RESULT with the method name in the message.
         */
        public DeviceCallback recv_registerCallback() throws TException {
            registerCallback_result result = new registerCallback_result();
            receiveBase(result, "registerCallback");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "registerCallback failed: unknown result");
        }

        /**
         * Blocks until the server replies, so when this returns the server has finished
         * deregisterCallback or a TException has been thrown.
         */
        public void deregisterCallback(DeviceCallback callback) throws TException {
            send_deregisterCallback(callback);
            recv_deregisterCallback();
        }

        /**
         * The callback struct is stored in args as given and only serialized while sendBase runs.
         */
        public void send_deregisterCallback(DeviceCallback callback) throws TException {
            deregisterCallback_args args = new deregisterCallback_args();
            args.callback = callback;
            sendBase("deregisterCallback", args);
        }

        public void recv_deregisterCallback() throws TException {
            deregisterCallback_result result = new deregisterCallback_result();
            receiveBase(result, "deregisterCallback");
        }

        /**
         * Void round trip: send the description and data types, then consume the empty reply so
         * the input protocol is positioned for the next call.
         */
        public void registerDataExporter(Description description, List<String> dataTypes) throws TException {
            send_registerDataExporter(description, dataTypes);
            recv_registerDataExporter();
        }

        /**
         * An empty dataTypes list is written as a list header of size 0 and read back as an empty
         * list, whereas null omits field 2 and arrives as null.
         */
        public void send_registerDataExporter(Description description, List<String> dataTypes) throws TException {
            registerDataExporter_args args = new registerDataExporter_args();
            args.description = description;
            args.dataTypes = dataTypes;
            sendBase("registerDataExporter", args);
        }

        public void recv_registerDataExporter() throws TException {
            registerDataExporter_result result = new registerDataExporter_result();
            receiveBase(result, "registerDataExporter");
        }

        /**
         * Mirrors deregisterService but under the name deregisterDataExporter, so the server
         * routes it to a different implementation method.
         */
        public void deregisterDataExporter(Description description) throws TException {
            send_deregisterDataExporter(description);
            recv_deregisterDataExporter();
        }

        public void send_deregisterDataExporter(Description description) throws TException {
            deregisterDataExporter_args args = new deregisterDataExporter_args();
            args.description = description;
            sendBase("deregisterDataExporter", args);
        }

        public void recv_deregisterDataExporter() throws TException {
            deregisterDataExporter_result result = new deregisterDataExporter_result();
            receiveBase(result, "deregisterDataExporter");
        }

        /**
         * Registers the callback for registrar notifications and waits for acknowledgement; a
         * TException raised while reading the reply leaves the caller unsure whether the server
         * already kept the listener.
         */
        public void addRegistrarListener(DeviceCallback callback) throws TException {
            send_addRegistrarListener(callback);
            recv_addRegistrarListener();
        }

        public void send_addRegistrarListener(DeviceCallback callback) throws TException {
            addRegistrarListener_args args = new addRegistrarListener_args();
            args.callback = callback;
            sendBase("addRegistrarListener", args);
        }

        public void recv_addRegistrarListener() throws TException {
            addRegistrarListener_result result = new addRegistrarListener_result();
            receiveBase(result, "addRegistrarListener");
        }

        /**
         * Counterpart of addRegistrarListener with the same single-struct argument; both return
         * only after the server's reply has been consumed.
         */
        public void removeRegistrarListener(DeviceCallback callback) throws TException {
            send_removeRegistrarListener(callback);
            recv_removeRegistrarListener();
        }

        public void send_removeRegistrarListener(DeviceCallback callback) throws TException {
            removeRegistrarListener_args args = new removeRegistrarListener_args();
            args.callback = callback;
            sendBase("removeRegistrarListener", args);
        }

        public void recv_removeRegistrarListener() throws TException {
            removeRegistrarListener_result result = new removeRegistrarListener_result();
            receiveBase(result, "removeRegistrarListener");
        }

        /**
         * Hands the whole search request to the server and returns once the server's void reply is
         * read; no results travel back through this call.
         */
        public void search(Description filter, List<String> explorerIds) throws TException {
            send_search(filter, explorerIds);
            recv_search();
        }

        /**
         * filter and explorerIds are independent optional fields 1 and 2; either may be null and
         * is then left out of the message.
         */
        public void send_search(Description filter, List<String> explorerIds) throws TException {
            search_args args = new search_args();
            args.filter = filter;
            args.explorerIds = explorerIds;
            sendBase("search", args);
        }

        public void recv_search() throws TException {
            search_result result = new search_result();
            receiveBase(result, "search");
        }

        /**
         * Same request as search plus the sameAccount flag, still with an empty reply that must be
         * read before returning.
         */
        public void searchAll(Description filter, List<String> explorerIds, boolean sameAccount) throws TException {
            send_searchAll(filter, explorerIds, sameAccount);
            recv_searchAll();
        }

        /**
         * Unlike filter and explorerIds, sameAccount is a primitive, so it goes through
         * setSameAccount, which marks it set and makes write() include field 3.
         */
        public void send_searchAll(Description filter, List<String> explorerIds, boolean sameAccount) throws TException {
            searchAll_args args = new searchAll_args();
            args.filter = filter;
            args.explorerIds = explorerIds;
            args.setSameAccount(sameAccount);
            sendBase("searchAll", args);
        }

        public void recv_searchAll() throws TException {
            searchAll_result result = new searchAll_result();
            receiveBase(result, "searchAll");
        }

        /**
         * Sends only the explorer id list; with a null list the args struct goes out with no
         * fields, just STOP.
         */
        public void cancelSearch(List<String> explorerIds) throws TException {
            send_cancelSearch(explorerIds);
            recv_cancelSearch();
        }

        public void send_cancelSearch(List<String> explorerIds) throws TException {
            cancelSearch_args args = new cancelSearch_args();
            args.explorerIds = explorerIds;
            sendBase("cancelSearch", args);
        }

        public void recv_cancelSearch() throws TException {
            cancelSearch_result result = new cancelSearch_result();
            receiveBase(result, "cancelSearch");
        }

        /**
         * Forwards the three parameters unchanged and waits for the void reply.
         */
        public void setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds) throws TException {
            send_setDiscoverable(discoverable, timeout, explorerIds);
            recv_setDiscoverable();
        }

        /**
         * discoverable and timeout use setters, so both isset bits are true;
         * setDiscoverable(false, 0, null) therefore still writes fields 1 and 2 as false and 0 and
         * omits field 3.
         */
        public void send_setDiscoverable(boolean discoverable, int timeout, List<String> explorerIds) throws TException {
            setDiscoverable_args args = new setDiscoverable_args();
            args.setDiscoverable(discoverable);
            args.setTimeout(timeout);
            args.explorerIds = explorerIds;
            sendBase("setDiscoverable", args);
        }

        public void recv_setDiscoverable() throws TException {
            setDiscoverable_result result = new setDiscoverable_result();
            receiveBase(result, "setDiscoverable");
        }

        /**
         * Returns the list exactly as decoded, a new ArrayList built in
         * getAvailableExplorers_result.read.
         */
        public List<String> getAvailableExplorers() throws TException {
            send_getAvailableExplorers();
            return recv_getAvailableExplorers();
        }

        /**
         * No parameters: the args struct is written as an empty struct ending in STOP.
         */
        public void send_getAvailableExplorers() throws TException {
            getAvailableExplorers_args args = new getAvailableExplorers_args();
            sendBase("getAvailableExplorers", args);
        }

        /**
         * An empty list from the server is a success; only a missing or mistyped field 0 triggers
         * MISSING_RESULT.
         */
        public List<String> recv_getAvailableExplorers() throws TException {
            getAvailableExplorers_result result = new getAvailableExplorers_result();
            receiveBase(result, "getAvailableExplorers");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAvailableExplorers failed: unknown result");
        }

        /**
         * Round trip with neither arguments nor a return value; the empty reply still has to be
         * consumed.
         */
        public void clearDiscoveredCache() throws TException {
            send_clearDiscoveredCache();
            recv_clearDiscoveredCache();
        }

        public void send_clearDiscoveredCache() throws TException {
            clearDiscoveredCache_args args = new clearDiscoveredCache_args();
            sendBase("clearDiscoveredCache", args);
        }

        public void recv_clearDiscoveredCache() throws TException {
            clearDiscoveredCache_result result = new clearDiscoveredCache_result();
            receiveBase(result, "clearDiscoveredCache");
        }

        /**
         * Returns the Device from the reply; a null from the server-side implementation becomes a
         * MISSING_RESULT TApplicationException here instead of a null return.
         */
        public Device getDevice(String uuid) throws TException {
            send_getDevice(uuid);
            return recv_getDevice();
        }

        /**
         * uuid is written as string field 1 only when it is non-null.
         */
        public void send_getDevice(String uuid) throws TException {
            getDevice_args args = new getDevice_args();
            args.uuid = uuid;
            sendBase("getDevice", args);
        }

        public Device recv_getDevice() throws TException {
            getDevice_result result = new getDevice_result();
            receiveBase(result, "getDevice");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevice failed: unknown result");
        }

        /**
         * The filter goes out as struct field 1; the answer is a Device list decoded element by
         * element.
         */
        public List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
            send_getKnownDevices(filter);
            return recv_getKnownDevices();
        }

        public void send_getKnownDevices(DescriptionFilter filter) throws TException {
            getKnownDevices_args args = new getKnownDevices_args();
            args.filter = filter;
            sendBase("getKnownDevices", args);
        }

        public List<Device> recv_getKnownDevices() throws TException {
            getKnownDevices_result result = new getKnownDevices_result();
            receiveBase(result, "getKnownDevices");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getKnownDevices failed: unknown result");
        }

        /**
         * Sends the full Device struct as the argument and returns the decoded Description list.
         */
        public List<Description> getServicesByDevice(Device device) throws TException {
            send_getServicesByDevice(device);
            return recv_getServicesByDevice();
        }

        public void send_getServicesByDevice(Device device) throws TException {
            getServicesByDevice_args args = new getServicesByDevice_args();
            args.device = device;
            sendBase("getServicesByDevice", args);
        }

        public List<Description> recv_getServicesByDevice() throws TException {
            getServicesByDevice_result result = new getServicesByDevice_result();
            receiveBase(result, "getServicesByDevice");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getServicesByDevice failed: unknown result");
        }

        /**
         * Argument-free query; the DeviceServices list arrives in result field 0.
         */
        public List<DeviceServices> getAllServices() throws TException {
            send_getAllServices();
            return recv_getAllServices();
        }

        public void send_getAllServices() throws TException {
            getAllServices_args args = new getAllServices_args();
            sendBase("getAllServices", args);
        }

        public List<DeviceServices> recv_getAllServices() throws TException {
            getAllServices_result result = new getAllServices_result();
            receiveBase(result, "getAllServices");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAllServices failed: unknown result");
        }

        /**
         * Argument-free query for Description elements; compared with getAllServices only the
         * element type of the reply differs.
         */
        public List<Description> getLocalRegisteredServices() throws TException {
            send_getLocalRegisteredServices();
            return recv_getLocalRegisteredServices();
        }

        public void send_getLocalRegisteredServices() throws TException {
            getLocalRegisteredServices_args args = new getLocalRegisteredServices_args();
            sendBase("getLocalRegisteredServices", args);
        }

        public List<Description> recv_getLocalRegisteredServices() throws TException {
            getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
            receiveBase(result, "getLocalRegisteredServices");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalRegisteredServices failed: unknown result");
        }

        /**
         * Same DescriptionFilter argument as getKnownDevices, but the reply list holds Description
         * structs.
         */
        public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
            send_getFilteredServices(filter);
            return recv_getFilteredServices();
        }

        public void send_getFilteredServices(DescriptionFilter filter) throws TException {
            getFilteredServices_args args = new getFilteredServices_args();
            args.filter = filter;
            sendBase("getFilteredServices", args);
        }

        public List<Description> recv_getFilteredServices() throws TException {
            getFilteredServices_result result = new getFilteredServices_result();
            receiveBase(result, "getFilteredServices");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredServices failed: unknown result");
        }

        /**
         * Single string in, ConnectionInfo struct out; an absent reply field throws instead of
         * returning null.
         */
        public ConnectionInfo getConnectionInfo(String connectionId) throws TException {
            send_getConnectionInfo(connectionId);
            return recv_getConnectionInfo();
        }

        public void send_getConnectionInfo(String connectionId) throws TException {
            getConnectionInfo_args args = new getConnectionInfo_args();
            args.connectionId = connectionId;
            sendBase("getConnectionInfo", args);
        }

        public ConnectionInfo recv_getConnectionInfo() throws TException {
            getConnectionInfo_result result = new getConnectionInfo_result();
            receiveBase(result, "getConnectionInfo");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo failed: unknown result");
        }

        /**
         * A separate RPC name from getConnectionInfo with identical argument and result shapes;
         * which one is called decides the server method, nothing in the data does.
         */
        public ConnectionInfo getConnectionInfo2(String connectionId) throws TException {
            send_getConnectionInfo2(connectionId);
            return recv_getConnectionInfo2();
        }

        public void send_getConnectionInfo2(String connectionId) throws TException {
            getConnectionInfo2_args args = new getConnectionInfo2_args();
            args.connectionId = connectionId;
            sendBase("getConnectionInfo2", args);
        }

        public ConnectionInfo recv_getConnectionInfo2() throws TException {
            getConnectionInfo2_result result = new getConnectionInfo2_result();
            receiveBase(result, "getConnectionInfo2");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConnectionInfo2 failed: unknown result");
        }

        /**
         * Returns the string from result field 0; a null on the server side reaches here as
         * MISSING_RESULT.
         */
        public String getAppId(String serviceId) throws TException {
            send_getAppId(serviceId);
            return recv_getAppId();
        }

        public void send_getAppId(String serviceId) throws TException {
            getAppId_args args = new getAppId_args();
            args.serviceId = serviceId;
            sendBase("getAppId", args);
        }

        public String recv_getAppId() throws TException {
            getAppId_result result = new getAppId_result();
            receiveBase(result, "getAppId");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getAppId failed: unknown result");
        }

        /**
         * Argument-free; returns a Device list decoded in
         * getDevicesAndAllExplorerRoutes_result.read.
         */
        public List<Device> getDevicesAndAllExplorerRoutes() throws TException {
            send_getDevicesAndAllExplorerRoutes();
            return recv_getDevicesAndAllExplorerRoutes();
        }

        public void send_getDevicesAndAllExplorerRoutes() throws TException {
            getDevicesAndAllExplorerRoutes_args args = new getDevicesAndAllExplorerRoutes_args();
            sendBase("getDevicesAndAllExplorerRoutes", args);
        }

        public List<Device> recv_getDevicesAndAllExplorerRoutes() throws TException {
            getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
            receiveBase(result, "getDevicesAndAllExplorerRoutes");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDevicesAndAllExplorerRoutes failed: unknown result");
        }

        /**
         * Sends the device list and waits for the empty reply; nothing about the outcome of the
         * check comes back in the result struct.
         */
        public void verifyConnectivity(List<Device> devices) throws TException {
            send_verifyConnectivity(devices);
            recv_verifyConnectivity();
        }

        /**
         * A null devices list is omitted; an empty one is written as a zero-length list with
         * element type STRUCT.
         */
        public void send_verifyConnectivity(List<Device> devices) throws TException {
            verifyConnectivity_args args = new verifyConnectivity_args();
            args.devices = devices;
            sendBase("verifyConnectivity", args);
        }

        public void recv_verifyConnectivity() throws TException {
            verifyConnectivity_result result = new verifyConnectivity_result();
            receiveBase(result, "verifyConnectivity");
        }

        /**
         * Passes one appId and blocks for the void reply.
         */
        public void whisperlinkConsumerInit(String appId) throws TException {
            send_whisperlinkConsumerInit(appId);
            recv_whisperlinkConsumerInit();
        }

        public void send_whisperlinkConsumerInit(String appId) throws TException {
            whisperlinkConsumerInit_args args = new whisperlinkConsumerInit_args();
            args.appId = appId;
            sendBase("whisperlinkConsumerInit", args);
        }

        public void recv_whisperlinkConsumerInit() throws TException {
            whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
            receiveBase(result, "whisperlinkConsumerInit");
        }
    }

    /**
     * Server side: holds an Iface implementation and a map from method name to handler;
     * TBaseProcessor reads the message name, looks up the handler, lets it read its args, calls
     * getResult and writes the result as a REPLY, and answers a name with no handler with an
     * UNKNOWN_METHOD exception.
     */
    public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
        /**
         * getProcessMap fills the new HashMap with all handlers before TBaseProcessor receives it,
         * so dispatch is ready as soon as construction ends.
         */
        public Processor(I iface) {
            super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
        }

        /**
         * Registers one handler per Iface method under its wire name, 26 in all; each key must
         * equal the name the Client passes to sendBase for that call, since lookup is by exact
         * string.
         */
        private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
            processMap.put("registerService", new registerService<I>());
            processMap.put("deregisterService", new deregisterService<I>());
            processMap.put("registerCallback", new registerCallback<I>());
            processMap.put("deregisterCallback", new deregisterCallback<I>());
            processMap.put("registerDataExporter", new registerDataExporter<I>());
            processMap.put("deregisterDataExporter", new deregisterDataExporter<I>());
            processMap.put("addRegistrarListener", new addRegistrarListener<I>());
            processMap.put("removeRegistrarListener", new removeRegistrarListener<I>());
            processMap.put("search", new search<I>());
            processMap.put("searchAll", new searchAll<I>());
            processMap.put("cancelSearch", new cancelSearch<I>());
            processMap.put("setDiscoverable", new setDiscoverable<I>());
            processMap.put("getAvailableExplorers", new getAvailableExplorers<I>());
            processMap.put("clearDiscoveredCache", new clearDiscoveredCache<I>());
            processMap.put("getDevice", new getDevice<I>());
            processMap.put("getKnownDevices", new getKnownDevices<I>());
            processMap.put("getServicesByDevice", new getServicesByDevice<I>());
            processMap.put("getAllServices", new getAllServices<I>());
            processMap.put("getLocalRegisteredServices", new getLocalRegisteredServices<I>());
            processMap.put("getFilteredServices", new getFilteredServices<I>());
            processMap.put("getConnectionInfo", new getConnectionInfo<I>());
            processMap.put("getConnectionInfo2", new getConnectionInfo2<I>());
            processMap.put("getAppId", new getAppId<I>());
            processMap.put("getDevicesAndAllExplorerRoutes", new getDevicesAndAllExplorerRoutes<I>());
            processMap.put("verifyConnectivity", new verifyConnectivity<I>());
            processMap.put("whisperlinkConsumerInit", new whisperlinkConsumerInit<I>());
            return processMap;
        }

        /**
         * Handler for registerService: the processor asks it for an empty args struct, has that
         * struct read the request, then calls getResult and writes the returned result as the
         * reply.
         */
        public static class registerService<I extends Iface> extends ProcessFunction<I, registerService_args> {
            public registerService() {
                // The name given to ProcessFunction is the one written into the reply message
                // header.
                super("registerService");
            }

            /**
             * Returns a new instance per request so fields absent from this request stay null and
             * nothing carries over from an earlier one.
             */
            public registerService_args getEmptyArgsInstance() {
                return new registerService_args();
            }

            /**
             * A two-way call: the processor writes the result back as a reply, which the Client's
             * recv_registerService waits for.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * The return value goes straight into success; if the implementation returns null,
             * success stays unset and the reply omits field 0.
             */
            public registerService_result getResult(I iface, registerService_args args) throws TException {
                registerService_result result = new registerService_result();
                result.success = iface.registerService(args.description, args.channelIds);
                return result;
            }
        }

        /**
         * Handler for deregisterService, routed from the key "deregisterService".
         */
        public static class deregisterService<I extends Iface> extends ProcessFunction<I, deregisterService_args> {
            public deregisterService() {
                super("deregisterService");
            }

            public deregisterService_args getEmptyArgsInstance() {
                return new deregisterService_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Calls the implementation and returns a result with no fields; the reply only
             * confirms completion.
             */
            public deregisterService_result getResult(I iface, deregisterService_args args) throws TException {
                deregisterService_result result = new deregisterService_result();
                iface.deregisterService(args.description);
                return result;
            }
        }

        /**
         * Handler for registerCallback, the only handler here that passes primitive arguments read
         * from the request.
         */
        public static class registerCallback<I extends Iface> extends ProcessFunction<I, registerCallback_args> {
            public registerCallback() {
                super("registerCallback");
            }

            public registerCallback_args getEmptyArgsInstance() {
                return new registerCallback_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * accessLevel, version and security are passed without checking their isset bits, so a
             * request missing one of them hands the implementation the Java default 0.
             */
            public registerCallback_result getResult(I iface, registerCallback_args args) throws TException {
                registerCallback_result result = new registerCallback_result();
                result.success = iface.registerCallback(args.callbackPrefix, args.appId, args.accessLevel, args.version, args.security);
                return result;
            }
        }

        public static class deregisterCallback<I extends Iface> extends ProcessFunction<I, deregisterCallback_args> {
            public deregisterCallback() {
                super("deregisterCallback");
            }

            public deregisterCallback_args getEmptyArgsInstance() {
                return new deregisterCallback_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the decoded callback, or null when the request lacked field 1 or sent it with
             * another type.
             */
            public deregisterCallback_result getResult(I iface, deregisterCallback_args args) throws TException {
                deregisterCallback_result result = new deregisterCallback_result();
                iface.deregisterCallback(args.callback);
                return result;
            }
        }

        public static class registerDataExporter<I extends Iface> extends ProcessFunction<I, registerDataExporter_args> {
            public registerDataExporter() {
                super("registerDataExporter");
            }

            public registerDataExporter_args getEmptyArgsInstance() {
                return new registerDataExporter_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Both arguments may be null when the client left them out; they are passed on as they
             * are.
             */
            public registerDataExporter_result getResult(I iface, registerDataExporter_args args) throws TException {
                registerDataExporter_result result = new registerDataExporter_result();
                iface.registerDataExporter(args.description, args.dataTypes);
                return result;
            }
        }

        public static class deregisterDataExporter<I extends Iface> extends ProcessFunction<I, deregisterDataExporter_args> {
            public deregisterDataExporter() {
                super("deregisterDataExporter");
            }

            public deregisterDataExporter_args getEmptyArgsInstance() {
                return new deregisterDataExporter_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the decoded description and returns an empty result whose write() emits only
             * STOP.
             */
            public deregisterDataExporter_result getResult(I iface, deregisterDataExporter_args args) throws TException {
                deregisterDataExporter_result result = new deregisterDataExporter_result();
                iface.deregisterDataExporter(args.description);
                return result;
            }
        }

        public static class addRegistrarListener<I extends Iface> extends ProcessFunction<I, addRegistrarListener_args> {
            public addRegistrarListener() {
                super("addRegistrarListener");
            }

            public addRegistrarListener_args getEmptyArgsInstance() {
                return new addRegistrarListener_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Hands the decoded DeviceCallback to the implementation; nothing is returned besides
             * the empty acknowledgement.
             */
            public addRegistrarListener_result getResult(I iface, addRegistrarListener_args args) throws TException {
                addRegistrarListener_result result = new addRegistrarListener_result();
                iface.addRegistrarListener(args.callback);
                return result;
            }
        }

        public static class removeRegistrarListener<I extends Iface> extends ProcessFunction<I, removeRegistrarListener_args> {
            public removeRegistrarListener() {
                super("removeRegistrarListener");
            }

            public removeRegistrarListener_args getEmptyArgsInstance() {
                return new removeRegistrarListener_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Same single-callback handling as addRegistrarListener, routed to
             * removeRegistrarListener.
             */
            public removeRegistrarListener_result getResult(I iface, removeRegistrarListener_args args) throws TException {
                removeRegistrarListener_result result = new removeRegistrarListener_result();
                iface.removeRegistrarListener(args.callback);
                return result;
            }
        }

        public static class search<I extends Iface> extends ProcessFunction<I, search_args> {
            public search() {
                super("search");
            }

            public search_args getEmptyArgsInstance() {
                return new search_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * filter and explorerIds come from fields 1 and 2 and may each be null.
             */
            public search_result getResult(I iface, search_args args) throws TException {
                search_result result = new search_result();
                iface.search(args.filter, args.explorerIds);
                return result;
            }
        }

        public static class searchAll<I extends Iface> extends ProcessFunction<I, searchAll_args> {
            public searchAll() {
                super("searchAll");
            }

            public searchAll_args getEmptyArgsInstance() {
                return new searchAll_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * sameAccount is false when the request lacks field 3, since the primitive is read
             * without checking isSetSameAccount.
             */
            public searchAll_result getResult(I iface, searchAll_args args) throws TException {
                searchAll_result result = new searchAll_result();
                iface.searchAll(args.filter, args.explorerIds, args.sameAccount);
                return result;
            }
        }

        public static class cancelSearch<I extends Iface> extends ProcessFunction<I, cancelSearch_args> {
            public cancelSearch() {
                super("cancelSearch");
            }

            public cancelSearch_args getEmptyArgsInstance() {
                return new cancelSearch_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the explorer id list, null when the request omitted field 1.
             */
            public cancelSearch_result getResult(I iface, cancelSearch_args args) throws TException {
                cancelSearch_result result = new cancelSearch_result();
                iface.cancelSearch(args.explorerIds);
                return result;
            }
        }

        /**
         * Handler for setDiscoverable; isOneway is false here as for every handler, so even this
         * void call gets a reply.
         */
        public static class setDiscoverable<I extends Iface> extends ProcessFunction<I, setDiscoverable_args> {
            public setDiscoverable() {
                super("setDiscoverable");
            }

            public setDiscoverable_args getEmptyArgsInstance() {
                return new setDiscoverable_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Without fields 1 and 2 in the request, discoverable arrives as false and timeout as
             * 0, the primitive defaults.
             */
            public setDiscoverable_result getResult(I iface, setDiscoverable_args args) throws TException {
                setDiscoverable_result result = new setDiscoverable_result();
                iface.setDiscoverable(args.discoverable, args.timeout, args.explorerIds);
                return result;
            }
        }

        public static class getAvailableExplorers<I extends Iface> extends ProcessFunction<I, getAvailableExplorers_args> {
            public getAvailableExplorers() {
                super("getAvailableExplorers");
            }

            public getAvailableExplorers_args getEmptyArgsInstance() {
                return new getAvailableExplorers_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * No arguments to pass; the args instance is read only to consume the empty request
             * struct.
             */
            public getAvailableExplorers_result getResult(I iface, getAvailableExplorers_args args) throws TException {
                getAvailableExplorers_result result = new getAvailableExplorers_result();
                result.success = iface.getAvailableExplorers();
                return result;
            }
        }

        public static class clearDiscoveredCache<I extends Iface> extends ProcessFunction<I, clearDiscoveredCache_args> {
            public clearDiscoveredCache() {
                super("clearDiscoveredCache");
            }

            public clearDiscoveredCache_args getEmptyArgsInstance() {
                return new clearDiscoveredCache_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Calls the implementation and replies with an empty struct.
             */
            public clearDiscoveredCache_result getResult(I iface, clearDiscoveredCache_args args) throws TException {
                clearDiscoveredCache_result result = new clearDiscoveredCache_result();
                iface.clearDiscoveredCache();
                return result;
            }
        }

        public static class getDevice<I extends Iface> extends ProcessFunction<I, getDevice_args> {
            public getDevice() {
                super("getDevice");
            }

            public getDevice_args getEmptyArgsInstance() {
                return new getDevice_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * A null Device from the implementation leaves success unset, which the client turns
             * into MISSING_RESULT.
             */
            public getDevice_result getResult(I iface, getDevice_args args) throws TException {
                getDevice_result result = new getDevice_result();
                result.success = iface.getDevice(args.uuid);
                return result;
            }
        }

        public static class getKnownDevices<I extends Iface> extends ProcessFunction<I, getKnownDevices_args> {
            public getKnownDevices() {
                super("getKnownDevices");
            }

            public getKnownDevices_args getEmptyArgsInstance() {
                return new getKnownDevices_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the decoded DescriptionFilter, possibly null, and stores the returned Device
             * list as success.
             */
            public getKnownDevices_result getResult(I iface, getKnownDevices_args args) throws TException {
                getKnownDevices_result result = new getKnownDevices_result();
                result.success = iface.getKnownDevices(args.filter);
                return result;
            }
        }

        public static class getServicesByDevice<I extends Iface> extends ProcessFunction<I, getServicesByDevice_args> {
            public getServicesByDevice() {
                super("getServicesByDevice");
            }

            public getServicesByDevice_args getEmptyArgsInstance() {
                return new getServicesByDevice_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Forwards the Device struct decoded from field 1 and stores the returned Description
             * list as success.
             */
            public getServicesByDevice_result getResult(I iface, getServicesByDevice_args args) throws TException {
                getServicesByDevice_result result = new getServicesByDevice_result();
                result.success = iface.getServicesByDevice(args.device);
                return result;
            }
        }

        public static class getAllServices<I extends Iface> extends ProcessFunction<I, getAllServices_args> {
            public getAllServices() {
                super("getAllServices");
            }

            public getAllServices_args getEmptyArgsInstance() {
                return new getAllServices_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * The DeviceServices list is stored as is and serialized when the processor writes the
             * reply.
             */
            public getAllServices_result getResult(I iface, getAllServices_args args) throws TException {
                getAllServices_result result = new getAllServices_result();
                result.success = iface.getAllServices();
                return result;
            }
        }

        public static class getLocalRegisteredServices<I extends Iface> extends ProcessFunction<I, getLocalRegisteredServices_args> {
            public getLocalRegisteredServices() {
                super("getLocalRegisteredServices");
            }

            public getLocalRegisteredServices_args getEmptyArgsInstance() {
                return new getLocalRegisteredServices_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Stores the implementation's Description list; an empty list is written as a
             * zero-length list and still counts as success on the client.
             */
            public getLocalRegisteredServices_result getResult(I iface, getLocalRegisteredServices_args args) throws TException {
                getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                result.success = iface.getLocalRegisteredServices();
                return result;
            }
        }

        public static class getFilteredServices<I extends Iface> extends ProcessFunction<I, getFilteredServices_args> {
            public getFilteredServices() {
                super("getFilteredServices");
            }

            public getFilteredServices_args getEmptyArgsInstance() {
                return new getFilteredServices_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Same flow as getKnownDevices with a Description list as the result.
             */
            public getFilteredServices_result getResult(I iface, getFilteredServices_args args) throws TException {
                getFilteredServices_result result = new getFilteredServices_result();
                result.success = iface.getFilteredServices(args.filter);
                return result;
            }
        }

        public static class getConnectionInfo<I extends Iface> extends ProcessFunction<I, getConnectionInfo_args> {
            public getConnectionInfo() {
                super("getConnectionInfo");
            }

            public getConnectionInfo_args getEmptyArgsInstance() {
                return new getConnectionInfo_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes connectionId, null when absent, and stores the ConnectionInfo as success.
             */
            public getConnectionInfo_result getResult(I iface, getConnectionInfo_args args) throws TException {
                getConnectionInfo_result result = new getConnectionInfo_result();
                result.success = iface.getConnectionInfo(args.connectionId);
                return result;
            }
        }

        public static class getConnectionInfo2<I extends Iface> extends ProcessFunction<I, getConnectionInfo2_args> {
            public getConnectionInfo2() {
                super("getConnectionInfo2");
            }

            public getConnectionInfo2_args getEmptyArgsInstance() {
                return new getConnectionInfo2_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Identical flow to the getConnectionInfo handler but calling getConnectionInfo2.
             */
            public getConnectionInfo2_result getResult(I iface, getConnectionInfo2_args args) throws TException {
                getConnectionInfo2_result result = new getConnectionInfo2_result();
                result.success = iface.getConnectionInfo2(args.connectionId);
                return result;
            }
        }

        public static class getAppId<I extends Iface> extends ProcessFunction<I, getAppId_args> {
            public getAppId() {
                super("getAppId");
            }

            public getAppId_args getEmptyArgsInstance() {
                return new getAppId_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Stores the returned string as success; a null string is left out of the reply.
             */
            public getAppId_result getResult(I iface, getAppId_args args) throws TException {
                getAppId_result result = new getAppId_result();
                result.success = iface.getAppId(args.serviceId);
                return result;
            }
        }

        public static class getDevicesAndAllExplorerRoutes<I extends Iface> extends ProcessFunction<I, getDevicesAndAllExplorerRoutes_args> {
            public getDevicesAndAllExplorerRoutes() {
                super("getDevicesAndAllExplorerRoutes");
            }

            public getDevicesAndAllExplorerRoutes_args getEmptyArgsInstance() {
                return new getDevicesAndAllExplorerRoutes_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * No arguments; the returned Device list becomes result field 0.
             */
            public getDevicesAndAllExplorerRoutes_result getResult(I iface, getDevicesAndAllExplorerRoutes_args args) throws TException {
                getDevicesAndAllExplorerRoutes_result result = new getDevicesAndAllExplorerRoutes_result();
                result.success = iface.getDevicesAndAllExplorerRoutes();
                return result;
            }
        }

        public static class verifyConnectivity<I extends Iface> extends ProcessFunction<I, verifyConnectivity_args> {
            public verifyConnectivity() {
                super("verifyConnectivity");
            }

            public verifyConnectivity_args getEmptyArgsInstance() {
                return new verifyConnectivity_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the decoded device list and replies with an empty struct.
             */
            public verifyConnectivity_result getResult(I iface, verifyConnectivity_args args) throws TException {
                verifyConnectivity_result result = new verifyConnectivity_result();
                iface.verifyConnectivity(args.devices);
                return result;
            }
        }

        public static class whisperlinkConsumerInit<I extends Iface> extends ProcessFunction<I, whisperlinkConsumerInit_args> {
            public whisperlinkConsumerInit() {
                super("whisperlinkConsumerInit");
            }

            public whisperlinkConsumerInit_args getEmptyArgsInstance() {
                return new whisperlinkConsumerInit_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes appId, null when absent, and replies with an empty struct; this is the last
             * entry of the dispatch map.
             */
            public whisperlinkConsumerInit_result getResult(I iface, whisperlinkConsumerInit_args args) throws TException {
                whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
                iface.whisperlinkConsumerInit(args.appId);
                return result;
            }
        }
    }

    /**
     * Parameters of registerService: description as struct field 1 and channelIds as a string list
     * in field 2; both are object fields, so null means absent and no isset bits are needed.
     */
    public static class registerService_args implements TBase, Serializable {
        /**
         * Id 1 with type STRUCT is the pairing read() checks when decoding description, and
         * write() uses this descriptor for the field header.
         */
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
        private static final TField CHANNEL_IDS_FIELD_DESC = new TField("channelIds", TType.LIST, (short) 2);
        public Description description;
        public List<String> channelIds;

        public boolean isSetDescription() {
            return this.description != null;
        }

        public boolean isSetChannelIds() {
            return this.channelIds != null;
        }

        /**
         * Reads field headers until STOP, in any order; each known id is decoded only if its wire
         * type matches, and everything else is skipped so a peer sending extra fields can still be
         * read.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // STOP ends the struct; a field that arrives twice simply overwrites the earlier
                // value as the loop continues.
                if (field.type == TType.STOP) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        // A field with the right id but the wrong type is skipped rather than
                        // rejected, leaving description null.
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Example: a list header of size 2 followed by "x" and "y" yields an
                        // ArrayList presized to 2 holding both strings in order.
                        TList __tlist0_channelIds = iprot.readListBegin();
                        List<String> __list0_channelIds = new ArrayList<String>(__tlist0_channelIds.size);
                        for (int __i0_channelIds = 0; __i0_channelIds < __tlist0_channelIds.size; ++__i0_channelIds) {
                            __list0_channelIds.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.channelIds = __list0_channelIds;
                        break;
                    // Unknown field ids are skipped whole, nested structs and lists included,
                    // which keeps the protocol in step for the next field header.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes only fields that are set, in id order, then STOP; a null description or
         * channelIds produces no field header at all.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_args"));
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetChannelIds()) {
                oprot.writeFieldBegin(CHANNEL_IDS_FIELD_DESC);
                // The list header records element type STRING and the size at this moment, then
                // each element follows; the list must not change while it is being written.
                oprot.writeListBegin(new TList(TType.STRING, this.channelIds.size()));
                for (String __elem0 : this.channelIds) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerService: the Description return value travels as struct field 0.
     */
    public static class registerService_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Description success;

        public boolean isSetSuccess() {
            return this.success != null;
        }

        /**
         * Keeps only a STRUCT-typed field 0; anything else is skipped, which leaves success null
         * and makes the client raise MISSING_RESULT.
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
                        Description __struct0_success = new Description();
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
         * With success null the struct is written empty, which is how a null return from the
         * implementation reaches the client.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerService_result"));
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
     * Single optional struct field 1 holding the Description to deregister.
     */
    public static class deregisterService_args implements TBase, Serializable {
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
        public Description description;

        public boolean isSetDescription() {
            return this.description != null;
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
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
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
            oprot.writeStructBegin(new TStruct("deregisterService_args"));
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of deregisterService: read() consumes and discards every field up to STOP, and
     * write() emits only STOP.
     */
    public static class deregisterService_result implements TBase, Serializable {

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // Only a default branch, because the void reply defines no fields of its own.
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
            oprot.writeStructBegin(new TStruct("deregisterService_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of registerCallback: two strings plus three primitives whose presence is tracked
     * in __isset_vector, since an int or short cannot be null.
     */
    public static class registerCallback_args implements TBase, Serializable {
        private static final TField CALLBACK_PREFIX_FIELD_DESC = new TField("callbackPrefix", TType.STRING, (short) 1);
        private static final TField APP_ID_FIELD_DESC = new TField("appId", TType.STRING, (short) 2);
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
        private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 4);
        private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 5);
        /**
         * Index 0 flags accessLevel, 1 version and 2 security; the setters and read() raise them
         * and write() consults them.
         */
        private boolean[] __isset_vector = new boolean[3];
        public String callbackPrefix;
        public String appId;
        public int accessLevel;
        public short version;
        public int security;

        public boolean isSetCallbackPrefix() {
            return this.callbackPrefix != null;
        }

        public boolean isSetAppId() {
            return this.appId != null;
        }

        public boolean isSetAccessLevel() {
            return this.__isset_vector[0];
        }

        /**
         * Stores the value and raises bit 0 together, so a later write() includes field 3.
         */
        public void setAccessLevel(int accessLevel) {
            this.accessLevel = accessLevel;
            setAccessLevelIsSet(true);
        }

        /**
         * Changes only the flag; after clearing it, write() omits accessLevel even though the
         * field still holds its last value.
         */
        public void setAccessLevelIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetVersion() {
            return this.__isset_vector[1];
        }

        /**
         * Same pairing for version at bit 1, an I16 on the wire.
         */
        public void setVersion(short version) {
            this.version = version;
            setVersionIsSet(true);
        }

        public void setVersionIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetSecurity() {
            return this.__isset_vector[2];
        }

        /**
         * Same pairing for security at bit 2, sent as I32 field 5.
         */
        public void setSecurity(int security) {
            this.security = security;
            setSecurityIsSet(true);
        }

        public void setSecurityIsSet(boolean value) {
            this.__isset_vector[2] = value;
        }

        /**
         * Decodes the five fields by id; for the primitives the isset bit is raised only when the
         * matching type arrives, so a missing or mistyped field leaves both value and bit at their
         * defaults.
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
                        this.callbackPrefix = iprot.readString();
                        break;
                    case (short) 2:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.appId = iprot.readString();
                        break;
                    case (short) 3:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Example: an I32 field 3 of value 7 sets accessLevel to 7 and bit 0 to
                        // true; the same id arriving with type I16 would be skipped instead.
                        this.accessLevel = iprot.readI32();
                        setAccessLevelIsSet(true);
                        break;
                    case (short) 4:
                        if (field.type != TType.I16) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.version = iprot.readI16();
                        setVersionIsSet(true);
                        break;
                    case (short) 5:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.security = iprot.readI32();
                        setSecurityIsSet(true);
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
         * Emits strings when non-null and primitives when their isset bit is true; for example,
         * with only setVersion((short) 1) called, the struct holds just field 4 followed by STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerCallback_args"));
            if (isSetCallbackPrefix()) {
                oprot.writeFieldBegin(CALLBACK_PREFIX_FIELD_DESC);
                oprot.writeString(this.callbackPrefix);
                oprot.writeFieldEnd();
            }
            if (isSetAppId()) {
                oprot.writeFieldBegin(APP_ID_FIELD_DESC);
                oprot.writeString(this.appId);
                oprot.writeFieldEnd();
            }
            if (isSetAccessLevel()) {
                oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
                oprot.writeI32(this.accessLevel);
                oprot.writeFieldEnd();
            }
            if (isSetVersion()) {
                oprot.writeFieldBegin(VERSION_FIELD_DESC);
                oprot.writeI16(this.version);
                oprot.writeFieldEnd();
            }
            if (isSetSecurity()) {
                oprot.writeFieldBegin(SECURITY_FIELD_DESC);
                oprot.writeI32(this.security);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of registerCallback: the DeviceCallback travels as struct field 0.
     */
    public static class registerCallback_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public DeviceCallback success;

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
                        DeviceCallback __struct0_success = new DeviceCallback();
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
            oprot.writeStructBegin(new TStruct("registerCallback_result"));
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
     * Carries the DeviceCallback to remove as struct field 1.
     */
    public static class deregisterCallback_args implements TBase, Serializable {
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
            oprot.writeStructBegin(new TStruct("deregisterCallback_args"));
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
     * Empty reply; read() still runs the loop so a reply containing unexpected fields is consumed
     * up to STOP.
     */
    public static class deregisterCallback_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("deregisterCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of registerDataExporter, laid out like registerService_args but with the string
     * list named dataTypes.
     */
    public static class registerDataExporter_args implements TBase, Serializable {
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
        private static final TField DATA_TYPES_FIELD_DESC = new TField("dataTypes", TType.LIST, (short) 2);
        public Description description;
        public List<String> dataTypes;

        public boolean isSetDescription() {
            return this.description != null;
        }

        public boolean isSetDataTypes() {
            return this.dataTypes != null;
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
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list header's size sets both the ArrayList's initial capacity and
                        // the number of readString calls.
                        TList __tlist0_dataTypes = iprot.readListBegin();
                        List<String> __list0_dataTypes = new ArrayList<String>(__tlist0_dataTypes.size);
                        for (int __i0_dataTypes = 0; __i0_dataTypes < __tlist0_dataTypes.size; ++__i0_dataTypes) {
                            __list0_dataTypes.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.dataTypes = __list0_dataTypes;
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
         * Field order on the wire is description then dataTypes, each written only when non-null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerDataExporter_args"));
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetDataTypes()) {
                oprot.writeFieldBegin(DATA_TYPES_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.dataTypes.size()));
                for (String __elem0 : this.dataTypes) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of registerDataExporter.
     */
    public static class registerDataExporter_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("registerDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Single optional Description in field 1, the same layout as deregisterService_args under
     * another struct name.
     */
    public static class deregisterDataExporter_args implements TBase, Serializable {
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 1);
        public Description description;

        public boolean isSetDescription() {
            return this.description != null;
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
                        Description __struct0_description = new Description();
                        __struct0_description.read(iprot);
                        this.description = __struct0_description;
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
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_args"));
            if (isSetDescription()) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of deregisterDataExporter.
     */
    public static class deregisterDataExporter_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("deregisterDataExporter_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the listener's DeviceCallback as struct field 1.
     */
    public static class addRegistrarListener_args implements TBase, Serializable {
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
            oprot.writeStructBegin(new TStruct("addRegistrarListener_args"));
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
     * Empty reply of addRegistrarListener.
     */
    public static class addRegistrarListener_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("addRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the DeviceCallback to stop notifying as struct field 1.
     */
    public static class removeRegistrarListener_args implements TBase, Serializable {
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
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_args"));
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
     * Empty reply of removeRegistrarListener.
     */
    public static class removeRegistrarListener_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("removeRegistrarListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of search: a Description used as filter in field 1 and the explorer id list in
     * field 2.
     */
    public static class search_args implements TBase, Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 2);
        public Description filter;
        public List<String> explorerIds;

        public boolean isSetFilter() {
            return this.filter != null;
        }

        public boolean isSetExplorerIds() {
            return this.explorerIds != null;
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
                        Description __struct0_filter = new Description();
                        __struct0_filter.read(iprot);
                        this.filter = __struct0_filter;
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_explorerIds = iprot.readListBegin();
                        List<String> __list0_explorerIds = new ArrayList<String>(__tlist0_explorerIds.size);
                        for (int __i0_explorerIds = 0; __i0_explorerIds < __tlist0_explorerIds.size; ++__i0_explorerIds) {
                            __list0_explorerIds.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.explorerIds = __list0_explorerIds;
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
            oprot.writeStructBegin(new TStruct("search_args"));
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetExplorerIds()) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String __elem0 : this.explorerIds) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of search.
     */
    public static class search_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("search_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of searchAll: like search_args plus a bool sameAccount in field 3, whose presence
     * is tracked by the single isset bit.
     */
    public static class searchAll_args implements TBase, Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 2);
        private static final TField SAME_ACCOUNT_FIELD_DESC = new TField("sameAccount", TType.BOOL, (short) 3);
        private boolean[] __isset_vector = new boolean[1];
        public Description filter;
        public List<String> explorerIds;
        public boolean sameAccount;

        public boolean isSetFilter() {
            return this.filter != null;
        }

        public boolean isSetExplorerIds() {
            return this.explorerIds != null;
        }

        public boolean isSetSameAccount() {
            return this.__isset_vector[0];
        }

        /**
         * Stores the flag and marks it set, so write() includes field 3 even for false.
         */
        public void setSameAccount(boolean sameAccount) {
            this.sameAccount = sameAccount;
            setSameAccountIsSet(true);
        }

        public void setSameAccountIsSet(boolean value) {
            this.__isset_vector[0] = value;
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
                        Description __struct0_filter = new Description();
                        __struct0_filter.read(iprot);
                        this.filter = __struct0_filter;
                        break;
                    case (short) 2:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_explorerIds = iprot.readListBegin();
                        List<String> __list0_explorerIds = new ArrayList<String>(__tlist0_explorerIds.size);
                        for (int __i0_explorerIds = 0; __i0_explorerIds < __tlist0_explorerIds.size; ++__i0_explorerIds) {
                            __list0_explorerIds.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.explorerIds = __list0_explorerIds;
                        break;
                    case (short) 3:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Accepted only for a BOOL-typed field 3; the bit records that the sender
                        // supplied a value, whether true or false.
                        this.sameAccount = iprot.readBool();
                        setSameAccountIsSet(true);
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
            oprot.writeStructBegin(new TStruct("searchAll_args"));
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            if (isSetExplorerIds()) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String __elem0 : this.explorerIds) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // Field 3 is written only when its bit is set, so a struct built without
            // setSameAccount carries no sameAccount at all.
            if (isSetSameAccount()) {
                oprot.writeFieldBegin(SAME_ACCOUNT_FIELD_DESC);
                oprot.writeBool(this.sameAccount);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of searchAll.
     */
    public static class searchAll_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("searchAll_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of cancelSearch: only the explorer id list, as field 1 rather than field 2 as in
     * search_args.
     */
    public static class cancelSearch_args implements TBase, Serializable {
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 1);
        public List<String> explorerIds;

        public boolean isSetExplorerIds() {
            return this.explorerIds != null;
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_explorerIds = iprot.readListBegin();
                        List<String> __list0_explorerIds = new ArrayList<String>(__tlist0_explorerIds.size);
                        for (int __i0_explorerIds = 0; __i0_explorerIds < __tlist0_explorerIds.size; ++__i0_explorerIds) {
                            __list0_explorerIds.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.explorerIds = __list0_explorerIds;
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
            oprot.writeStructBegin(new TStruct("cancelSearch_args"));
            if (isSetExplorerIds()) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String __elem0 : this.explorerIds) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of cancelSearch.
     */
    public static class cancelSearch_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("cancelSearch_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of setDiscoverable: two primitives with isset bits 0 and 1, followed by the
     * explorer id list as field 3.
     */
    public static class setDiscoverable_args implements TBase, Serializable {
        private static final TField DISCOVERABLE_FIELD_DESC = new TField("discoverable", TType.BOOL, (short) 1);
        private static final TField TIMEOUT_FIELD_DESC = new TField("timeout", TType.I32, (short) 2);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", TType.LIST, (short) 3);
        private boolean[] __isset_vector = new boolean[2];
        public boolean discoverable;
        public int timeout;
        public List<String> explorerIds;

        public boolean isSetDiscoverable() {
            return this.__isset_vector[0];
        }

        public void setDiscoverable(boolean discoverable) {
            this.discoverable = discoverable;
            setDiscoverableIsSet(true);
        }

        public void setDiscoverableIsSet(boolean value) {
            this.__isset_vector[0] = value;
        }

        public boolean isSetTimeout() {
            return this.__isset_vector[1];
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
            setTimeoutIsSet(true);
        }

        public void setTimeoutIsSet(boolean value) {
            this.__isset_vector[1] = value;
        }

        public boolean isSetExplorerIds() {
            return this.explorerIds != null;
        }

        /**
         * discoverable and timeout raise their bits only when read with types BOOL and I32;
         * explorerIds is rebuilt as a new ArrayList.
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
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.discoverable = iprot.readBool();
                        setDiscoverableIsSet(true);
                        break;
                    case (short) 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.timeout = iprot.readI32();
                        setTimeoutIsSet(true);
                        break;
                    case (short) 3:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_explorerIds = iprot.readListBegin();
                        List<String> __list0_explorerIds = new ArrayList<String>(__tlist0_explorerIds.size);
                        for (int __i0_explorerIds = 0; __i0_explorerIds < __tlist0_explorerIds.size; ++__i0_explorerIds) {
                            __list0_explorerIds.add(iprot.readString());
                        }
                        iprot.readListEnd();
                        this.explorerIds = __list0_explorerIds;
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
         * Writes field 1 and 2 by their bits and field 3 by non-null, in that order, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setDiscoverable_args"));
            if (isSetDiscoverable()) {
                oprot.writeFieldBegin(DISCOVERABLE_FIELD_DESC);
                oprot.writeBool(this.discoverable);
                oprot.writeFieldEnd();
            }
            if (isSetTimeout()) {
                oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
                oprot.writeI32(this.timeout);
                oprot.writeFieldEnd();
            }
            if (isSetExplorerIds()) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
                for (String __elem0 : this.explorerIds) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of setDiscoverable.
     */
    public static class setDiscoverable_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("setDiscoverable_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * getAvailableExplorers takes no parameters; the struct still reads and writes an empty field
     * block so the request has a body.
     */
    public static class getAvailableExplorers_args implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding the explorer id list as a STRING list in field 0.
     */
    public static class getAvailableExplorers_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<String> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list is read only when field 0 arrives typed LIST; its header size
                        // drives the read loop.
                        TList __tlist0_success = iprot.readListBegin();
                        List<String> __list0_success = new ArrayList<String>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            __list0_success.add(iprot.readString());
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAvailableExplorers_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRING, this.success.size()));
                for (String __elem0 : this.success) {
                    oprot.writeString(__elem0);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request body of clearDiscoveredCache.
     */
    public static class clearDiscoveredCache_args implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of clearDiscoveredCache.
     */
    public static class clearDiscoveredCache_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("clearDiscoveredCache_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameter of getDevice: the uuid string as field 1.
     */
    public static class getDevice_args implements TBase, Serializable {
        private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 1);
        public String uuid;

        public boolean isSetUuid() {
            return this.uuid != null;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.uuid = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getDevice_args"));
            if (isSetUuid()) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with the Device struct as field 0.
     */
    public static class getDevice_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public Device success;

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
                        Device __struct0_success = new Device();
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
            oprot.writeStructBegin(new TStruct("getDevice_result"));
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
     * Parameter of getKnownDevices: a DescriptionFilter struct as field 1.
     */
    public static class getKnownDevices_args implements TBase, Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        public DescriptionFilter filter;

        public boolean isSetFilter() {
            return this.filter != null;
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
                        DescriptionFilter __struct0_filter = new DescriptionFilter();
                        __struct0_filter.read(iprot);
                        this.filter = __struct0_filter;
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
            oprot.writeStructBegin(new TStruct("getKnownDevices_args"));
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with a list of Device structs in field 0.
     */
    public static class getKnownDevices_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Device> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Each element is a new Device read in turn; a TException inside one
                        // element's read aborts the whole reply.
                        TList __tlist0_success = iprot.readListBegin();
                        List<Device> __list0_success = new ArrayList<Device>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Device __struct1_success = new Device();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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
         * The list header is written with element type STRUCT and the current size, then each
         * Device writes itself.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getKnownDevices_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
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
     * Parameter of getServicesByDevice: the full Device struct as field 1.
     */
    public static class getServicesByDevice_args implements TBase, Serializable {
        private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
        public Device device;

        public boolean isSetDevice() {
            return this.device != null;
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
                        Device __struct0_device = new Device();
                        __struct0_device.read(iprot);
                        this.device = __struct0_device;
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
            oprot.writeStructBegin(new TStruct("getServicesByDevice_args"));
            if (isSetDevice()) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with Description structs in a list at field 0.
     */
    public static class getServicesByDevice_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_success = iprot.readListBegin();
                        List<Description> __list0_success = new ArrayList<Description>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Description __struct1_success = new Description();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getServicesByDevice_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description __elem0 : this.success) {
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
     * Empty request body of getAllServices.
     */
    public static class getAllServices_args implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("getAllServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with DeviceServices structs in a list at field 0.
     */
    public static class getAllServices_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<DeviceServices> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_success = iprot.readListBegin();
                        List<DeviceServices> __list0_success = new ArrayList<DeviceServices>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            DeviceServices __struct1_success = new DeviceServices();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getAllServices_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (DeviceServices __elem0 : this.success) {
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
     * Empty request body of getLocalRegisteredServices.
     */
    public static class getLocalRegisteredServices_args implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with Description structs in a list at field 0, decoded like
     * getServicesByDevice_result.
     */
    public static class getLocalRegisteredServices_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_success = iprot.readListBegin();
                        List<Description> __list0_success = new ArrayList<Description>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Description __struct1_success = new Description();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalRegisteredServices_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description __elem0 : this.success) {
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
     * Parameter of getFilteredServices: a DescriptionFilter struct as field 1.
     */
    public static class getFilteredServices_args implements TBase, Serializable {
        private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 1);
        public DescriptionFilter filter;

        public boolean isSetFilter() {
            return this.filter != null;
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
                        DescriptionFilter __struct0_filter = new DescriptionFilter();
                        __struct0_filter.read(iprot);
                        this.filter = __struct0_filter;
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
            oprot.writeStructBegin(new TStruct("getFilteredServices_args"));
            if (isSetFilter()) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with Description structs in a list at field 0.
     */
    public static class getFilteredServices_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Description> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_success = iprot.readListBegin();
                        List<Description> __list0_success = new ArrayList<Description>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Description __struct1_success = new Description();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFilteredServices_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.success.size()));
                for (Description __elem0 : this.success) {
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
     * Parameter of getConnectionInfo: connectionId as string field 1.
     */
    public static class getConnectionInfo_args implements TBase, Serializable {
        private static final TField CONNECTION_ID_FIELD_DESC = new TField("connectionId", TType.STRING, (short) 1);
        public String connectionId;

        public boolean isSetConnectionId() {
            return this.connectionId != null;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.connectionId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getConnectionInfo_args"));
            if (isSetConnectionId()) {
                oprot.writeFieldBegin(CONNECTION_ID_FIELD_DESC);
                oprot.writeString(this.connectionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with the ConnectionInfo struct as field 0.
     */
    public static class getConnectionInfo_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ConnectionInfo success;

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
                        ConnectionInfo __struct0_success = new ConnectionInfo();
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
            oprot.writeStructBegin(new TStruct("getConnectionInfo_result"));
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
     * Same layout as getConnectionInfo_args; only the struct name written by write() differs.
     */
    public static class getConnectionInfo2_args implements TBase, Serializable {
        private static final TField CONNECTION_ID_FIELD_DESC = new TField("connectionId", TType.STRING, (short) 1);
        public String connectionId;

        public boolean isSetConnectionId() {
            return this.connectionId != null;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.connectionId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_args"));
            if (isSetConnectionId()) {
                oprot.writeFieldBegin(CONNECTION_ID_FIELD_DESC);
                oprot.writeString(this.connectionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with the ConnectionInfo struct as field 0, laid out like getConnectionInfo_result.
     */
    public static class getConnectionInfo2_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public ConnectionInfo success;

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
                        ConnectionInfo __struct0_success = new ConnectionInfo();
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
            oprot.writeStructBegin(new TStruct("getConnectionInfo2_result"));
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
     * Parameter of getAppId: serviceId as string field 1.
     */
    public static class getAppId_args implements TBase, Serializable {
        private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", TType.STRING, (short) 1);
        public String serviceId;

        public boolean isSetServiceId() {
            return this.serviceId != null;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.serviceId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getAppId_args"));
            if (isSetServiceId()) {
                oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
                oprot.writeString(this.serviceId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply of getAppId: a plain string at field 0 rather than a struct.
     */
    public static class getAppId_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRING, (short) 0);
        public String success;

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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("getAppId_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request body of getDevicesAndAllExplorerRoutes.
     */
    public static class getDevicesAndAllExplorerRoutes_args implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with a list of Device structs in field 0.
     */
    public static class getDevicesAndAllExplorerRoutes_result implements TBase, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.LIST, (short) 0);
        public List<Device> success;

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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        TList __tlist0_success = iprot.readListBegin();
                        List<Device> __list0_success = new ArrayList<Device>(__tlist0_success.size);
                        for (int __i0_success = 0; __i0_success < __tlist0_success.size; ++__i0_success) {
                            Device __struct1_success = new Device();
                            __struct1_success.read(iprot);
                            __list0_success.add(__struct1_success);
                        }
                        iprot.readListEnd();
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

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_result"));
            if (isSetSuccess()) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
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
     * Parameter of verifyConnectivity: a list of Device structs as field 1, the only argument list
     * here whose elements are structs rather than strings.
     */
    public static class verifyConnectivity_args implements TBase, Serializable {
        private static final TField DEVICES_FIELD_DESC = new TField("devices", TType.LIST, (short) 1);
        public List<Device> devices;

        public boolean isSetDevices() {
            return this.devices != null;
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
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Each Device is read into a new instance and appended in wire order.
                        TList __tlist0_devices = iprot.readListBegin();
                        List<Device> __list0_devices = new ArrayList<Device>(__tlist0_devices.size);
                        for (int __i0_devices = 0; __i0_devices < __tlist0_devices.size; ++__i0_devices) {
                            Device __struct1_devices = new Device();
                            __struct1_devices.read(iprot);
                            __list0_devices.add(__struct1_devices);
                        }
                        iprot.readListEnd();
                        this.devices = __list0_devices;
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
         * Writes a STRUCT list header sized to devices, then each Device in list order.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("verifyConnectivity_args"));
            if (isSetDevices()) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, this.devices.size()));
                for (Device __elem0 : this.devices) {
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
     * Empty reply of verifyConnectivity.
     */
    public static class verifyConnectivity_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("verifyConnectivity_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameter of whisperlinkConsumerInit: appId as string field 1.
     */
    public static class whisperlinkConsumerInit_args implements TBase, Serializable {
        private static final TField APP_ID_FIELD_DESC = new TField("appId", TType.STRING, (short) 1);
        public String appId;

        public boolean isSetAppId() {
            return this.appId != null;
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
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.appId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_args"));
            if (isSetAppId()) {
                oprot.writeFieldBegin(APP_ID_FIELD_DESC);
                oprot.writeString(this.appId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply of whisperlinkConsumerInit.
     */
    public static class whisperlinkConsumerInit_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
