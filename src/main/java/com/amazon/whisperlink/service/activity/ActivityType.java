package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

/**
 * Thrift enum for the kind of an activity.
 */
public enum ActivityType implements TEnum {
    DAC(0),
    OTHER(1);

    private final int value;

    private ActivityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static ActivityType findByValue(int value) {
        for (ActivityType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
