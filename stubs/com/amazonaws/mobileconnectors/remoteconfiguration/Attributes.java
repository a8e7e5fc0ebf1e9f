/*
 * Stand-in for the remote configuration client library's attributes (the library and its service
 * can't be had here): the attributes of this client, kept as given.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public synchronized void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return new HashMap<String, Object>(attributes);
    }
}
