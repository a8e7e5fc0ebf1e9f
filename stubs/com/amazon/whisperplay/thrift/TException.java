/*
 * Stand-in for the root checked exception of the Thrift runtime fork this code was written
 * against; the fork's org.apache.thrift.TException extends it.
 */
package com.amazon.whisperplay.thrift;

public class TException extends Exception {

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
