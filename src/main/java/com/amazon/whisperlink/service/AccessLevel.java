/*
 * Thrift enum-style type made of a fixed set of AccessLevel constants, each wrapping an int code,
 * with lookups by code and by constant name.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * The constructor is private, so instances exist only as the constants below, and values returned
 * by the lookups can be compared with ==.
 */
public class AccessLevel implements TEnum, Serializable {
    public static final AccessLevel ALL = new AccessLevel(0);
    public static final AccessLevel HIDDEN = new AccessLevel(1);
    public static final AccessLevel LOCAL = new AccessLevel(2);
    /**
     * The codes skip 4; from 1 up, each is a distinct power of two.
     */
    public static final AccessLevel GUEST = new AccessLevel(8);
    public static final AccessLevel FAMILY = new AccessLevel(16);
    public static final AccessLevel ACCOUNT = new AccessLevel(32);
    public static final AccessLevel AMAZON = new AccessLevel(64);
    public static final AccessLevel APPLICATION = new AccessLevel(128);
    private final int value;

    private AccessLevel(int value){
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a code back to its constant; any other code, such as 4, returns null, so callers must
     * handle null.
     */
    public static AccessLevel findByValue(int value) {
        switch(value) {
            case 0:
                return ALL;
            case 1:
                return HIDDEN;
            case 2:
                return LOCAL;
            case 8:
                return GUEST;
            case 16:
                return FAMILY;
            case 32:
                return ACCOUNT;
            case 64:
                return AMAZON;
            case 128:
                return APPLICATION;
        }
        return null;
    }

    /**
     * Matches exact, case-sensitive constant names; null, lowercase or unknown names return null.
     */
    public static AccessLevel findByName(String name) {
        if("ALL".equals(name)) {
            return ALL;
        } else if("HIDDEN".equals(name)) {
            return HIDDEN;
        } else if("LOCAL".equals(name)) {
            return LOCAL;
        } else if("GUEST".equals(name)) {
            return GUEST;
        } else if("FAMILY".equals(name)) {
            return FAMILY;
        } else if("ACCOUNT".equals(name)) {
            return ACCOUNT;
        } else if("AMAZON".equals(name)) {
            return AMAZON;
        } else {
            return "APPLICATION".equals(name)?APPLICATION:null;
        }
    }
}
