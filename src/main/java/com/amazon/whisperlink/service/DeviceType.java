package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum for the kind of a device.
 */
public enum DeviceType implements TEnum {
    UNKNOWN(0),
    WHISPERCAST_DISPLAY(1);

    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static DeviceType findByValue(int value) {
        for (DeviceType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
