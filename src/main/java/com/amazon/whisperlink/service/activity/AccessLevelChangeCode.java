package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

/**
 * Thrift enum answering a change of an activity's access level.
 */
public enum AccessLevelChangeCode implements TEnum {
    SUCCESS(0),
    NOT_FOUND(1),
    NOT_ALLOWED(2);

    private final int value;

    private AccessLevelChangeCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static AccessLevelChangeCode findByValue(int value) {
        for (AccessLevelChangeCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
