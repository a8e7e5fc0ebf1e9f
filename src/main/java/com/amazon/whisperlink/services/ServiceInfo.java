/*
 * Answers access questions about one service from its Description: its id, whether its access
 * level includes LOCAL, whether its security setting requires an encrypted connection, and whether
 * its flags include REQUIRE_SYMMETRIC_DISCOVERY.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The connection rules of a service, read from its Description.
 */
public class ServiceInfo {
    /**
     * Kept as given, and each method reads it at call time, so later changes to the Description
     * show up in the answers.
     */
    private final Description description;

    public ServiceInfo(Description description) {
        this.description = description;
    }

    public String getServiceId() {
        return description.getSid();
    }

    public boolean isLocalAccessLevel() {
        return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.LOCAL);
    }

    public boolean requireExternalEncryption() {
        return WhisperLinkUtil.connectionRequiresEncryption(description.getSecurity());
    }

    /**
     * Whether a calling device must be known to this device.
     */
    public boolean requireSymmetricDiscovery() {
        return ThriftEnumBitFieldUtil.contains(description.getFlags(), Flags.REQUIRE_SYMMETRIC_DISCOVERY);
    }
}
