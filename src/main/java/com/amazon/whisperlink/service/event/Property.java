/*
 * Carries one key/value pair of strings as a Thrift struct, with the key as field 1 and the value
 * as field 2, each optional and set when non-null. equals and hashCode check the key and then the
 * value, treating null as distinct from any string. compareTo orders by key first and falls back
 * to the value. write sends only the non-null halves, and read fills them from string fields with
 * ids 1 and 2 until STOP.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for a named property value.
 */
public class Property implements TBase, Comparable, Serializable {
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 1);
    private static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 2);
    public String key;
    public String value;

    public Property() {
    }

    /**
     * Either half may be null and is then left null; strings are shared because they are
     * immutable.
     */
    public Property(Property other) {
        if (other.isSetKey()) {
            this.key = other.key;
        }
        if (other.isSetValue()) {
            this.value = other.value;
        }
    }

    public Property deepCopy() {
        return new Property(this);
    }

    public void clear() {
        this.key = null;
        this.value = null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    public boolean equals(Object that) {
        return that instanceof Property && equals((Property) that);
    }

    public boolean equals(Property that) {
        if (that == null) {
            return false;
        }
        // Each half must match in set state and text, so ("a", null) equals ("a", null) but not
        // ("a", "").
        if (isSetKey() != that.isSetKey() || (isSetKey() && !this.key.equals(that.key))) {
            return false;
        }
        if (isSetValue() != that.isSetValue() || (isSetValue() && !this.value.equals(that.value))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Each half adds a set flag before its text, so ("a", null) feeds true,"a",false into the
        // builder while (null, "a") feeds false,true,"a".
        builder.append(isSetKey());
        if (isSetKey()) {
            builder.append(this.key);
        }
        builder.append(isSetValue());
        if (isSetValue()) {
            builder.append(this.value);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object other) {
        // A null argument throws NullPointerException here; an object of another class is ordered
        // by class name.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Property typedOther = (Property) other;
        int lastComparison;
        // Order runs key flag, key, value flag, value, and stops at the first difference. Unset
        // sorts before set, so (null, "z") comes before ("a", null), and ("a", "b") comes before
        // ("a", "c").
        lastComparison = TBaseHelper.compareTo(isSetKey(), typedOther.isSetKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKey()) {
            lastComparison = TBaseHelper.compareTo(this.key, typedOther.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetValue(), typedOther.isSetValue());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetValue()) {
            lastComparison = TBaseHelper.compareTo(this.value, typedOther.value);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads until STOP. A known id with a non-string type is skipped and leaves that half as it
     * was, and a half missing from the stream keeps its current value.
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
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.key = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.value = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("Property"));
        // Null halves are left out, so they read back unset rather than as empty strings.
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.value != null) {
            oprot.writeFieldBegin(VALUE_FIELD_DESC);
            oprot.writeString(this.value);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Property(");
        sb.append("key:").append(this.key);
        sb.append(", value:").append(this.value);
        sb.append(")");
        return sb.toString();
    }
}
