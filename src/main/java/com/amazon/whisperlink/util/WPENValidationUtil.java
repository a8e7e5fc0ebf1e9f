package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DeviceCallback;

/**
 * Validation of what apps hand to the event services.
 */
public class WPENValidationUtil {

    /**
     * A callback names a device and a callback service with an id.
     */
    public static boolean isCallbackValid(DeviceCallback callback) {
        return callback != null && callback.getDevice() != null && callback.getCallbackService() != null
                && !StringUtil.isEmpty(callback.getCallbackService().getSid());
    }
}
