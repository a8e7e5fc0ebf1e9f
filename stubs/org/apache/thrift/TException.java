/*
 * Stand-in for the TException of the Thrift runtime fork this code was written against: the same
 * as libthrift's, but under com.amazon.whisperplay.thrift.TException.
 */
package org.apache.thrift;

public class TException extends com.amazon.whisperplay.thrift.TException {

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
