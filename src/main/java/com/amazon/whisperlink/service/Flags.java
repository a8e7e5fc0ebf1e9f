package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum whose values are OR-ed into a Description's flags bit field.
 */
public enum Flags implements TEnum {
    NONE(0),
    REQUIRE_DEVICE(1),
    ALLOW_DIRECT_CONNECTION(2),
    REQUIRE_SYMMETRIC_DISCOVERY(4);

    private final int value;

    private Flags(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static Flags findByValue(int value) {
        for (Flags item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
