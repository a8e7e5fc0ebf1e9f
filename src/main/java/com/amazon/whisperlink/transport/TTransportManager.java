package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/*******************************************************************************
 * This class provides access to communication channels and transports.
 * The functions provided by this class are:
 *   - Given preferred remote and local communication modules, 
 *     return a suitable channel. The implementation of channel is 
 *     specific to the underlying platform.
 *   - Given the communication channel, return the appropriate server transport.
 *******************************************************************************/
public class TTransportManager {
    // The specific values within this class is arbitrary, and needs to be known by both the client and server

    public static final String INTERNAL_TRANSPORT_MEMORY = "memory";
    public static final String INTERNAL_TRANSPORT_HTTP = "http";
    public static final String INTERNAL_TRANSPORT_BINDER = "binder";
    
    public static final String EXTERNAL_TRANSPORT_PROXY = "prox";
    public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";
    public static final String EXTERNAL_TRANSPORT_WFD = "wfd";
    /**
     * Same string as EXPLORER_DIAL, so the value alone does not say whether it names a transport
     * or an explorer. The same holds for "bt" and "ssdp".
     */
    public static final String EXTERNAL_TRANSPORT_DIAL = "dial";
    public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";
    public static final String EXTERNAL_TRANSPORT_BT = "bt";
    public static final String EXTERNAL_TRANSPORT_SSDP = "ssdp";
    public static final String EXTERNAL_TRANSPORT_UDP = "udp";
    
    public static final String EXPLORER_TCOMM = "tcomm";
    public static final String EXPLORER_TCOMM_LOCAL = "tclocal";
    public static final String EXPLORER_DIAL = "dial";
    public static final String EXPLORER_BT = "bt";
    public static final String EXPLORER_SSDP = "ssdp";
    public static final String EXPLORER_MDNS = "mdns";
    public static final String EXPLORER_INCOMING_CONNECTION_INET = "icinet";
    public static final String EXPLORER_INCOMING_CONNECTION_TCOMM = "ictcomm";
    
    private static final String TAG = "TTransportManager";
    
    public enum ApiLevel {
        API_LEVEL1,
        API_LEVEL2
    }
    
    private static class SingletonHolder {
        /**
         * Holder idiom: INSTANCE is created on the first getTransportManager call, and JVM class
         * initialisation makes that creation happen once.
         */
        private static final TTransportManager INSTANCE = new TTransportManager();

        public static TTransportManager getInstance() {
            return INSTANCE;
        }
    }
    
    public static class TTransportExtended {
        public final TTransport transport;
        public final String commID;
        public final String connInfo;

        public TTransportExtended(TTransport transport, String id, String connectionInfo )
        {
            this.transport = transport;
            this.commID = id;
            this.connInfo = connectionInfo;
        }
        
        public TTransportExtended(TTransport transport, String id )
        {
            this(transport,id,null);
        }
        
        /**
         * The channel is exactly the commID given at construction.
         */
        public String getChannel()
        {
            return commID;
        }
    }
    
    public static TTransportManager getTransportManager() {
        return SingletonHolder.getInstance();
    }
    
    /**
     * Package-private, so code in this package can make instances other than the shared singleton.
     */
    TTransportManager()
    {
    }
    
    public TInternalCommunicationChannelFactory[] getInternalChannels() 
    {
        ArrayList<TCommunicationChannelFactory> list =
                doGetChannels(getPlatformManager().getAllInternalChannels());
        return list == null ? null : list.toArray(new TInternalCommunicationChannelFactory[list.size()]);
    }
    
    public TExternalCommunicationChannelFactory[] getExternalChannels()
    {
        ArrayList<TCommunicationChannelFactory> list = 
            doGetChannels(getPlatformManager().getAllExternalChannels());
        return list == null ? null : list.toArray(new TExternalCommunicationChannelFactory[list.size()]);
    }
    
    public TInternalCommunicationChannelFactory getInternalChannel(String id) 
    {
        // Lookup by id only; no Description is passed to the platform manager.
        return getPlatformManager().getInternalChannel(null, id);
    }
    
    public TExternalCommunicationChannelFactory getExternalChannel(String id) 
    {
        return getPlatformManager().getExternalChannel(id);
    }
    
