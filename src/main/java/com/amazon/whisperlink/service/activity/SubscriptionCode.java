package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

/**
 * Thrift enum answering a subscription request.
 */
public enum SubscriptionCode implements TEnum {
    SUCCESS(0),
    FAILURE(1);

    private final int value;

    private SubscriptionCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its constant; an unknown value gives null.
     */
    public static SubscriptionCode findByValue(int value) {
        for (SubscriptionCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
