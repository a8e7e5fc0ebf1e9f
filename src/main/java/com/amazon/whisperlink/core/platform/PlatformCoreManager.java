/*
 * Builds this process's single device from Properties. The constructor reads the identity and inet
 * settings and creates one InetChannel. It also creates the http and memory internal channels,
 * keyed by channel id, and the mdns and IncomingConnectionExplorer explorers, keyed by explorer
 * id. The same address and port go to the InetChannel and the MdnsExplorer, so the port announced
 * on mDNS is the one the local route names.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.IncomingConnectionExplorer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform of this machine: one device per process, set up from settings (system properties
 * in the start): whisperlink.uuid, whisperlink.name, whisperlink.appId, whisperlink.inet.address
 * (default 127.0.0.1) and whisperlink.inet.port (default 4040). Channels: "http" (the default
 * internal channel), "memory" and "inet". Explorers: "mdns" and "icinet". No feature is supported.
 */
public class PlatformCoreManager extends PlatformManager {
    private final String uuid;
    private final String friendlyName;
    private final String appId;
    private final InetChannel inet;
    private final Map<String, TInternalCommunicationChannelFactory> internalChannels = new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
    private final Map<String, Explorer> explorers = new ConcurrentHashMap<String, Explorer>();
    private final RemoteSettingsMonitor remoteSettingsMonitor = new RemoteSettingsMonitor();

    public PlatformCoreManager(Properties settings) {
        // Without whisperlink.uuid a random UUID is drawn, so the device gets a new identity on
        // each construction.
        this.uuid = settings.getProperty("whisperlink.uuid", UUID.randomUUID().toString());
        this.friendlyName = settings.getProperty("whisperlink.name", "WhisperLink device");
        this.appId = settings.getProperty("whisperlink.appId", "com.amazon.whisperlink.core");
        String address = settings.getProperty("whisperlink.inet.address", "127.0.0.1");
        // A non-numeric whisperlink.inet.port makes Integer.parseInt throw NumberFormatException,
        // and construction fails.
        int port = Integer.parseInt(settings.getProperty("whisperlink.inet.port", "4040"));
        this.inet = new InetChannel(address, port);
        HttpChannel http = new HttpChannel();
        MemoryChannel memory = new MemoryChannel();
        internalChannels.put(http.getCommunicationChannelId(), http);
        internalChannels.put(memory.getCommunicationChannelId(), memory);
        for (Explorer explorer : new Explorer[] {new MdnsExplorer(address, port, uuid), new IncomingConnectionExplorer()}) {
            explorers.put(explorer.getExplorerIdentifier(), explorer);
        }
    }

    public static PlatformCoreManager getPlatformManager() {
        // Throws ClassCastException if the installed manager is not a PlatformCoreManager.
        return (PlatformCoreManager) PlatformManager.getPlatformManager();
    }

    public static PlatformCoreManager getPlatform() {
        return getPlatformManager();
    }

    public Device getLocalDevice(boolean withRoutes) {
        // Returns a new Device on each call, so callers may change it without touching this
        // manager's state.
        Device device = new Device();
        device.setUuid(uuid);
        device.setFriendlyName(friendlyName);
        if (withRoutes) {
            // The inet route is the only route, keyed by the inet channel id.
            device.putToRoutes(inet.getCommunicationChannelId(), inet.getLocalRoute());
        }
        return device;
    }

    public String getAppId() {
        return appId;
    }

    public Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        // Returns a copy, so callers may change it without affecting the map.
        return new ArrayList<TInternalCommunicationChannelFactory>(internalChannels.values());
    }

    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return Collections.<TExternalCommunicationChannelFactory>singletonList(inet);
    }

    public TInternalCommunicationChannelFactory getInternalChannel(Description description, String id) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException for a
        // null key; description plays no part.
        return id == null ? null : internalChannels.get(id);
    }

    public TExternalCommunicationChannelFactory getExternalChannel(String id) {
        // Comparing from the constant's side makes a null id return null.
        return inet.getCommunicationChannelId().equals(id) ? inet : null;
    }

    public String getDefaultInternalChannel() {
        return TTransportManager.INTERNAL_TRANSPORT_HTTP;
    }

    public boolean isFeatureSupported(Class<?> feature) {
        return false;
    }

    public <F> F getFeature(Class<F> feature) {
        return null;
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return remoteSettingsMonitor;
    }

    /**
     * The account of this device never changes, so no listener is ever told.
     */
    public void registerListener(AccountChangeListener listener) {
    }

    public Collection<Explorer> getExplorers() {
        // Returns a live view, so removeExplorer is reflected in it.
        return explorers.values();
    }

    /**
     * The explorer with the id, or null.
     */
    public Explorer getExplorer(String id) {
        return explorers.get(id);
    }

    public void removeExplorer(String id) {
        explorers.remove(id);
    }
}