    /**
     * Attempts to retrieve the transport to the given device and service.
     * 
     * @param device The destination device.
     * @param description The Description of the desired service.
     * @param channel The communication channel identifier.
     * @param connectionKey An id for the result that will be returned.
     * @param connectTimeout connection timeout, in milliseconds.
     * @param options used for transport selection.
     * @param excludedChannels a list of channels NOT to try to establish the connection with.
     * @return A TTransport for further communication.
     * @throws TTransportException
     */
    public TTransportExtended getTransportWithChannel(Device device, Description description,
            String channel, String connectionKey, int connectTimeout, ConnectionOptions options,
            Set<String> excludedChannels) throws TTransportException {
        // Callers without an API level get API_LEVEL1 behaviour.
        return getTransportWithChannel(device, description, channel, connectionKey,
                connectTimeout, options, excludedChannels, ApiLevel.API_LEVEL1);
    }
    
    /**
     * Attempts to retrieve the transport to the given device and service.
     * 
     * @param device The destination device.
     * @param description The Description of the desired service.
     * @param channel The communication channel identifier.
     * @param connectionKey An id for the result that will be returned.
     * @param connectTimeout connection timeout, in milliseconds.
     * @param options used for transport selection.
     * @param excludedChannels a list of channels NOT to try to establish the connection with.
     * @param apiLevel: required apiLevel for information to outside devices/services.
     * @return A TTransport for further communication.
     * @throws TTransportException
     */
    public TTransportExtended getTransportWithChannel(Device device, Description description,
            String channel, String connectionKey, int connectTimeout, ConnectionOptions options,
            Set<String> excludedChannels, ApiLevel apiLevel) throws TTransportException {
        ConnectionInfo connectionInfo = null;
        Device refinedDevice = null;
        
        // A null device counts as local too. Source and destination are then the same local
        // device, and refinedDevice stays null.
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            /* When device is null, or the device is the current device, 
             * we are dealing with local connection.
             */
            connectionInfo = new ConnectionInfo();
            connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
            connectionInfo.setDestination(connectionInfo.getSource());
            refinedDevice = device;
        } else {
            /* When device is not null, and the connection is for a remote
             * device, we try to get the updated destination device so 
             * we won't return an obsolete network info back to callers.
             */ 
            refinedDevice = device;            
            Connection<Registrar.Iface, Registrar.Client> registrar = null;
            try {       
                registrar = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface client = registrar.getClient();
                // Only API_LEVEL1 and API_LEVEL2 query the registrar; the level picks which
                // registrar call supplies the connection info.
                if(apiLevel == ApiLevel.API_LEVEL1) {
                    connectionInfo = client.getConnectionInfo(device.getUuid()); 
                } else if(apiLevel == ApiLevel.API_LEVEL2){
                    connectionInfo = client.getConnectionInfo2(device.getUuid());
                }
            } catch (TException e) {
                // registrar is not available; we will still use the device passed in.
                Log.error(TAG, "Exception when trying to get ConnectionInfo from Registrar. "
                        + "Using the default device passed in. Exception :" + e.getMessage());
                
                /* 
                 * Registrar does not know about this source device. Add fake one so at least receiver will get
                 * source ip address and channel. 
                 */
                connectionInfo = new ConnectionInfo();
                // On a registrar failure, this info is built by hand: local source, caller's
                // device as destination. The receiver still gets a source address and channel.
                connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
                connectionInfo.setDestination(device);
            } finally {
                // The registrar connection is closed on every path, including when a TException
                // was caught.
                if ( registrar != null)
                    registrar.close();
            }
            // refine the device info by using updated routes if such information
            // is available and contains the requested channel
            refinedDevice = connectionInfo.getDestination();
            // The registrar's destination is kept only if it has routes and, when a channel was
            // named, a route for that channel. Otherwise the caller's device is used as passed in.
            if( refinedDevice == null || refinedDevice.getRoutesSize() == 0 ||
                    (!StringUtil.isEmpty(channel) && !refinedDevice.getRoutes().containsKey(channel)) ) {
                connectionInfo.setDestination(device);
                refinedDevice = device;                
            } 
            
            //If direct connection is requested, set the route in the destination.
            if(options != null && options.getDirectConnectionRoute() != null)
            {
                // This is whichever destination was kept above. When the fallback applied, the
                // direct route is written into the caller's own Device route map, keyed by the
                // requested channel.
                Device destinationDevice = connectionInfo.getDestination();
                Route route = options.getDirectConnectionRoute();
                destinationDevice.getRoutes().put(channel, route);
            }
        }
        
