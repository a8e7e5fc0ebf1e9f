package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.Collection;

/**
 * The platform the code runs on: its channels, features, settings and this device. One is
 * installed per process with setPlatformManager.
 */
public abstract class PlatformManager {
    private static volatile PlatformManager platformManager;

    public static PlatformManager getPlatformManager() {
        return platformManager;
    }

    public static PlatformManager getPlatform() {
        return platformManager;
    }

    public static void setPlatformManager(PlatformManager manager) {
        platformManager = manager;
    }

    /**
     * This device; with its routes when withRoutes is set.
     */
    public abstract Device getLocalDevice(boolean withRoutes);

    public abstract String getAppId();

    public abstract Collection<TInternalCommunicationChannelFactory> getAllInternalChannels();

    public abstract Collection<TExternalCommunicationChannelFactory> getAllExternalChannels();

    /**
     * The internal channel with the id, or null.
     */
    public abstract TInternalCommunicationChannelFactory getInternalChannel(Description description, String id);

    /**
     * The external channel with the id, or null.
     */
    public abstract TExternalCommunicationChannelFactory getExternalChannel(String id);

    public abstract String getDefaultInternalChannel();

    public abstract boolean isFeatureSupported(Class<?> feature);

    /**
     * The feature, or null when the platform lacks it.
     */
    public abstract <F> F getFeature(Class<F> feature);

    public abstract RemoteSettingsMonitor getRemoteSettingsMonitor();

    public abstract void registerListener(AccountChangeListener listener);
}
