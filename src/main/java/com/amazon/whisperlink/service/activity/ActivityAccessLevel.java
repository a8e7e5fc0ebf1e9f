package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

/**
 * Thrift enum for who may see an activity.
 */
public enum ActivityAccessLevel implements TEnum {
    PUBLIC(0),
    PRIVATE(1);

    private final int value;

    private ActivityAccessLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static ActivityAccessLevel findByValue(int value) {
        for (ActivityAccessLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