        /* Get transport for bridge service separately as necessary. */
        if (isBridgeService(description)) {
            Log.debug(TAG, String.format("Get transport for bridge service %s", description.getSid()));
            // The bridge path gets the refined device, not the ConnectionInfo. On the local path
            // that device may be null.
            return getTransportForBridgeService(refinedDevice, description, connectTimeout, excludedChannels);
        } else {
            // Without options, the read timeout equals the connect timeout. With options, it comes
            // only from the options.
            int readTimeout = options == null ? connectTimeout : options.getReadTimeout();
            return getTransportForStandardService(connectionInfo, description, channel,
                    connectionKey, connectTimeout, readTimeout, options, excludedChannels);
        }
    }
    
    /*
     * Get the delegate external server transport
     */
    private TServerTransport getDelegateExternalServerTransport(String channel, boolean secure) throws TTransportException
    {
        TExternalCommunicationChannelFactory tomcat = getExternalChannel(channel);

        if ( tomcat == null)
        {
            throw new TTransportException("Failed to get external communication factory for channel: " + channel);
        }

        // The secure flag picks the factory's secure or plain server transport; no fallback
        // between them.
        return secure ? tomcat.getSecureServerTransport() : tomcat.getServerTransport();
    }
    
    /*
     * Get the thrift external server transport which wraps the external transport 
     * so inclusion of client connection info is taken care of
     */
    public final TServerTransport getExternalServerTransport(String channel, boolean secure) throws TTransportException
    {
        TServerTransport delegate = null;
        
        delegate = getDelegateExternalServerTransport(channel, secure);
        
        if ( delegate == null)
        {
            throw new TTransportException("Failed to get delegate external server transport for channel: " + channel);
        }

        if (secure)
        {
            // A secure external server transport needs SecureTransportFeature. Without it this
            // method throws rather than return a plain transport.
            if ( getPlatformManager().isFeatureSupported(SecureTransportFeature.class) )
            {
                return getPlatformManager().getFeature(SecureTransportFeature.class).getSecureWhisperLinkServerTransport( delegate, null,
                        channel, false, false);
            }

            throw new TTransportException("Failed to get the external server transport");
        }

        // Non-secure delegates are always wrapped, so clients' connection info is handled by
        // TWhisperLinkServerTransport.
        return new TWhisperLinkServerTransport ( delegate, channel );
    }
    
    public TServerTransport getInternalServerTransport(Description description, TInternalCommunicationChannelFactory factory, int port) throws TTransportException {
        TServerTransport st = null;
        
        //Create the transport. Wrap it in TBridgeServerTransport for bridge service.
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(description.getSecurity())) {
            // A negative port is passed on as 0. Bridge wrapping below happens only on the
            // unencrypted branch.
            st = factory.getSecureServerTransport(description.getSid(), port < 0 ? 0 : port);
        } else {
            st = factory.getServerTransport(description.getSid(), port < 0 ? 0 : port);
            if (isBridgeService(description)) {
                st = new TBridgeServerTransport(st);
            }
        }

        // If the transport is already layered, do not wrap it.
        if ( st instanceof TLayeredServerTransport || st instanceof TWpObjectCacheServerTransport) {
            return st;
        } 

        /* Get encrypted server transport if needed. */
        if (WhisperLinkUtil.connectionRequiresEncryption(description.getSecurity()))
        {
            if ( getPlatformManager().isFeatureSupported(SecureTransportFeature.class) )
            {
                st = getPlatformManager().getFeature(SecureTransportFeature.class).getSecureWhisperLinkServerTransport(st, 
                                null, factory.getCommunicationChannelId(),
                                true, true);
            }
            else
            {
                // When the service's security requires encryption and the platform lacks the
                // secure feature, no server transport is returned at all.
                throw new TTransportException("Secure Transport not supported");
            }
        }
        else
        {
            st = new TWhisperLinkServerTransport ( st, factory.getCommunicationChannelId(), true, true);
        }

        return st;
    }    
    
    /**
     * Attempts to retrieve an open transport that is used for special cases where 
     * you want to let another package manage the connection.
     * 
     * @param channel The communication channel identifier.
     * @return A TTransport for further communication.
     * @throws TTransportException
     */
    public TTransportExtended getOpenTransport(String channel) throws TTransportException {
        TExternalCommunicationChannelFactory factory = getPlatformManager()
                .getExternalChannel(channel);
        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channel);
        }

        // get delegate transport without a route
        TTransport transport = factory.getTransport(new TransportOptions.Builder()
                .connectTimeout(0).readTimeout(0).build());

        if (transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channel);
        }

        // open transport
        transport.open();

        // get connection info to be attached to the transport.
        String connectionInfo = factory.getLocalTransportConnInfo(transport);
        if (connectionInfo == null) {
            transport.close();
            throw new TTransportException("Could not create connection info for channel :"
                    + channel);
        }

        return new TTransportExtended(transport, channel, connectionInfo);
    }

    /**
     * Attempts to retrieve a transport used to communicate with another device, given a channel and
     * connection info.
     * 
     * @param channelId The channel to create a transport for
     * @param connectionString The connection string to create a transport for
     * @return A TTransport for communication
     * @throws TTransportException
     */
    public TTransport getTransport(String channelId, String connectionString)
            throws TTransportException {
        TExternalCommunicationChannelFactory factory = getPlatformManager()
                .getExternalChannel(channelId);
        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }

        // get route.
        Route route = factory.parseRoute(connectionString);
        Log.debug(com.amazon.whisperlink.transport.TTransportManager.class.getSimpleName(),
                "Route obtained from channel :" + channelId + " is :" + route);

        // get delegate transport ( don't open connection )
        TTransport transport = factory.getTransport(new TransportOptions.Builder()
			.connInfo(route).connectTimeout(0).readTimeout(0).build());

        if (transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channelId);
        }

        return transport;
    }

    private ArrayList<TCommunicationChannelFactory> doGetChannels(
            Collection<? extends TCommunicationChannelFactory> factories) 
    {
        // An empty input returns null, not an empty list, and the array getters pass that null on.
        // A non-empty input whose factories are all non-discoverable gives an empty list.
        ArrayList<TCommunicationChannelFactory> list = new ArrayList<TCommunicationChannelFactory>(factories.size());
        if (factories.size() > 0)
        {
            for (TCommunicationChannelFactory x : factories)
            {
                if (x.isDiscoverable())
                {
                    list.add(x);
                }
            }
            return list;
        }
        return null;
    }
    
    /**
     * Gets the client transport object through external delegate
     *  
     * @param device: The destination device from which we would like
     * to get the receiver URI. Cannot be null.
     * @param channel: The channel to be used for the client. The caller
     * can pass null, in which case the method will figure out the channel
     * using device information.
     * @param connectTimeout: connection timeout.
     * @param secure: whether the transport needs to be created in a secure scheme.
     * @param excludedChannels declares a list of channels that should  not be used in the search for a receiver.
     * @return The TTransport transport. If the transport could not be created, the method
     * will return null.
     * @throws TTransportException
     */
    protected TTransportExtended getExternalTransport(
            final Device device, final String channel, final int connectTimeout, final int readTimeout, boolean secure, Set<String> excludedChannels) 
                    throws TTransportException {
        // Failures in this method are reported by returning null, not by throwing.
        if (device == null || device.getRoutesSize() == 0) {
            Log.error(TAG, "Unable to get external transport, device or routes is null, channel=" + channel);
            return null;  
        }

        TExternalCommunicationChannelFactory tomcat = getExternalChannelFactory(
                device, channel, excludedChannels);
        if (tomcat == null) {
            Log.error(TAG, "Unable to get external transport, channel factory is null, channel=" + channel);
            return null;  
        }

        // The route is looked up by the chosen factory's id, not by the channel argument. With an
        // empty channel, the factory was picked from the device's own routes.
        Route route = device.getRoutes().get(tomcat.getCommunicationChannelId());
        if ( route == null )
        {
            Log.error(TAG, "Unable to get external transport, route info null, channel=" + channel);
            return null;
        }

        TTransport transport = null;
        
        /* Get encrypted delegate transport if needed. */
        if(secure)
        {
            // Negative timeouts are passed on as 0. The factory's result is not checked, so the
            // returned wrapper may hold a null transport.
            transport = tomcat.getSecureTransport(new TransportOptions.Builder().connInfo(route)
                    .connectTimeout(connectTimeout < 0 ? 0: connectTimeout)
                    .readTimeout(readTimeout < 0 ? 0 : readTimeout)
                    .build());
        } else {
            transport = tomcat.getTransport(new TransportOptions.Builder().connInfo(route)
                    .connectTimeout(connectTimeout < 0 ? 0: connectTimeout)
					.readTimeout(readTimeout < 0 ? 0 : readTimeout)
                    .build());
        }

        return new TTransportExtended(transport, tomcat.getCommunicationChannelId());
    }

    /**
     * Gets the client transport object through internal delegate
     *  
     * @param description: The destination service description from which we 
     * would like to get the receiver URI. Cannot be null.
     * @param channel: The channel to be used for the client. The caller
     * can pass null, in which case the method will figure out the channel
     * using service description information.
     * @param connectTimeout: connection timeout.
     * @param excludedChannels declares a list of channels that should  not be used in the search for a receiver.
     * @return The TTransport transport. If the transport could not be created, the method
     * will return null.
     * @throws TTransportException
     */
    protected TTransportExtended getInternalTransport(Description description, String channel, int connectTimeout, Set<String> excludedChannels) throws TTransportException
    {
        TInternalCommunicationChannelFactory tomcat = getInternalChannelFactory(description, channel, excludedChannels);

        if ( tomcat == null)
        {
            Log.error(TAG, "Unable to get internal transport, channel factory is null");
            return null;  
        }

		// Negative timeouts become 0. Internal transports take only a connect timeout; no read
		// timeout is passed.
		TTransport transport = WhisperLinkUtil.serviceRequiresInternalEncryption(description.getSecurity()) ? 
				tomcat.getSecureTransport(description.getSid(), connectTimeout < 0 ? 0 : connectTimeout) : 
				tomcat.getTransport(description.getSid(), connectTimeout < 0 ? 0 : connectTimeout) ;
		

		return new TTransportExtended(transport, tomcat.getCommunicationChannelId());
    }
    
    private boolean isBridgeService(Description description) {
        // Both must hold: REQUIRE_DEVICE among the flags and LOCAL among the access levels.
        return ThriftEnumBitFieldUtil.contains(description.getFlags(), Flags.REQUIRE_DEVICE)
                && ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.LOCAL);
    }
    
    private TTransportExtended getTransportForBridgeService(Device destinationDevice, Description description, int connectTimeout, 
            Set<String> excludedChannels) throws TTransportException {
        // A null channel makes the internal lookup use the platform's default internal channel.
        TTransportExtended et = getInternalTransport(description, null, connectTimeout, excludedChannels);
        if (et != null) {
            return new TTransportExtended(new TBridgeTransport(et.transport, destinationDevice),
                      et.commID);
        } else {
            // Failure gives a wrapper with null transport and null commID, never a null return.
            return new TTransportExtended(null, null);
        }
    }
    
    private TTransportExtended getTransportForStandardService(ConnectionInfo connInfo,
            Description description, String channel, String connectionKey, int connectTimeout,
            int readTimeout, ConnectionOptions options, Set<String> excludedChannels)
            throws TTransportException {
        TTransportExtended et = null;
        String associatedId = null;
        boolean securedTransport = false;
        Device destinationDevice = connInfo.getDestination();
        
        // A null destination is also treated as local.
        if (isLocalDevice(destinationDevice)) {
            /* Get local transport. */
            Log.debug(TAG, String.format("Get transport for local device %s", description.getSid()));
            et = getInternalTransport(description, channel, connectTimeout, excludedChannels);
        } else {
            /* Get external transport. */
            Log.debug(TAG, String.format("Get transport for remote device %s",
               description.getSid() + "; channel:" + channel));
            securedTransport = WhisperLinkUtil.connectionRequiresEncryption(description
                    .getSecurity());
            et = getExternalTransport(destinationDevice, channel, connectTimeout, readTimeout,
                    securedTransport, excludedChannels);
            if (et != null) {
                // An associated data-channel id is looked up only for external transports that
                // were created.
                associatedId = extractAssociatedTransportId(options);
            }
        }

        if (et == null) {
            // Failure gives a wrapper with a null transport, carrying the requested channel, which
            // may itself be null.
            return new TTransportExtended(null, channel);
        } else {
            /*
             * Now we have external or internal transport for a standard service. We layer the
             * transport with a TWhisperLinkTransport which handles certain part of the
             * communication and authentication protocol.
             */
            TExternalCommunicationChannelFactory tomcat = getPlatformManager()
                    .getExternalChannel(et.commID);

            String sourceConnectionMetaData = null;
            Device sourceDevice = connInfo.getSource();
            // Source metadata is added only when the source device has a route on the very channel
            // that was chosen.
            if (tomcat != null && sourceDevice != null && sourceDevice.getRoutesSize() > 0
                    && sourceDevice.getRoutes().containsKey(et.commID)) {
                Route route = sourceDevice.getRoutes().get(et.commID);
                sourceConnectionMetaData = tomcat.getConnectionMetadata(route);
            }
            TTransport transportToBeLayered = et.transport;
            if (shouldWrapTransport(transportToBeLayered)) {
                // The secure layer is used only when the platform has SecureTransportFeature and
                // the service's security requires encryption. Otherwise the plain
                // TWhisperLinkTransport is built.
                if ( getPlatformManager().isFeatureSupported(SecureTransportFeature.class) && securedTransport )
                {
                    transportToBeLayered = getPlatformManager().getFeature(SecureTransportFeature.class).getSecureWhisperLinkTransport(
                            transportToBeLayered, associatedId, description, sourceDevice,
                            connInfo.getDestination(), et.commID, connectionKey,
                            connInfo.getSourceServicesHash(), connInfo.getConnectionInfoVersion(),
                            sourceConnectionMetaData, sourceDevice.getAccountHint(), WhisperLinkUtil.getAmazonDeviceType(sourceDevice));
                }
                else
                {
                    transportToBeLayered = new TWhisperLinkTransport(transportToBeLayered,
                            associatedId, description, sourceDevice, connInfo.getDestination(),
                            et.commID, connectionKey, connInfo.getSourceServicesHash(),
                            connInfo.getConnectionInfoVersion(), sourceConnectionMetaData, sourceDevice.getAccountHint(), WhisperLinkUtil.getAmazonDeviceType(sourceDevice));
                }
                /* Mark the transport when a direct app connection is requested. */
                if(options != null && options.isDirectAppConnectionRequested()) {
                    ((TWhisperLinkTransport)transportToBeLayered).setDirectAppConnectionRequest(true);
                }
            }
            return new TTransportExtended(transportToBeLayered, et.commID);
        }
    }    
    
    public void updateTransportConnectionOptions(TTransport transport,
            String channel, TransportOptions options) {
        // Only one layer is removed; the factory updates the transport directly beneath it.
        if (transport instanceof TLayeredTransport) {
            TLayeredTransport layeredTransport = (TLayeredTransport)transport;
            TExternalCommunicationChannelFactory factory = getExternalChannel(channel);
            factory.updateTransport(layeredTransport.getDelegate(), options);            
        } else {
            // The factory is looked up by the given channel, not by any id held on the transport.
            TExternalCommunicationChannelFactory factory = getExternalChannel(channel);
            factory.updateTransport(transport, options);           
        }
    }
    
    // True only for transports that implement AuthenticationFeature and report that authentication is supported.
    protected static boolean isTransportAuthenticationSupported(TTransport transport) {
    	Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
    	return transport instanceof AuthenticationFeature && ((AuthenticationFeature)transport).isAuthenticationSupported(); 
    }
    
    private boolean isLocalDevice(Device device)
    {
        return device == null || WhisperLinkUtil.isLocalDevice(device);
    }
    
    private String extractAssociatedTransportId(ConnectionOptions options)
    {
        String associatedId = null;

        // Only a requested data channel yields an id. With no filter, or no matching factory, the
        // result stays null.
        if (options != null && options.isDataChannelRequested()) {
            TransportFeatures.TransportFeaturesFilter filter = options.getDataChannelFilter();
            TExternalCommunicationChannelFactory tcomfactory = getFilteredExternalChannelFactory(filter);
            Log.debug(TAG, "AssociatedFactory obtained :" + tcomfactory);
            if (tcomfactory != null) {
                associatedId = tcomfactory.getCommunicationChannelId();
            }
            Log.debug(TAG, "Associated Id obtained :" + associatedId);
        }
        return associatedId;
    }
    
    /**
     * Determines when we should wrap transport into a Whisperlink transport (which add auth 
     * features). Transports that are already layered or object cache transports are not wrapped,
     * nor is a missing transport.
     * 
     * @param transport transport to check
     * @return true if transport should be wrapped, false otherwise.
     */
    private boolean shouldWrapTransport(TTransport transport) {
        return (transport != null && !(transport instanceof TLayeredTransport) && !(transport instanceof TWpObjectCacheTransport));
    }
    
    /**
     * Returns the appropriate internal communication channel for the given description
     * @param description description of the service requiring an internal communication channel
     * @param internalTransport the transport to find comm channel for
     * @param excludedChannels List of comm channels to exclude from the search
     * @return an internal comm channel for this description
     */
    TInternalCommunicationChannelFactory getInternalChannelFactory(Description description, String internalTransport, 
            Set<String> excludedChannels) {
        // If we have internal transport then return the appropriate channel
        TInternalCommunicationChannelFactory tomcat = getInternalChannelFactoryWithChannel(
                description, internalTransport);
        // An explicit or default channel wins even if it is in excludedChannels. The excluded set
        // is consulted only in the fallback below.
        if (tomcat != null) {
            return tomcat;
        }
        // No comm channel found, return the first valid one available if any
        for (TInternalCommunicationChannelFactory factory : getOrderedInternalChannelFactories(excludedChannels)) {
            return factory;
        }

        // No comm channels found
        return null;
    }
    
    /**
     * Returns an internal communication channel for this transport
     * @param description description of the service
     * @param transport transport to find comm channel for
     * @return description's internal comm channel
     */
    TInternalCommunicationChannelFactory getInternalChannelFactoryWithChannel(Description description, String transport) {
        // A null or empty channel means the platform's default internal channel.
        return getPlatformManager().getInternalChannel(description, StringUtil.isEmpty(transport) ? getDefaultInternalChannel() : transport);
    }

    /**
     * Returns a list of available comm channels ordered by the discovery strategy
     * @param excludedChannels List of comm channels to exclude from the search
     * @return List of internal comm channels
     */
    Set<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories(Set<String> excludedChannels) {
        // TreeSet orders factories by their natural ordering, so they must be Comparable.
        // Factories that compare equal keep only one entry.
        Set<TInternalCommunicationChannelFactory> factories = new TreeSet<TInternalCommunicationChannelFactory>();
        for (TInternalCommunicationChannelFactory factory : getPlatformManager().getAllInternalChannels()) {
            if (isValidInternalChannel(factory, excludedChannels)) {
                    factories.add(factory);
            }
        }
        return factories;
    }

    /**
     * Return the default internal transport channel
     * 
     * @return default internal channel id
     */
    private String getDefaultInternalChannel() {
        return getPlatformManager().getDefaultInternalChannel();
    }

    /**
     * Returns the appropriate external communication channel for the given remote device
     * @param device device to connect to 
     * @param externalTransport externalTransport
     * @param excludedChannel List of comm channels to exclude from the search
     * @return device comm channel
     */
    TExternalCommunicationChannelFactory getExternalChannelFactory(Device device, 
            String externalTransport, Set<String> excludedChannel) {
        if (device == null) {
            return null;
        }

        // A named channel is used only if the device has a route for it. There is no fallback to
        // other channels, and readiness and exclusions are not checked on this path.
        if (!StringUtil.isEmpty(externalTransport)) {
            return getExternalChannelFactoryWithChannel(device, externalTransport);
        }
        
        // No comm channel found, return the first valid one available if any
        for (TExternalCommunicationChannelFactory factory : getOrderedExternalChannelFactories(device, excludedChannel)) {
            // The first factory in the set's order is the one used.
            return factory;
        }

        return null;
    }
    
    /**
     * Returns a valid comm channel for the given device and transport pair, null otherwise
     * @param device device to connect to 
     * @param externalTransport transport
     * @return external communication channel matching transport for the given device
     */
    TExternalCommunicationChannelFactory getExternalChannelFactoryWithChannel(Device device, String externalTransport) {
        if (!StringUtil.isEmpty(externalTransport)) {
            // Check for comm channel with external transport
            if (isChannelAvailableInDevice(device, externalTransport)) {
                Log.debug(TAG, "Getting external transport for channel:" + externalTransport);
                return getPlatformManager().getExternalChannel(externalTransport);
            }
        }
        return null;
    }
    
    /**
     * Returns a list of available external comm channels for the given device ordered by the discovery strategy
     * @param device device to connect to
     * @param excludedChannels List of comm channels to exclude from the search
     * @return List of external comm channels
     */
    Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(Device device, Set<String> excludedChannels) {
        Set<TExternalCommunicationChannelFactory> factories = new TreeSet<TExternalCommunicationChannelFactory>();
        if(device != null && device.getRoutesSize() != 0) {
            // Only channels the device has routes for are considered; channels the platform knows
            // but the device lacks are never tried.
            for (String channel : device.getRoutes().keySet()) {
                TExternalCommunicationChannelFactory factory = getPlatformManager().getExternalChannel(channel);
                Log.debug(TAG,
                        "Getting external transport for channel:" + channel + ": Channel connected? :"
                                + ((factory == null) ? false : factory.isChannelReady()) + ": ext channel :"
                                + factory);
                // A channel id with no platform factory gives null here and is skipped by the
                // validity check.
                if (isValidExternalChannel(device, factory, excludedChannels)) {
                        factories.add(factory);
                }
            }
        }
        return factories;
    }

    /**
     * Returns true if the given transport is one of the available channels on the given device
     * @param device device to search
     * @param transport transport to search for
     * @return true if the transport is available for the given device, false otherwise
     */
    private boolean isChannelAvailableInDevice(Device device, String transport) {
        // A null device or one without routes never has the channel.
        return device != null && device.getRoutesSize() != 0 && device.getRoutes().containsKey(transport);
    }
    
    /**
     * Verify transport
     * @param comm comm to validate
     * @param excludedChannels that should not be checked as valid
     * @return true if valid, false otherwise
     */
    private boolean isValidInternalChannel(TInternalCommunicationChannelFactory comm, Set<String> excludedChannels) {
        return comm != null
                && comm.isDiscoverable()
                && !isChannelExcluded(comm, excludedChannels);
    }

    /**
     * Verify external channel
     * @param device source device
     * @param comm comm to validate
     * @param excludedChannels that should not be checked as valid
     * @return true if valid, false otherwise
     */
    private boolean isValidExternalChannel(Device device, TExternalCommunicationChannelFactory comm,
            Set<String> excludedChannels) {
        // External channels must be ready, not just present. Internal ones only need to be
        // discoverable.
        return comm != null
                && comm.isChannelReady()
                && !isChannelExcluded(comm, excludedChannels)
                && hasValidRoute(device, comm);
    }
    
    /**
     * Return true if the given communication channel should not be checked since it is excluded
     * @param comm communication channel to check
     * @param excludedChannels channels that are excluded
     * @return true if channel is excluded, false otherwise
     */
    private static boolean isChannelExcluded(TCommunicationChannelFactory comm, Set<String> excludedChannels){
    	// A null excluded set excludes nothing.
    	return excludedChannels != null && excludedChannels.contains(comm.getCommunicationChannelId());
    }
    
    /**
     * Verify that the device contains a valid route for the given comm channel
     * @param device source device
     * @param comm comm channel key
     * @return true if this channel has a valid route on the device
     */
    private boolean hasValidRoute(Device device, TExternalCommunicationChannelFactory comm) {
        // A route key mapped to null does not count as a route.
        return comm != null && device.getRoutes().get(comm.getCommunicationChannelId()) != null;
    }
    
    private TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(TransportFeatures.TransportFeaturesFilter filter) {
    	if ( filter == null) {
    		Log.info(TAG, "Filter is null");
    		return null;
    	}
    	
    	Set<TExternalCommunicationChannelFactory> associatedFactories = new TreeSet<TExternalCommunicationChannelFactory>();
        for (TExternalCommunicationChannelFactory x : getPlatformManager().getAllExternalChannels()) {
            Log.info(TAG, "Looking at channel :" + (x != null ? x.getCommunicationChannelId() : "No id"));
            // Channels that are null or report no transport features are skipped.
            if (x != null && x.getTransportFeatures() != null && x.getTransportFeatures().satisfiesFilter(filter)) {
            	associatedFactories.add(x);
            }
        }
        Log.debug(TAG, "Associated channels size=" + associatedFactories.size());
        
        if (associatedFactories.size() > 0) {
        	// With several matches, the first in natural order is picked.
        	return associatedFactories.iterator().next();
        }
        return null;	
    }
    
    /**
     * @return the platform manager.
     */
    PlatformManager getPlatformManager() {
        // The platform manager is resolved on every call; nothing is cached here.
        return PlatformManager.getPlatformManager();
    }
}
