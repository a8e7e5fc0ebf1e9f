/*
 * Stand-in for the remote configuration client library's manager (the library and its service
 * can't be had here). Its "server" is a local JSON file named by the system property
 * remoteconfiguration.file: sync reads it and reports a modified configuration (then kept and
 * returned by openConfiguration), an unmodified one, or a failure when it can't be read.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigurationManager {
    public static final String FILE_SETTING = "remoteconfiguration.file";
    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<String, RemoteConfigurationManager>();
    private final Attributes attributes = new Attributes();
    private Configuration configuration;

    public static class Builder {
        private final String appId;
        private JSONObject defaultConfiguration = new JSONObject();

        Builder(String appId) {
            this.appId = appId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        /**
         * The manager of the app id, made with the default configuration on first use.
         */
        public RemoteConfigurationManager createOrGet() {
            synchronized (MANAGERS) {
                RemoteConfigurationManager manager = MANAGERS.get(appId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(defaultConfiguration.toString());
                    MANAGERS.put(appId, manager);
                }
                return manager;
            }
        }
    }

    private RemoteConfigurationManager(String defaultConfiguration) {
        this.configuration = new Configuration(defaultConfiguration);
    }

    public static Builder forAppId(Context context, String appId) {
        return new Builder(appId);
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public synchronized Configuration openConfiguration() {
        return configuration;
    }

    public void sync(ConfigurationSyncCallback callback) {
        Configuration fetched;
        try {
            String file = System.getProperty(FILE_SETTING);
            if (file == null) {
                throw new IllegalStateException("No configuration file set in " + FILE_SETTING);
            }
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            fetched = new Configuration(new JSONObject(text).toString());
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        boolean modified;
        synchronized (this) {
            modified = !fetched.getAsJsonString().equals(configuration.getAsJsonString());
            if (modified) {
                configuration = fetched;
            }
        }
        if (modified) {
            callback.onConfigurationModified(fetched);
        } else {
            callback.onConfigurationUnmodified(fetched);
        }
    }
}
