/*
 * Keeps one process-wide map, reached through getRegistrarStore, from a data exporter's service id
 * to its channel list; associating the same id again replaces the earlier list.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data exporters registered with the registrar, with their channels.
 */
public class RegistrarStore {
    private static final RegistrarStore INSTANCE = new RegistrarStore();
    private final Map<String, List<String>> dataExporters = new ConcurrentHashMap<String, List<String>>();

    public static RegistrarStore getRegistrarStore() {
        return INSTANCE;
    }

    public void associateDataExporter(Description service, List<String> channels) {
        // ConcurrentHashMap rejects null keys and values, so a null sid or null channel list
        // throws NullPointerException.
        dataExporters.put(service.getSid(), channels);
    }

    public void removeDataExporter(Description service) {
        dataExporters.remove(service.getSid());
    }
}
