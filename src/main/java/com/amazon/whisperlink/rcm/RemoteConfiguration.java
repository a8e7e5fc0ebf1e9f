/*
 * Process-wide singleton that creates the remote configuration manager once, attaches the caller's
 * attributes to it and owns the ConfigurationSyncOperation that keeps it synced. Callers read the
 * cached configuration as a JSON string through getConfiguration and may register a Listener
 * there. ConfigurationSyncOperation notifies those listeners via configurationUpdated when a sync
 * returns a modified configuration. getValue extracts one namespaced string from such JSON, and
 * initializeConfiguration must succeed before startSync is used.
 */
package com.amazon.whisperlink.rcm;

import android.content.Context;

import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfiguration {
    private static final String TAG = "RemoteConfiguration";

    private static final String APP_CONFIG_ID = "<APP_CONFIG_ID>";

    public static final String ATTRIBUTE_DEVICE_ID = "device_id";

    public static final String ATTRIBUTE_ANDROID_VERSION = "android_version";
    public static final String ATTRIBUTE_WP_VERSION = "wp_version";
    public static final String ATTRIBUTE_SSO_TYPE = "sso_type";

    /**
     * A value equal to this string makes getValue return null instead of the string.
     */
    private static final String NULL_CONFIGURATION = "NULL";

    private RemoteConfigurationManager mManager = null;

    private ConfigurationSyncOperation mSyncOperation;

    public interface Listener {
        void onConfigurationUpdated(String newConfiguration);
    }

    /**
     * Guarded by its own monitor rather than the instance lock, so listener changes do not wait on
     * initialization.
     */
    private final List<Listener> listeners = new LinkedList<>();

    /**
     * Listeners run on the sync callback's thread while the list lock is held, so a
     * deregisterListener call from another thread waits until notification ends.
     */
    public void configurationUpdated(String newConfiguration) {
        synchronized (listeners) {
            for (Listener current : listeners) {
                current.onConfigurationUpdated(newConfiguration);
            }
        }
    }

    /**
     * INSTANCE is built when getInstance first loads this holder class, and class initialization
     * makes that creation thread-safe.
     */
    private static class RemoteConfigurationHolder {

        private static final RemoteConfiguration INSTANCE = new RemoteConfiguration();
    }

    private RemoteConfiguration() {}

    public static RemoteConfiguration getInstance() {
        return RemoteConfigurationHolder.INSTANCE;
    }

    /**
     * Returns def when configuration is null, when the namespace is absent or JSON null, or when
     * parsing or the key lookup throws; a stored value of "NULL" becomes null. Example: with
     * {"N":{"k":"NULL"}} and a namespace whose name() is N, key k gives null, while key x throws
     * in getString and returns def.
     */
    public static String getValue(String configuration, RemoteSettingsMonitor.Namespace ns, String key, String def) {
        String retVal = def;
        String logMessage = "getValue(): ns=" + ns.name() + " key=" + key + " def=" + def + " val=";
        try {
            if (configuration == null) {
                logMessage += "<null config>";
            } else {
                JSONObject config = new JSONObject(configuration);
                if (config.isNull(ns.name())) {
                    logMessage+= "<cannot find>";
                } else {
                    retVal = config.getJSONObject(ns.name()).getString(key);
                    logMessage += retVal;
                    if (retVal != null && StringUtil.sameString(retVal, NULL_CONFIGURATION)) {
                        retVal = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, logMessage + "<exception> " + e.getMessage());
            return def;
        }
        Log.debug(TAG, logMessage);
        return retVal;
    }

    public synchronized void initializeConfiguration(Context context, Map<String, String> attributesMap, boolean periodicSync) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (mManager != null) {
            // If the manager was retrieved once it means it is registered with RCM.
            // If we call createOrGet() after that, it performs a sync() as well.
            // This may result in sync-throttling exceptions.
            Log.info(TAG, "RemoteConfigurationManager available");
        } else {
            Log.info(TAG, "RemoteConfigurationManager unavailable. Requesting createOrGet()");
            try {
                // Use an empty default configuration
                JSONObject defaultConfiguration = new JSONObject();
                // Runs only while mManager is null; on any exception mManager is reset so that a
                // later call tries again.
                mManager = RemoteConfigurationManager.forAppId(context, APP_CONFIG_ID)
                        .withDefaultConfiguration(defaultConfiguration).createOrGet();
                // attributesMap must be non-null; a null map throws inside the try and leaves the
                // manager unset.
                for (String key : attributesMap.keySet()) {
                    mManager.openAttributes().addAttribute(key, attributesMap.get(key));
                }
                Log.debug(TAG, "configuration attributes: " + mManager.openAttributes().getAllAttributes().toString());

                // The constructor can start a sync at once, which is why the attributes are added
                // before it.
                mSyncOperation = new ConfigurationSyncOperation(mManager, context, periodicSync);
            } catch (Exception e) {
                Log.error(TAG, "Unable to initialize configuration manager: ", e);
                mManager = null;
            }
        }
    }

    /**
     * Requires an earlier successful initializeConfiguration, which is what creates
     * mSyncOperation.
     */
    public void startSync(RemoteConfiguration.Listener listener) {
        mSyncOperation.sync(listener);
    }

    /**
     * Ignored until initialization has created the sync operation.
     */
    public synchronized void onNetworkEvent(NetworkStateSnapshot state) {
        if (mSyncOperation != null) {
            mSyncOperation.onNetworkEvent(state);
        }
    }

    /**
     * Registers the listener once, skipping duplicates, then returns the cached configuration; if
     * the manager is unavailable or the read fails, the error is logged and "{}" is returned.
     */
    public String getConfiguration(Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
        String returnValue = "{}";
        try {
            returnValue = mManager.openConfiguration().getAsJsonString();
            Log.debug(TAG, " getConfiguration(): " + returnValue);
        } catch (Exception e) {
            Log.error(TAG, "Exception obtaining value from remote settings: " + e);
        }
        return returnValue;
    }

    /**
     * Removing a listener that was never registered has no effect.
     */
    public void deregisterListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
