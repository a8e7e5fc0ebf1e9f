package com.amazon.whisperlink.platform.listener;

/**
 * Hears that the device's account changed.
 */
public interface AccountChangeListener {

    void accountChanged();
}
