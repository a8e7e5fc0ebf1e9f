package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;

import org.apache.thrift.transport.TTransport;

/**
 * Transport to a bridge service (a LOCAL service that needs a device): it carries the calls to the
 * bridge service on this device, made on behalf of the destination device.
 */
public class TBridgeTransport extends TLayeredTransport {
    private final Device destination;

    public TBridgeTransport(TTransport delegate, Device destination) {
        super(delegate);
        this.destination = destination;
    }

    public String toString() {
        return "TBridgeTransport(" + (destination == null ? null : destination.getUuid()) + ")";
    }
}
