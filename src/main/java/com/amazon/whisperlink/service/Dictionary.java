/*
 * Wraps a string-to-string map and converts it to and from a Thrift protocol stream. The map is
 * the only field and counts as set when non-null. read builds a fresh HashMap from the wire
 * entries, and write emits every entry as a key string followed by its value string. equals,
 * hashCode and compareTo check presence before content.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct holding string entries by key.
 */
public class Dictionary implements TBase, Comparable, Serializable {
    private static final TField ENTRIES_FIELD_DESC = new TField("entries", TType.MAP, (short) 1);
    public Map<String,String> entries;

    public Dictionary() {
    }

    /**
     * other must be non-null. Entries go into a new HashMap. Because String is immutable, sharing
     * the key and value objects still leaves the copy independent of other's map.
     */
    public Dictionary(Dictionary other) {
        if (other.isSetEntries()) {
            Map<String,String> __map0 = new HashMap<String,String>();
            for (Map.Entry<String,String> __entry0 : other.entries.entrySet()) {
                __map0.put(__entry0.getKey(), __entry0.getValue());
            }
            this.entries = __map0;
        }
    }

    public Dictionary deepCopy() {
        return new Dictionary(this);
    }

    public void clear() {
        this.entries = null;
    }

    /**
     * Returns the live map, so changes made through it alter this struct.
     */
    public Map<String,String> getEntries() {
        return this.entries;
    }

    public void setEntries(Map<String,String> entries) {
        this.entries = entries;
    }

    /**
     * Gives 0 both for an unset map and for an empty one.
     */
    public int getEntriesSize() {
        return this.entries == null ? 0 : this.entries.size();
    }

    /**
     * Creates a HashMap on first use. A key already present has its value replaced, so the size
     * does not grow.
     */
    public void putToEntries(String key, String val) {
        if (this.entries == null) {
            this.entries = new HashMap<String,String>();
        }
        this.entries.put(key, val);
    }

    public boolean isSetEntries() {
        return this.entries != null;
    }

    public boolean equals(Object that) {
        return that instanceof Dictionary && equals((Dictionary) that);
    }

    /**
     * Unset equals unset. Otherwise Map.equals decides, which ignores entry order.
     */
    public boolean equals(Dictionary that) {
        if (that == null) {
            return false;
        }
        if (isSetEntries() != that.isSetEntries() || (isSetEntries() && !this.entries.equals(that.entries))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetEntries());
        if (isSetEntries()) {
            builder.append(this.entries);
        }
        return builder.toHashCode();
    }

    /**
     * A different class orders by class name. Otherwise the presence flag is compared first, then
     * the map contents through TBaseHelper.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Dictionary typedOther = (Dictionary) other;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSetEntries(), typedOther.isSetEntries());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEntries()) {
            lastComparison = TBaseHelper.compareTo(this.entries, typedOther.entries);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Unknown ids, and a field 1 that is not a MAP, are skipped. A map absent from the input
     * leaves the prior value in place.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.MAP) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    TMap __tmap0_entries = iprot.readMapBegin();
                    // Capacity is twice the wire count, which stays under the default load factor
                    // so the puts below do not resize. For example, 6 entries ask for 12 slots,
                    // and HashMap rounds that to 16 with a threshold of 12.
                    Map<String,String> __map0_entries = new HashMap<String,String>(2 * __tmap0_entries.size);
                    for (int __i0_entries = 0; __i0_entries < __tmap0_entries.size; ++__i0_entries) {
                        // The key is read before its value, matching write's order. A repeated key
                        // on the wire overwrites the earlier value, so the map can end up smaller
                        // than the count.
                        String __key0_entries = iprot.readString();
                        __map0_entries.put(__key0_entries, iprot.readString());
                    }
                    iprot.readMapEnd();
                    this.entries = __map0_entries;
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Dictionary"));
        if (this.entries != null) {
            oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
            // The header declares STRING keys and values plus the entry count. Entries follow in
            // HashMap iteration order, which is not fixed.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.entries.size()));
            for (Map.Entry<String,String> __entry0 : this.entries.entrySet()) {
                oprot.writeString(__entry0.getKey());
                oprot.writeString(__entry0.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Dictionary(");
        sb.append("entries:").append(this.entries);
        sb.append(")");
        return sb.toString();
    }
}
