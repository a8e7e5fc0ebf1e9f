package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

/**
 * Tests membership in an int bit field of OR-ed Thrift enum values.
 */
public class ThriftEnumBitFieldUtil {

    /**
     * A value of 0 is contained only in an empty field; any other value when all its bits are set.
     */
    public static boolean contains(int bitField, TEnum value) {
        int bits = value.getValue();
        return bits == 0 ? bitField == 0 : (bitField & bits) == bits;
    }
}
