package com.amazon.whisperlink.thrift;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;

/**
 * Client factories found from a Thrift service interface class: the generated service class holds
 * the interface (Iface) beside its Client, whose Client.Factory makes the clients.
 */
public class ClientFactory {

    /**
     * A client that can be rebound to new protocols, as a connection is made again.
     */
    public interface Client {
        void setClientProtocol_(Class<?> clientClass, TProtocol iprot, TProtocol oprot);
    }

    /**
     * The factory of the clients of the service whose interface is given, such as Registrar.Iface.
     */
    public static <T> TServiceClientFactory<? extends TServiceClient> createClientFactory(Class<T> serviceInterface) {
        Class<?> service = serviceInterface.getDeclaringClass();
        if (service == null) {
            throw new IllegalArgumentException("Not a Thrift service interface: " + serviceInterface);
        }
        try {
            return (TServiceClientFactory<? extends TServiceClient>) Class
                    .forName(service.getName() + "$Client$Factory", true, service.getClassLoader())
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("No client factory for " + serviceInterface, e);
        }
    }
}
