package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;

/**
 * A system service of the core, hosted by a WPServer: it registers with the registrar as a system
 * service, and keeps listeners it reaches through invokeCallback.
 */
public abstract class DefaultSystemService implements WPService {

    public abstract Description getSystemServiceDescription();

    public abstract TProcessor createProcessor();

    public abstract Object getProcessorImpl();

    /**
     * The callback interfaces listeners of this service may use.
     */
    protected abstract Class<?>[] getCallbackInterfaces();

    protected abstract void addListener(Class<?> callbackInterface, DeviceCallback callback);

    protected abstract void removeListener(Class<?> callbackInterface, DeviceCallback callback);

    /**
     * Drops the listeners of the application.
     */
    protected abstract void removeListeners(String app);

    /**
     * Calls every listener of the interface through the handler.
     */
    protected abstract <N, T extends TServiceClient> void invokeCallback(Class<?> callbackInterface,
            TServiceClientFactory<T> factory, Connection.ConnectCompleteHandler<N> handler);

    public Description getDescription() {
        return getSystemServiceDescription();
    }

    public TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
        return TransportPermission.DEFAULT;
    }

    public int getConnectionTimeout() {
        return 0;
    }

    /**
     * The registrar itself takes system services; another registrar only plain services.
     */
    public void register(Registrar.Iface registrar, List<String> channels) throws TException {
        if (registrar instanceof RegistrarService) {
            ((RegistrarService) registrar).registerSystemService(getDescription(), channels);
        } else {
            registrar.registerService(getDescription(), channels);
        }
    }
}
