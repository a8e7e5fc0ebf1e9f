package com.amazon.whisperlink.internal;

/**
 * A service the registrar starts on the first connection to it.
 */
public interface LazyStartable {

    String getId();

    String getApplicationId();

    /**
     * Starts the service; it then registers itself with the registrar.
     */
    void startService();
}
