package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RegistrarService extends DefaultSystemService implements Registrar.Iface {
    private static final String TAG = "RegistrarService";
    private static final String AIV_SERVICE_NAME = "amzn.aiv";

    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    private static Description DEVICE_CB_SERVICE_DESCRIPTION;
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS = new HashSet<String>();

    private static RegistrarCb.Client.Factory whisperLinkListenerFactory = new RegistrarCb.Client.Factory();
    private static volatile long sGlobalCallbackId = 0;

    /**
     * Wrapper class for storing service route information and other attributes.
     */
    static class ConnectionRoute {
        Description description;
        List<String> transports;
        boolean usesDefaultInternalChannel;
        String applicationIdentifier;

        public ConnectionRoute(Description description, List<String> transports,
                boolean useDefaultTransport, String applicationIdentifier) {
            super();
            this.description = description;
            this.transports = transports;
            this.usesDefaultInternalChannel = useDefaultTransport;
            this.applicationIdentifier = applicationIdentifier;
        }
    }

    private CachedServiceUpdates announcementCache = new CachedServiceUpdates();
    private DiscoveryStore discoveryStore = new DiscoveryStore();
    Map<String, LazyStartableServiceDescription> startableServices =
            new ConcurrentHashMap<String, LazyStartableServiceDescription>();
    private Map<String, LazyStartable> startableDialServices =
            new ConcurrentHashMap<String, LazyStartable>();
    Map<String, Description> systemServices = new ConcurrentHashMap<String, Description>();
    Map<String, Description> dynamicServices = new ConcurrentHashMap<String, Description>();

    // <serviceId, ConnectionRoute> for all registered services, including system services and
    // dynamically added callbacks.
    Map<String, ConnectionRoute> registeredServices =
            new ConcurrentHashMap<String, ConnectionRoute>();
    // Set of services currently being launched. This should be synchronized separately.
    private Set<String> launchingServices = new HashSet<String>();

    private CallbackConnectionCache callbackConnectionCache;
    private EndpointDiscoveryService endpointDiscoveryService;
    private DiscoveryManager discoveryManager;
    private boolean started;

    // maintain the sequence of connection info version on the registrar service layer.
    private int sequenceNumber;
    private Device lastKnownLocalDevice;

    static {
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
    }

    /**
     * @return the discoveryManager
     */
    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public RegistrarService() {
        callbackConnectionCache = new CallbackConnectionCache(getCallbackInterfaces());
        endpointDiscoveryService = new EndpointDiscoveryService(this, callbackConnectionCache);
        discoveryManager = new DiscoveryManager(this, endpointDiscoveryService);
        started = false;
        sequenceNumber = 0;
        lastKnownLocalDevice = null;
    }

    /**
     * @return the endpointDiscovery
     */
    public EndpointDiscoveryService getEndpointDiscovery() {
        return endpointDiscoveryService;
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class[] {RegistrarCb.class, ServiceDiscoveryCb.class};
    }

    @Override
    public synchronized void initialize() {
    }

    @Override
    public synchronized void onServerStart() {
        started = true;
        discoveryManager.start();
    }

    @Override
    public synchronized void onServerStop() {
        Log.info(TAG, "Stopping Register Service");
        started = false;
        registeredServices.clear();
        announcementCache.clear();
        callbackConnectionCache.clear();
    }

    @Override
    public TProcessor createProcessor() {
        return new Registrar.Processor<Registrar.Iface>(this);
    }

    @Override
    public Description getSystemServiceDescription() {
        return WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    }

    /**
     * Will be called from the Connect infrastructure to fetch internal channels. This is not exposed
     * as a Registrar service API because we don't want to leak internal channel details outside
     * the pcl layer.
     * 
     * @param serviceId
     * @param timeout
     * @return - null if no protocol stack is found
     */
    public TTransport getInternalRoute(String serviceId, int timeout) throws TTransportException {
        ConnectionRoute connectionRoute = registeredServices.get(serviceId);
        if (connectionRoute == null) {
            Log.error(TAG, "Service Id is not registered :" + serviceId);
            return null;
        }

        TInternalCommunicationChannelFactory factory = null;
        if (connectionRoute.usesDefaultInternalChannel) {
            String defaultInternalChannel =
                    PlatformManager.getPlatformManager().getDefaultInternalChannel();
            // search for the default internal channel
            factory =
                    TTransportManager.getTransportManager().getInternalChannel(
                            defaultInternalChannel);
        }

        // fallback to any available channel
        if (factory == null) {
            for (String transport : connectionRoute.transports) {
                factory = TTransportManager.getTransportManager().getInternalChannel(transport);
                if (factory != null) {
                    break;
                }
            }
        }

        Log.debug(TAG, "Obtained internal channel :"
                + (factory == null ? null : factory.getCommunicationChannelId()));

        TTransport transport = null;
        boolean serviceRequiresInternalEncryption = WhisperLinkUtil
                .serviceRequiresInternalEncryption(connectionRoute.description.getSecurity());
        if (factory != null) {
            if (serviceRequiresInternalEncryption) {
                transport = factory.getSecureTransport(serviceId, 0);
            } else {
                transport = factory.getTransport(serviceId, 0);
            }
        }

        // if the factory returns cache transport then we should not try treat it as a
        // WhisperLink transport
        if (transport != null && !(transport instanceof TWpObjectCacheTransport)) {
            Log.debug(TAG,"Wrapping internal transport for: " + connectionRoute.description);
            // This is the transport that is responsible for transferring the call over the
            // route. This class has no knowledge of the route and intended to be used just
            // for the transport purpose.
            boolean connectionRequiresEncryption = WhisperLinkUtil
                    .connectionRequiresEncryption(connectionRoute.description.getSecurity());
            PlatformManager pm = PlatformManager.getPlatformManager();
            boolean isSecurityFeatureSupported = pm.isFeatureSupported(SecureTransportFeature.class);
            if (connectionRequiresEncryption && isSecurityFeatureSupported) {
                final SecureTransportFeature feature =
                        pm.getFeature(SecureTransportFeature.class);
                transport = feature.getSecureWhisperLinkTransport(transport,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        null,
                        null,
                        null
                        );
            } else {
                transport = new TWhisperLinkTransport(transport,
                        null,
                        null,
                        true,
                        null,
                        null,
                        null,
                        null,
                        true);
            }
        }
        return transport;
    }

    /**
     * Search if the default channel is available in the transports list
     * 
     * @param transports
     * @return
     */
    private boolean searchForDefault(List<String> transports) {
        String defaultChannel =
                PlatformManager.getPlatformManager().getDefaultInternalChannel();

        for (String channel : transports) {
            if (channel.equals(defaultChannel)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ConnectionInfo getConnectionInfo(String uuid) throws TException {
        return getConnectionInfoInternal(uuid, TTransportManager.ApiLevel.API_LEVEL1);
    }

    @Override
    public ConnectionInfo getConnectionInfo2(String uuid) throws TException {
        return getConnectionInfoInternal(uuid, TTransportManager.ApiLevel.API_LEVEL2);
    }

    private ConnectionInfo getConnectionInfoInternal(String uuid, TTransportManager.ApiLevel apiLevel)
            throws TException {
        ConnectionInfo connectionInfo = new ConnectionInfo();

        Device currentLocalDevice = WhisperLinkUtil.getLocalDevice(true);

        // assume local device cannot be null in real life
        if (lastKnownLocalDevice != null && !lastKnownLocalDevice.equals(currentLocalDevice)) {
            // increase the sequence number to let other end rebuild the snapshot
            ++sequenceNumber;
        }
        lastKnownLocalDevice = currentLocalDevice;
        connectionInfo.setConnectionInfoVersion(sequenceNumber);

        connectionInfo.setSource(currentLocalDevice);
        Device destination = null;
        switch (apiLevel) {
            case API_LEVEL1:
                destination = getDevice(uuid);
                break;
            case API_LEVEL2:
                destination = getDiscoveryManager().getDiscoveryManager2().getDevice(uuid);
                if (destination == null) {
                    throw new TException("No device in DM2 with uuid=" + uuid);
                }
                break;
            default:
                break;
        }
        connectionInfo.setDestination(destination);
        connectionInfo.setSourceServicesHash(discoveryStore.getLocalSnapshotHash());
        return connectionInfo;
    }

    @Override
    public String getAppId(String serviceId) throws TException {
        LazyStartableServiceDescription ownerService = startableServices.get(serviceId);
        if (ownerService != null) {
            return ownerService.getApplicationId();
        } else {
            ConnectionRoute connectionRoute = registeredServices.get(serviceId);

            if (connectionRoute != null) {
                return connectionRoute.applicationIdentifier;
            } else {
                throw new TException("Unable to get AppId for service: " + serviceId);
            }
        }
    }

    @Override
    public Description registerService(Description serviceToRegister, List<String> transports)
            throws TException {
        validateServiceDescription(serviceToRegister);

        if (isStartableService(serviceToRegister)) {
            LazyStartableServiceDescription serviceToProcess =
                    startableServices.get(serviceToRegister.getSid());
            if (!doesCallerOwnStartableService(serviceToProcess)) {
                throw new TException(
                        "Can't register service, caller registering the service is "
                                + "different from the service parsed from whisperplay.xml");
            }
            Description processedService = serviceToProcess.getDescription();
            // service description from whisperplay xml is already in local snapShot.
            // but we register the service and associated transports to the registered service map.
            registerServiceInternal(transports, processedService,
                    serviceToProcess.getApplicationId());
            synchronized (serviceToProcess) {
                // Notify if any launches were waiting reg to finish, then return
                serviceToProcess.notifyAll();
            }
            return processedService;
        } else {
            truncateAppData(serviceToRegister);
            dynamicServices.put(serviceToRegister.getSid(), serviceToRegister);
            registerServiceInternal(transports, serviceToRegister, getCallerAppId());
            return serviceToRegister;
        }
    }

    private void validateServiceDescription(Description serviceDescription) throws TException {
        if (serviceDescription == null) {
            throw new TException("Cannot register null service description");
        }

        if (isSystemService(serviceDescription)) {
            throw new TException("Cannot register taken system service names. Service name :"
                    + serviceDescription.getSid());
        }

        if (WhisperLinkUtil.isCallback(serviceDescription)) {
            throw new TException("Cannot register service with callback name. Service name :"
                    + serviceDescription.getSid());
        }

        if (serviceDescription.getSecurity() != Security.NO_ENCRYPTION
                .getValue()
                || (serviceDescription.getAccessLevel() != AccessLevel.ALL.getValue()
                        && serviceDescription.getAccessLevel() != AccessLevel.HIDDEN.getValue() && serviceDescription
                        .getAccessLevel() != AccessLevel.LOCAL.getValue())) {
            // Services requiring security can only be registered when secure transport is supported.
            if (!PlatformManager.getPlatformManager().isFeatureSupported(
                    SecureTransportFeature.class)) {
                throw new TException("Security not supported, cannot register service requiring Security");
            }
        }
    }

    private void truncateAppData(Description serviceToRegister) {
        // Check if the application data exceeds the maximum allowed length.
        serviceToRegister.appData =
                WhisperLinkUtil.truncateAppData(serviceToRegister.appData, TAG);
    }

    private boolean isSystemService(Description serviceToRegister) {
        return systemServices.containsKey(serviceToRegister.getSid());
    }

    private boolean isStartableService(Description serviceToRegister) {
        return startableServices.containsKey(serviceToRegister.getSid());
    }

    private boolean doesCallerOwnStartableService(LazyStartableServiceDescription ownerService) {
        // the caller must be the application that owns the service parsed from WhisperPlay xml.
        String callerPackageName = getCallerAppId();
        return callerPackageName != null
                && callerPackageName.equals(ownerService.getApplicationId());
    }

    /**
     * Derives the package name from the caller transport.
     * 
     * @return
     */
    private String getCallerAppId() {
        TTransport callingTransport = WPServer.getCurrentTransport();
        if (callingTransport != null) {
            return callingTransport.getPeerAppId();
        }
        // For corner case where caller is on the same device as the registrar service
        return PlatformCoreManager.getPlatformManager().getAppId();
    }

    private void registerServiceInternal(List<String> transports, Description serviceToRegister,
            String applicationIdentifier) {
        Log.info(TAG, String.format("Registering service %s from package %s",
                serviceToRegister.getSid(), applicationIdentifier));

        boolean useDefaultInternalChannel = searchForDefault(transports);

        ConnectionRoute route =
                new ConnectionRoute(serviceToRegister, transports, useDefaultInternalChannel,
                        applicationIdentifier);

        registeredServices.put(serviceToRegister.getSid(), route);
    }

    /**
     * Posts a re-announcement of the discovery records to the WP thread.
     * 
     * @param isLastAnnouncement
     */
    private void handleServiceAnnouncement(final boolean isLastAnnouncement) {
        ThreadUtils.postToWPThread("RegistrarService_reAnnounce", new Runnable() {
            @Override
            public void run() {
                reAnnounceDiscoveryRecords(isLastAnnouncement);
            }
        });
    }

    @Override
    public void deregisterService(final Description serviceToDeregister) throws TException {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if ((localDevice == null) || (serviceToDeregister == null)) {
            Log.error(TAG, "Invalid service input for registerServiceInternal. "
                    + "localDevice: " + (localDevice == null ? "nullDevice" : localDevice.uuid)
                    + ", description : "
                    + (serviceToDeregister == null ? "nullDescription" : serviceToDeregister.sid));
            return;
        }

        String sid = serviceToDeregister.sid;
        Log.info(TAG, "Trying to deRegister " + sid);

        if (systemServices.containsKey(sid)) {
            Log.debug(TAG, "Don't deregister system service=" + sid);
            return;
        }
        synchronized (launchingServices) {
            launchingServices.remove(sid);
        }
        dynamicServices.remove(sid);

        final ConnectionRoute route = registeredServices.remove(sid);
        Log.debug(TAG, "remove service from discovery manager, sid=" + sid);
        if (route != null) {
            // invoke serviceRemoved callback.
            invokeCallback(RegistrarCb.class, whisperLinkListenerFactory,
                    new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                        @Override
                        public void connectSuccess(RegistrarCb.Iface client) throws TException {
                            client.serviceRemoved(localDevice, route.description, null);
                        }

                        @Override
                        public void connectFail(int error) throws TException {
                            Log.error(TAG, "Failed to connect to callback: " + error);
                        }
                    });
        }
    }

    @Override
    public void search(Description query, List<String> explorerIds) throws TException {
        for (String explorerId : explorerIds) {
            Log.perf(TAG, "End2EndDiscovery_" + explorerId, "Perf Logging",
                    Log.LogHandler.PerfIndicator.START);
        }
        searchAll(query, explorerIds, true);
    }

    @Override
    public void cancelSearch(List<String> explorerIds) throws TException {
        try {
            discoveryManager.stopSearch(explorerIds);
        } catch (IllegalStateException ie) {
            throw new TException("Fail to cancel search on explorers", ie);
        }
    }

    @Override
    public List<String> getAvailableExplorers() throws TException {
        return discoveryManager.getAvailableExplorers();
    }

    @Override
    public void addRegistrarListener(DeviceCallback deviceCallback) throws TException {
        addListener(RegistrarCb.class, deviceCallback);
    }

    @Override
    public void removeRegistrarListener(DeviceCallback deviceCallback) throws TException {
        removeListener(RegistrarCb.class, deviceCallback);
    }

    @Override
    protected void addListener(Class<?> clazz, DeviceCallback deviceCallback) {

        try {
            callbackConnectionCache.addCallbackConnection(deviceCallback, whisperLinkListenerFactory,
                    clazz);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:"
                    + e.getMessage());
        }
    }

    @Override
    protected void removeListener(Class<?> clazz, DeviceCallback deviceCallback) {

        try {
            callbackConnectionCache.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:"
                    + e.getMessage());
        }
    }

    @Override
    protected void removeListeners(String app) {
        Log.info(TAG, "Removing all callbacks for app=" + app);
        callbackConnectionCache.removeDeviceCallbacksByApp(app);
    }

    @Override
    public List<Description> getLocalRegisteredServices() throws TException {
        return discoveryStore.getPublicServicesOnLocalDevice();
    }

    @Override
    public List<Device> getKnownDevices(DescriptionFilter _filter) throws TException {
        DescriptionFilter filter = _filter;
        if (filter == null) {
            filter = new SimpleFilter.ServiceIdFilter(null);
        }
        boolean excludeAvailability =
                (filter.isSetUnavailable() && filter.isUnavailable()) ? true : false;
        List<Device> devices =
                discoveryStore.getDevicesWithExposedService(filter.sid, !excludeAvailability);

        return devices;
    }

    @Override
    public List<DeviceServices> getAllServices() {
        return discoveryStore.getAllExposedDeviceServices();
    }

    /**
     * This method is only meant to be used by Registrar to get a view of first hand cache. Do not
     * use it for any other purpose.
     * 
     * @return
     */
    public List<DeviceServices> getAllTrackedServices() {
        return discoveryStore.getAllDeviceServices();
    }

    @Override
    public List<Description> getServicesByDevice(Device d) {
        List<Description> services = discoveryStore.getServices(d.getUuid());

        if (!WhisperLinkUtil.isLocalDevice(d)) {
            services = DiscoveryStore.getExposedServices(services, d);
        } else {
            services.addAll(dynamicServices.values());
        }

        return services;
    }

    @Override
    public void clearDiscoveredCache() throws TException {
        discoveryManager.clearExternalDevices();
    }

    /**
     * Takes a serviceId and checks if we think that the service will be running on
     * our local device.
     * 
     * @param serviceId serviceId we want to check if its running locally.
     * @return returns true if the service is available locally. False otherwise.
     */
    public boolean isServiceLocal(String serviceId) {
        ConnectionRoute route = registeredServices.get(serviceId);
        if (route != null && route.description != null) {
            return ThriftEnumBitFieldUtil.contains(route.description.accessLevel, AccessLevel.LOCAL);
        } else {
            Log.error(TAG, "Route information null while comparing local access level.");
            return false;
        }
    }

    /**
     * Takes a serviceId and builds a description of that service. that is suitable to be sent
     * to another device as a service.
     * @param serviceId the service id of the service requested
     * @return the description of the given service. SID will be set to
     *          "SERVICE_UNKNOWN" if the service is not known.
     */
    public Description getServiceDescription(String serviceId) throws TException {
        //The device serving you the serviceId will always be your local device
        String uuid = WhisperLinkUtil.getLocalDeviceUUID();
        
        //Get the service, if registered. Can't asume since it might be a lazystartable.
        Description d = discoveryStore.getEnabledService(uuid, serviceId);
        
        //We couldn't get the service!! Do not throw exception, just give some info
        if(d == null) {
            d = new Description();
            d.sid = "SERVICE_UNKNOWN";
        }
        
        return d;
    }
    
    /**
     * Signal that the explorer completed it's round of discovery.
     * 
     * @param explorer - Explorer that completed.
     */
    public void discoverableComplete(final Explorer explorer) {
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory,
                new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                    @Override
                    public void connectSuccess(RegistrarCb.Iface client) throws TException {
                        client.discoveryComplete(explorer.getExplorerIdentifier());
                    }

                    @Override
                    public void connectFail(int error) throws TException {
                        Log.error(TAG, "Failed to connect to discoverable complete callback: "
                                + error);
                    }
                });
    }

    /**
     * Signal that the explorer completed it's round of fullSearch.
     * 
     * @param explorer - Explorer that completed.
     */
    public void searchComplete(final Explorer explorer) {
        endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory,
                new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                    @Override
                    public void connectSuccess(RegistrarCb.Iface client) throws TException {
                        client.searchComplete(explorer.getExplorerIdentifier());
                    }

                    @Override
                    public void connectFail(int error) throws TException {
                        Log.error(TAG, "Failed to connect to discoverable complete callback: "
                                + error);
                    }
                });
    }

    private void invokeServiceAddedCallback(final Device device, final Description description,
            final String explorerId) {
        if ((device == null) || (description == null)) {
            Log.error(TAG, "Invalid service input for invokeServiceAddedCallback. "
                    + "localDevice: " + (device == null ? "nullDevice" : device.uuid)
                    + ", description : " + (description == null ? "nullDescription" : description.sid));
            return;
        }

        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);

        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory,
                new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                    @Override
                    public void connectSuccess(RegistrarCb.Iface client) throws TException {
                        client.serviceAdded(device, description, explorerId);
                    }

                    @Override
                    public void connectFail(int error) throws TException {
                        Log.error(TAG, "Failed to connect to service added callback: " + error);
                    }
                });
    }

    private void invokeServiceRemovedCallback(final Device device, final Description description,
            final String explorerId) {
        if ((device == null) || (explorerId == null)) {
            Log.error(TAG, "Invalid service input for invokeServiceRemovedCallback. " + "device: "
                    + (device == null ? "nullDevice" : device.uuid) + ", description : "
                    + (description == null ? "nullDescription" : description.sid));
            return;
        }

        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);

        invokeCallbackWithReferenceCounting(RegistrarCb.class, whisperLinkListenerFactory,
                new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                    @Override
                    public void connectSuccess(RegistrarCb.Iface client) throws TException {
                        client.serviceRemoved(device, description, explorerId);
                    }

                    @Override
                    public void connectFail(int error) throws TException {
                        Log.error(TAG, "Failed to connect to service removed callback: " + error);
                    }
                }, device.getUuid(), description.getSid());
    }

    /**
     * Notify the registrar that a device was found from a connection.
     * 
     * @param device - Description of the device found.
     * @param connectionId - Identifier of the connection the device was found from.
     */
    public void deviceFoundFromConnection(Device device, String connectionId) {
        discoveryManager.deviceFoundFromConnection(device, connectionId);
    }

    /**
     * Notify the registrar that the explorer found a service.
     * 
     * @param explorer - Explorer that found the service.
     * @param deviceDescription - Description of the device that advertised this.
     * @param service - Description of the service that was found.
     */
    public void serviceFound(Explorer explorer, Description service, Device deviceDescription) {
        if (!WhisperLinkUtil.isServiceWithinAccessLevel(service, WhisperLinkUtil
                .getHintedAuthLevel(deviceDescription))) {
            Log.debug(TAG, "Service :" + service + ": from device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(deviceDescription)
                    + " to be accessed from this " + "device. Skipping serviceAdded callback");
            return;
        }
        invokeServiceAddedCallback(deviceDescription, service, explorer.getExplorerIdentifier());
    }

    /**
     * Notify the registrar that the explorer lost a service.
     * 
     * @param explorer - Explorer that lost the service.
     * @param service - Description of the service that was lost.
     */
    public void serviceLost(Explorer explorer, Description service, Device deviceDescription) {
        if (explorer == null || service == null || deviceDescription == null) {
            StringBuffer buffer = new StringBuffer();
            if (explorer == null) {
                buffer.append(" Explorer");
            }

            if (service == null) {
                buffer.append(" Description");
            }

            if (deviceDescription == null) {
                buffer.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + buffer.toString());
            return;
        }
        invokeServiceRemovedCallback(deviceDescription, service, explorer.getExplorerIdentifier());
    }

    /**
     * Notify the registrar that the explorer lost a device.
     * 
     * @param explorer - Explorer that lost the device.
     * @param device - Description of the device that was lost.
     */
    public void deviceLost(final Explorer explorer, final Device device) {
        // Nothing to do here.
    }

    private long getCBId() {
        synchronized (whisperLinkListenerFactory) {
            long callbackId = sGlobalCallbackId++;
            return callbackId;
        }
    }

    @Override
    public void whisperlinkConsumerInit(String packageName) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + packageName);
        cleanUpCallbacks(packageName);
        removeListeners(packageName);
    }

    @Override
    public DeviceCallback registerCallback(String name, String transport, int accessLevel,
            short version, int security) throws TException {
        List<String> transportsList = new ArrayList<String>();
        transportsList.add(transport);

        Description callbackDescription =
                getCallbackDescription(name, accessLevel, version, security);
        registerServiceInternal(transportsList, callbackDescription, getCallerAppId());
        addLocalServiceToStore(callbackDescription);

        DeviceCallback deviceCallback =
                new DeviceCallback(WhisperLinkUtil.getLocalDevice(true), callbackDescription);
        deviceCallback.setCommChannelId(transport);
        return deviceCallback;
    }

    private Description getCallbackDescription(String name, int accessLevel, short version,
            int security) {
        Description callbackDescription = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        callbackDescription.setSid("wlink_cb_" + getCBId()
                + (StringUtil.isEmpty(name) ? "" : "_" + name));
        callbackDescription.setAccessLevel(accessLevel);
        callbackDescription.setVersion(version);
        callbackDescription.setSecurity(security);
        return callbackDescription;
    }

    private void cleanUpCallbacks(String packageName) {
        for (String serviceIdToRemove : registeredServices.keySet()) {
            if (serviceIdToRemove.contains(packageName)) {
                Log.debug(TAG, "Cleaning up callback with id :" + serviceIdToRemove);
                deregisterCallback(serviceIdToRemove);
            }
        }
    }

    public void deregisterCallback(String id) {
        registeredServices.remove(id);
        removeLocalServiceFromStore(id);
    }

    @Override
    public void deregisterCallback(DeviceCallback callback) throws TException {
        deregisterCallback(callback.callbackService.sid);
    }

    @Override
    public Device getDevice(String uuid) throws TException {
        Device device = discoveryStore.getDevice(uuid, true);
        if (device == null) {
            throw new TException("No device found with the input uuid=" + uuid);
        }
        return device;
    }

    @Override
    public List<Device> getDevicesAndAllExplorerRoutes() throws TException {
        return discoveryStore.getDevicesAndAllExplorerRoutes();
    }

    @Override
    public void setDiscoverable(boolean isOn, int durationSec, List<String> explorerIds)
            throws TException {
        Log.debug(TAG, "set discoverable=" + isOn + ", explorers=" + (new HashSet<String>(explorerIds)));
        try {
            if (isOn) {
                discoveryManager.startDiscoverable(durationSec, explorerIds);
            } else {
                discoveryManager.stopDiscoverable(explorerIds);
            }
        } catch (IllegalStateException ie) {
            throw new TException("Fail to change discoverability of the explorers", ie);
        }
    }

    /**
     * The Registrar needs to notify the Discovery Manager on network events.
     * 
     * @param snapshot a snapshot of the current network.
     */
    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        discoveryManager.onNetworkEvent(snapshot);
    }

    @Override
    public void registerDataExporter(Description service, List<String> channels) {
        RegistrarStore.getRegistrarStore().associateDataExporter(service, channels);
    };

    @Override
    public void deregisterDataExporter(Description service) {
        RegistrarStore.getRegistrarStore().removeDataExporter(service);
    };

    public void registerSystemService(Description serviceDescription,
            List<String> transportContainer) {
        if (announcementCache.addAddedService(serviceDescription)) {
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }
        addLocalServiceToStore(serviceDescription);

        systemServices.put(serviceDescription.getSid(), serviceDescription);
        registerServiceInternal(transportContainer, serviceDescription, PlatformCoreManager
                .getPlatformManager().getAppId());
    }

    /**
     * Return the description of the service matching the filter on the filter's device
     * 
     * @param filter - Filter holding the device and the sid to match
     * @return List holding the matching service, empty if none is found
     * @throws TException if the filter has no device
     */
    @Override
    public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
        Device d = filter.getDevice();
        if (d == null) {
            throw new TException("Device cannot be null");
        }
        List<Description> services = new ArrayList<Description>(1);
        String uuid = d.getUuid();
        Description result = discoveryStore.getEnabledService(uuid, filter.getSid());
        if (result != null) {
            services.add(result);
        } else {
            Log.debug(TAG,"service can't be found on device=" + uuid + ", sid=" + filter.getSid());
        }
        return services;
    }

    /**
     * Adds a LazyStartable to the registrar. These apps will only be started on demand.
     * <P>
     * Note: Should be called before registrar is started.
     */
    public void addStartableServices(List<? extends LazyStartableServiceDescription> startableList,
            List<? extends LazyStartable> dialStartableList) {
        addStartableDialServices(dialStartableList);
        List<Description> announceAdds = addStartableWPServices(startableList);
        Log.debug(TAG, "services added for announcement=" + announceAdds.size());
        if (!announceAdds.isEmpty() && announcementCache.addAddedServices(announceAdds)) {
            handleServiceAnnouncement(false);
        }
    }

    private boolean isValidStartableService(
            LazyStartableServiceDescription startableServiceDescription) {
        if (requireAmazonAccessLevel(startableServiceDescription.getDescription())) {
            // Services requiring Amazon access level can only run in white list app(s)
            return isAmazonApplication(startableServiceDescription.getApplicationId());
        } else {
            return true;
        }
    }

    private boolean requireAmazonAccessLevel(Description description) {
        return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.AMAZON);
    }

    private boolean isAmazonApplication(String packageName) {
        AmazonAccessLevel amazonAccessLevelFeature =
                PlatformCoreManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        if (amazonAccessLevelFeature != null) {
            return amazonAccessLevelFeature.isAmazonApplication(packageName);
        }
        return false;
    }

    /**
     * Updates the registrar with new startable services and records the added and removed
     * services in the announcement cache.
     * <P>
     * Note: Should only be called while the registrar is already running.
     */
    public void updateStartableServices(
            List<? extends LazyStartableServiceDescription> startableList,
            List<? extends LazyStartable> dialStartableList) {
        addStartableDialServices(dialStartableList);
        List<Description> announceAdds = addStartableWPServices(startableList);
        announcementCache.addAddedServices(announceAdds);

        List<String> liveServices = new ArrayList<String>();
        List<String> liveDialServices = new LinkedList<String>();
        for (LazyStartableServiceDescription service : startableList) {
            liveServices.add(service.getId());
        }
        for (LazyStartable service : dialStartableList) {
            liveDialServices.add(service.getId());
        }

        retainStartableDialServices(liveDialServices);
        List<String> announceRemoves = retainStartableWPServices(liveServices);
        announcementCache.addRemovedServices(announceRemoves);
    }

    /**
     * Removes the LazyStartables that do not have an associated serviceId from being started by the
     * registrar.
     * 
     * @param wpServices
     * @param dialServices
     */
    public void retainStartableServices(List<String> wpServices, List<String> dialServices) {
        retainStartableDialServices(dialServices);
        List<String> removedServices = retainStartableWPServices(wpServices);
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removedServices.size());
        if (!removedServices.isEmpty() && announcementCache.addRemovedServices(removedServices)) {
            handleServiceAnnouncement(false);
        }
    }

    // --- Helper methods --- //

    /**
     * Adds a set of LazyStartableServiceDescription to the registrar
     * 
     * @param serviceDescriptions Set of services to be added
     * @return List of Service Descriptions that were added
     */
    private List<Description> addStartableWPServices(
            List<? extends LazyStartableServiceDescription> serviceDescriptions) {
        List<Description> added = new ArrayList<Description>();
        for (LazyStartableServiceDescription startable : serviceDescriptions) {
            Description description = startable.getDescription();
            String sid = description.getSid();

            if (!isValidStartableService(startable)) {
                Log.warning(TAG, String.format("Ignoring invalid service %s from package %s",
                        sid, startable.getApplicationId()));
                continue;
            }

            // See if we already have a registered service.
            ConnectionRoute existingService = registeredServices.get(sid);
            if (existingService != null) {
                // if the new service's description is not changed, ignore this call
                if (existingService.description.equals(description)) {
                    Log.debug(TAG, "Re-installing with no change, ignore, sid=" + sid);
                    continue;
                }
            }

            Log.info(TAG, String.format("Adding startable service %s from package %s", sid,
                    startable.getApplicationId()));
            startableServices.put(sid, startable);
            addLocalServiceToStore(description);

            added.add(description);
        }

        return added;
    }

    /**
     * Removes any Starbles with sids that are not in the input List.
     * 
     * @param liveSids SIDs of the registered services
     * @return List of the services were removed
     */
    private List<String> retainStartableWPServices(List<String> liveSids) {
        List<String> removed = new ArrayList<String>();
        Iterator<Map.Entry<String, LazyStartableServiceDescription>> it =
                startableServices.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LazyStartableServiceDescription> entry = it.next();
            String sid = entry.getKey();

            if (!liveSids.contains(sid)) {
                it.remove();
                removeLocalServiceFromStore(sid);
                removed.add(sid);

                try {
                    deregisterService(entry.getValue().getDescription());
                } catch (TException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation", e);
                }
            }
        }

        return removed;
    }

    /**
     * Adds a set of LazyStartable to the registrar
     * 
     * @param startableList the set of services to be added
     */
    private void addStartableDialServices(List<? extends LazyStartable> startableList) {
        for (LazyStartable startable : startableList) {
            if (startable != null) {
                startableDialServices.put(startable.getId(), startable);
            }
        }
    }

    /**
     * Removes any Starables with ids that are not in the input List.
     * 
     * @param liveIds Set of Dial services that are still registered.
     */
    private void retainStartableDialServices(List<String> liveIds) {
        Iterator<Map.Entry<String, LazyStartable>> it = startableDialServices.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LazyStartable> entry = it.next();

            String id = entry.getKey();
            LazyStartable start = entry.getValue();
            if (!liveIds.contains(id)) {
                it.remove();
            }
        }
    }

    private void addLocalServiceToStore(Description service) {
        discoveryStore.addOrUpdateService(service, WhisperLinkUtil.getLocalDevice(false));
    }

    private void removeLocalServiceFromStore(String service) {
        discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), service);
    }

    /**
     * Starts a Service
     * 
     * @param sid - The ID of the service
     * @param timeout - How long to wait before giving up.
     * @throws TTransportException If the timeout passes and the service is not brought up.
     * @throws InterruptedException If the thread is interrupted while waiting for the service to
     *         come up.
     */
    public void startAndWait(String sid, long timeout) throws InterruptedException,
            TTransportException {
        LazyStartable toStart = startableServices.get(sid);
        boolean isSystemService = systemServices.containsKey(sid);

        if (toStart == null) {
            // Using startAndWait on a running service or callback
            // is normal behavior, but classic services shouldn't
            // attempt this. Only return an error for non system
            // services not in the system or already launched.
            if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
                Log.error(TAG,
                        "Expected startAndWait to launch a "
                                + "service, service not found for: " + sid);
            }
            return;
        }

        if (isSystemService || WhisperLinkUtil.isCallback(sid)) {
            Log.error(TAG, "Bad SID found attempting to start system service: " + sid);
            return;
        }

        synchronized (toStart) {
            if (registeredServices.containsKey(sid)) {
                Log.debug(TAG, sid + " is already running. Not starting it again.");
                return;
            }

            synchronized (launchingServices) {
                if (launchingServices.add(sid) == true) {
                    toStart.startService();
                } else {
                    Log.debug(TAG, sid + " is already being started. Waiting for it to start.");
                }
            }

            Log.LogHandler.MetricEventHolder event = Log.createMetricEventHolder();
            try {
                long start = System.currentTimeMillis();
                Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                        Log.LogHandler.Metrics.START_TIMER, 0);

                // If we are spuriously woken up, we may be waiting
                // less than the timeout, simply check for remaining time.
                long current = timeout;
                while (current > 0 && current <= timeout && !registeredServices.containsKey(sid)) {
                    Log.debug(TAG, "Waiting on service " + sid + " to launch");
                    toStart.wait(current);
                    long now = System.currentTimeMillis();
                    long diff = now - start;
                    current -= diff;
                    Log.debug(TAG, "diff=" + diff + ", remaining timeout=" + current);
                    start = now;
                }

                if (!registeredServices.containsKey(sid)) {
                    Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                            Log.LogHandler.Metrics.REMOVE_TIMER, 0);
                    Log.metric(event, "SERVICE_LAUNCH_TIMED_OUT_" + sid,
                            Log.LogHandler.Metrics.COUNTER, 1);
                    Log.error(TAG, sid + " timed out trying to launch.");
                    throw new TTransportException(sid + " timed out trying to launch.");
                }
                Log.metric(event, "SERVICE_LAUNCH_TIME_" + sid,
                        Log.LogHandler.Metrics.STOP_TIMER, 0);
                Log.debug(TAG, sid + " successfully launched, continuing");
            } finally {
                Log.metric(event, null, Log.LogHandler.Metrics.RECORD, 0);
                synchronized (launchingServices) {
                    launchingServices.remove(sid);
                }
            }
        }
        Log.debug(TAG, "Service " + sid + " has launched, continuing to process connection");
    }

    /**
     * Returns the discovery store for use within class
     */
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    /**
     * Returns the cached announcements for use within class
     */
    public CachedServiceUpdates getCachedServiceUpdates() {
        return announcementCache;
    }

    /**
     * Pause the explorers registered to DM
     */
    public void sleep() {
        discoveryManager.stop(true);
    }

    /**
     * Resume the explorers registered to DM
     */
    public void wakeUp() {
        startDiscovery();
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        discoveryManager.start();
    }

    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        discoveryManager.stop(false);
    }

    @Override
    public void searchAll(Description query, List<String> explorerIds, boolean fullSearch)
            throws TException {
        try {
            discoveryManager.startSearch(query, explorerIds, fullSearch);
        } catch (IllegalStateException ie) {
            if (explorerIds != null) {
                throw new TException("Search for all devices on explorers failed", ie);
            } else {
                Log.info(TAG, "Full search on SearchAll that ran into a problem on an individual explorer: "
                        + ie.getMessage());
            }
        }
    }

    /**
     * Re-announces the discovery records if the Registrar has been started.
     * 
     * @param isLastAnnouncement whether the announcement is forced
     */
    public synchronized void reAnnounceDiscoveryRecords(boolean isLastAnnouncement) {
        Log.debug(TAG, "announce discovery records: started=" + started + ",force="
                + isLastAnnouncement);
        if (!started) {
            return;
        }
        discoveryManager.reAnnounceDiscoveryRecords(isLastAnnouncement);
    }

    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        try {
            discoveryManager.verifyConnectivity(devices);
        } catch (Exception e) {
            Log.error(TAG, "Exception in Connectivity Verifier", e);
        }
    }

    public synchronized Map<String, String> getInstalledDialPackages() {
        Map<String, String> services = new HashMap<String, String>();
        for (Map.Entry<String, LazyStartable> s : startableDialServices.entrySet()) {
            String sid = s.getKey();
            LazyStartable startable = s.getValue();
            services.put(sid, startable.getApplicationId());
        }
        return services;
    }

    public synchronized LazyStartable getDialStartable(String sid) {
        if (StringUtil.isEmpty(sid)) {
            return null;
        }

        return startableDialServices.get(sid);
    }

    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();
        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = 1;
    }

    @Override
    protected synchronized <N, T extends TServiceClient> void invokeCallback(Class<?> interfaceClass,
            TServiceClientFactory<T> factory, Connection.ConnectCompleteHandler<N> connectCompleteHandler) {
        Set<DeviceCallback> callbacksToInvoke =
                callbackConnectionCache.getDeviceCallbacks(interfaceClass);
        Log.debug(TAG, "Invoke callback, number of callbacks=" + callbacksToInvoke.size());
        for (DeviceCallback deviceCallback : callbacksToInvoke) {
            callbackConnectionCache.invokeCachedCallbackForDevice(deviceCallback,
                    connectCompleteHandler);
        }
    }

    private synchronized <N, T extends TServiceClient> void invokeCallbackWithReferenceCounting(
            Class<?> interfaceClass, TServiceClientFactory<T> factory,
            Connection.ConnectCompleteHandler<N> connectCompleteHandler, String uuid, String sid) {
        // get all callbacks
        Set<DeviceCallback> callbacksToInvoke =
                callbackConnectionCache.getDeviceCallbacks(interfaceClass);
        for (DeviceCallback callback : callbacksToInvoke) {
            if (!shallInvokeServiceRemovedCallback(callback, uuid, sid)) {
                Log.debug(TAG, "Registrar callback skipped, callback="
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + " for device :"
                        + uuid);
                continue;
            }
            callbackConnectionCache.invokeCachedCallbackForDevice(callback, connectCompleteHandler);
        }
    }

    private static void setUpDACSupportedTransports() {
        Set<String> dacSupportedTransports = DAC_SUPPORTED_TRANSPORTS;
        dacSupportedTransports.add("inet");
        dacSupportedTransports.add("cloud");
    }

    /**
     * For AIV services the serviceRemoved callback is only invoked when the device is no longer
     * reachable through any of the DAC supported transports.
     * 
     * @param callback
     * @param uuid
     * @param sid
     * @return
     */
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback callback, String uuid,
            String sid) {
        if (isAIVService(sid)) {
            if (!isDeviceLostOnAllTransports(uuid, DAC_SUPPORTED_TRANSPORTS)) {
                return false;
            }
        }
        return true;
    }

    boolean isAIVService(String sid) {
        return sid.startsWith(AIV_SERVICE_NAME);
    }

    /**
     * Check if no routes exist on a device as a proxy for a device being lost
     * across all transports.
     * 
     * @param uuId
     * @param transports
     * @return true if entry of the device cannot be found from any of the
     *         transports.
     */
    boolean isDeviceLostOnAllTransports(String uuId, Set<String> transports) {
        Device updatedDevice = null;
        try {
            updatedDevice = discoveryManager.getDevice(uuId);
        } catch (TException e) {
            Log.warning(TAG,
                    "Exception when attempting to get the latest device and invoke hacked callback :"
                            + e.getMessage());
        }
        if (updatedDevice == null || updatedDevice.getRoutesSize() == 0) {
            return true;
        }
        for (String transport : updatedDevice.getRoutes().keySet()) {
            if (transports.contains(transport)) {
                return false;
            }
        }
        return true;
    }

    public boolean deviceFound(Explorer explorer, Device device) {
        // Shouldn't be used.
        return false;
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

}
