package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.rcm.RemoteConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings that come from the remote configuration, by namespace and key. A listener given with
 * getValue hears the new value of its key whenever the configuration is updated.
 */
public class RemoteSettingsMonitor implements RemoteConfiguration.Listener {
    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    public enum Namespace {
        AppLocal
    }

    public interface Listener {
        void onValueRetrieved(Namespace namespace, String key, String value);
    }

    private static class Registration {
        final Namespace namespace;
        final String key;
        final String defaultValue;
        final Listener listener;

        Registration(Namespace namespace, String key, String defaultValue, Listener listener) {
            this.namespace = namespace;
            this.key = key;
            this.defaultValue = defaultValue;
            this.listener = listener;
        }
    }

    /**
     * The current value of the key, or defaultValue; registers the listener for later updates.
     */
    public String getValue(Namespace namespace, String key, String defaultValue, Listener listener) {
        if (listener != null) {
            registrations.add(new Registration(namespace, key, defaultValue, listener));
        }
        return RemoteConfiguration.getValue(RemoteConfiguration.getInstance().getConfiguration(this), namespace, key,
                defaultValue);
    }

    public void deregisterListener(Namespace namespace, String key, Listener listener) {
        for (Registration registration : registrations) {
            if (registration.namespace == namespace && registration.key.equals(key) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    public void onConfigurationUpdated(String newConfiguration) {
        for (Registration registration : registrations) {
            registration.listener.onValueRetrieved(registration.namespace, registration.key, RemoteConfiguration
                    .getValue(newConfiguration, registration.namespace, registration.key, registration.defaultValue));
        }
    }

    /**
     * The service ids of {"serviceIds": [...]}; an empty set when the value can't be read.
     */
    public Set<String> parseConnectionPolicyOnePerRemoteDevice(String json) {
        Set<String> serviceIds = new HashSet<String>();
        try {
            JSONArray ids = new JSONObject(json).getJSONArray("serviceIds");
            for (int i = 0; i < ids.length(); i++) {
                serviceIds.add(ids.getString(i));
            }
        } catch (Exception e) {
            // A missing or malformed policy names no service.
        }
        return serviceIds;
    }
}
