package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/**
 * Transport failure of a WhisperLink connection. Its type is -1 (unknown), 0, or a WhisperLink code:
 * 1 no route to the service, 2 device unreachable, 699 callback not open, 1001 access denied,
 * 1002 service not found, 1006 service busy, 1007 timed out, 1011 authentication failed,
 * 1012 protocol not supported, 1013 direct connection not allowed.
 */
public class WPTException extends TTransportException {
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    public WPTException(int type, Throwable cause) {
        super(type, cause);
    }
}
