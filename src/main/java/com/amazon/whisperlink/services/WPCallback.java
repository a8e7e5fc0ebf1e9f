package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.DeviceCallback;

/**
 * A callback hosted by a WPServer: the registrar names it when it is registered.
 */
public interface WPCallback extends WPProcessor {

    /**
     * Added to the app id in the name the registrar gives the callback; may be empty.
     */
    String getCallbackPrefix();

    /**
     * The callback as registered, or null before registration.
     */
    DeviceCallback getRegisteredCallback();

    void handleCallbackRegistered(DeviceCallback callback);
}
