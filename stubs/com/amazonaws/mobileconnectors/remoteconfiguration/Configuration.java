/*
 * Stand-in for the remote configuration client library's configuration (the library and its
 * service can't be had here): one JSON configuration.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public class Configuration {
    private final String json;

    Configuration(String json) {
        this.json = json;
    }

    public String getAsJsonString() {
        return json;
    }

    public JSONObject getAsJsonObject() {
        return new JSONObject(json);
    }
}
