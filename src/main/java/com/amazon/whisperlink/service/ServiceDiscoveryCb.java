/*
 * Defines a two-call Thrift service, serviceFound and serviceLost, each taking one
 * ServiceEndpointData and returning nothing. On the calling side, Client writes an args struct
 * under the method name and then blocks reading an empty result struct. On the serving side,
 * Processor maps the incoming method name to a handler that reads the args, calls the Iface
 * implementation and replies with the empty result. The args and result structs are the wire
 * format both sides share, so their field ids and method names must stay matched on both ends.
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
 * Thrift callback service through which endpoint discovery tells a filter's callback of services
 * found and lost.
 */
public class ServiceDiscoveryCb {

    /**
     * Implemented by the receiver of the notifications on the serving side and by Client on the
     * calling side, so either can be used through the same type.
     */
    public interface Iface {
        void serviceFound(ServiceEndpointData endpoint) throws TException;

        void serviceLost(ServiceEndpointData endpoint) throws TException;
    }

    public static class Client extends TServiceClient implements Iface, ClientFactory.Client {

        /**
         * Builds Clients over given protocols, for code that creates clients through the Thrift
         * factory interface.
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
         * Uses the single protocol for both reading and writing.
         */
        public Client(TProtocol prot) {
            super(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Replaces both protocols in place, so the same Client can be pointed at a new connection;
         * clientClass is not used.
         */
        public void setClientProtocol_(Class<?> clientClass, TProtocol iprot, TProtocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Blocks until the peer replies: the request is sent and then the matching result is read,
         * so a TException from either step reaches the caller.
         */
        public void serviceFound(ServiceEndpointData endpoint) throws TException {
            send_serviceFound(endpoint);
            recv_serviceFound();
        }

        /**
         * sendBase writes a call message named serviceFound that carries args; the name must match
         * the key Processor registers.
         */
        public void send_serviceFound(ServiceEndpointData endpoint) throws TException {
            serviceFound_args args = new serviceFound_args();
            args.endpoint = endpoint;
            sendBase("serviceFound", args);
        }

        /**
         * The result has no fields, so reading it only confirms that the peer finished handling
         * the call.
         */
        public void recv_serviceFound() throws TException {
            serviceFound_result result = new serviceFound_result();
            receiveBase(result, "serviceFound");
        }

        /**
         * Same send-then-receive pairing as serviceFound, under the method name serviceLost.
         */
        public void serviceLost(ServiceEndpointData endpoint) throws TException {
            send_serviceLost(endpoint);
            recv_serviceLost();
        }

        public void send_serviceLost(ServiceEndpointData endpoint) throws TException {
            serviceLost_args args = new serviceLost_args();
            args.endpoint = endpoint;
            sendBase("serviceLost", args);
        }

        public void recv_serviceLost() throws TException {
            serviceLost_result result = new serviceLost_result();
            receiveBase(result, "serviceLost");
        }
    }

    /**
     * Dispatch goes through the map built by getProcessMap: TBaseProcessor looks up each incoming
     * method name there, and a name with no entry is not routed to the Iface.
     */
    public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {
        public Processor(I iface) {
            super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
        }

        /**
         * Fills the given map with one handler per Iface method and returns it; the keys are the
         * method names that Client sends.
         */
        private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
            processMap.put("serviceFound", new serviceFound<I>());
            processMap.put("serviceLost", new serviceLost<I>());
            return processMap;
        }

        public static class serviceFound<I extends Iface> extends ProcessFunction<I, serviceFound_args> {
            public serviceFound() {
                super("serviceFound");
            }

            public serviceFound_args getEmptyArgsInstance() {
                return new serviceFound_args();
            }

            /**
             * Returning false makes the processor write a reply, which the caller's
             * recv_serviceFound waits for.
             */
            protected boolean isOneway() {
                return false;
            }

            /**
             * Passes the decoded endpoint to the Iface; it is null if the field was absent from
             * the args. The empty result returned is what the caller's recv step reads.
             */
            public serviceFound_result getResult(I iface, serviceFound_args args) throws TException {
                serviceFound_result result = new serviceFound_result();
                iface.serviceFound(args.endpoint);
                return result;
            }
        }

        public static class serviceLost<I extends Iface> extends ProcessFunction<I, serviceLost_args> {
            public serviceLost() {
                super("serviceLost");
            }

            public serviceLost_args getEmptyArgsInstance() {
                return new serviceLost_args();
            }

            protected boolean isOneway() {
                return false;
            }

            /**
             * Same as the serviceFound handler but calls serviceLost; an exception from the Iface
             * propagates out of getResult.
             */
            public serviceLost_result getResult(I iface, serviceLost_args args) throws TException {
                serviceLost_result result = new serviceLost_result();
                iface.serviceLost(args.endpoint);
                return result;
            }
        }
    }

    /**
     * Request wrapper with the endpoint as field 1; if that field is absent on the wire, endpoint
     * stays null.
     */
    public static class serviceFound_args implements TBase, Serializable {
        private static final TField ENDPOINT_FIELD_DESC = new TField("endpoint", TType.STRUCT, (short) 1);
        public ServiceEndpointData endpoint;

        public boolean isSetEndpoint() {
            return this.endpoint != null;
        }

        /**
         * Reads until STOP. A field 1 of struct type becomes a new ServiceEndpointData read from
         * the stream, and any other id or type is skipped.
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
                        ServiceEndpointData __struct0_endpoint = new ServiceEndpointData();
                        __struct0_endpoint.read(iprot);
                        this.endpoint = __struct0_endpoint;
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
         * Leaves out the endpoint field when it is null, so the reader then sees only STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceFound_args"));
            if (isSetEndpoint()) {
                oprot.writeFieldBegin(ENDPOINT_FIELD_DESC);
                this.endpoint.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for serviceFound with no fields: reading skips anything the peer sent up to STOP, and
     * writing emits only STOP.
     */
    public static class serviceFound_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("serviceFound_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request wrapper for serviceLost, laid out exactly like serviceFound_args, with the endpoint
     * as field 1.
     */
    public static class serviceLost_args implements TBase, Serializable {
        private static final TField ENDPOINT_FIELD_DESC = new TField("endpoint", TType.STRUCT, (short) 1);
        public ServiceEndpointData endpoint;

        public boolean isSetEndpoint() {
            return this.endpoint != null;
        }

        /**
         * Reads until STOP, building the endpoint from a struct-typed field 1 and skipping
         * anything else.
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
                        ServiceEndpointData __struct0_endpoint = new ServiceEndpointData();
                        __struct0_endpoint.read(iprot);
                        this.endpoint = __struct0_endpoint;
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
         * Writes the endpoint only when it is set, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("serviceLost_args"));
            if (isSetEndpoint()) {
                oprot.writeFieldBegin(ENDPOINT_FIELD_DESC);
                this.endpoint.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for serviceLost: read skips every field and write emits only STOP.
     */
    public static class serviceLost_result implements TBase, Serializable {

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
            oprot.writeStructBegin(new TStruct("serviceLost_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
