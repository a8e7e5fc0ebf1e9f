package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Registrar;

import java.util.List;

import org.apache.thrift.TException;

/**
 * A service hosted by a WPServer.
 */
public interface WPService extends WPProcessor {

    /**
     * Registers the service with the registrar, on the given internal channels.
     */
    void register(Registrar.Iface registrar, List<String> channels) throws TException;
}
