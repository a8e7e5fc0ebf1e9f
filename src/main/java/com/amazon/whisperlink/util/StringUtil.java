package com.amazon.whisperlink.util;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True when both are null or both are equal.
     */
    public static boolean sameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
