package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum whose values are OR-ed into a Description's security bit field.
 */
public enum Security implements TEnum {
    NO_ENCRYPTION(0),
    ENCRYPTION(1),
    AUTHENTICATED(2);

    private final int value;

    private Security(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static Security findByValue(int value) {
        for (Security item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
