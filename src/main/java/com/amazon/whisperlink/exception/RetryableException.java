package com.amazon.whisperlink.exception;

/**
 * A connection attempt failed in a way that another attempt may cure. Carries the failure to report
 * when no attempt is left.
 */
public class RetryableException extends Exception {
    private final WPTException underlyingException;

    public RetryableException(String message, WPTException underlyingException) {
        super(message, underlyingException);
        this.underlyingException = underlyingException;
    }

    public Exception getUnderlyingException() {
        return this.underlyingException;
    }
}
