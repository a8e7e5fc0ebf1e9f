package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/**
 * Transport failure of a WhisperLink connection. Its type is -1 (unknown) or a WhisperLink error
 * code, such as 1 (no route to the service) or 2 (device unreachable);
 * TWhisperLinkTransport.getWPTExceptionByErrorCode maps response codes to them.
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
