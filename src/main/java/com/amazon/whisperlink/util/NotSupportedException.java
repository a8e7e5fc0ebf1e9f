package com.amazon.whisperlink.util;

/**
 * An explorer or feature that this platform cannot run.
 */
public class NotSupportedException extends Exception {

    public NotSupportedException(String message) {
        super(message);
    }
}
