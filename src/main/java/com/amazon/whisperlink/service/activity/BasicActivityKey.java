/*
 * Wraps one activity id string as a Thrift struct with a single optional field 1. The id counts as
 * set when non-null, and copying, equality, hashing and ordering all treat an unset id as distinct
 * from any string. write omits field 1 when the id is null, while read takes the id only from a
 * string-typed field 1 and skips every other field.
 */
package com.amazon.whisperlink.service.activity;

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
 * Thrift struct identifying an activity.
 */
public class BasicActivityKey implements TBase, Comparable, Serializable {
    private static final TField ACTIVITY_ID_FIELD_DESC = new TField("activityId", TType.STRING, (short) 1);
    public String activityId;

    public BasicActivityKey() {
    }

    public BasicActivityKey(BasicActivityKey other) {
        if (other.isSetActivityId()) {
            // Strings are immutable, so sharing the reference amounts to a full copy.
            this.activityId = other.activityId;
        }
    }

    public BasicActivityKey deepCopy() {
        return new BasicActivityKey(this);
    }

    public void clear() {
        this.activityId = null;
    }

    public String getActivityId() {
        return this.activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public boolean isSetActivityId() {
        return this.activityId != null;
    }

    public boolean equals(Object that) {
        return that instanceof BasicActivityKey && equals((BasicActivityKey) that);
    }

    public boolean equals(BasicActivityKey that) {
        if (that == null) {
            return false;
        }
        // Two unset ids are equal, and an unset id never equals a set one, not even an empty
        // string.
        if (isSetActivityId() != that.isSetActivityId() || (isSetActivityId() && !this.activityId.equals(that.activityId))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The set flag goes in first, so a null id and any string hash through different
        // sequences, in line with equals.
        builder.append(isSetActivityId());
        if (isSetActivityId()) {
            builder.append(this.activityId);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object other) {
        // A null argument throws NullPointerException here; an object of another class is ordered
        // by class name.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        BasicActivityKey typedOther = (BasicActivityKey) other;
        int lastComparison;
        // Unset sorts before set. Two set ids then compare as Strings, by char value, so "B" (66)
        // sorts before "a" (97).
        lastComparison = TBaseHelper.compareTo(isSetActivityId(), typedOther.isSetActivityId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetActivityId()) {
            lastComparison = TBaseHelper.compareTo(this.activityId, typedOther.activityId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads until STOP. A field 1 of the wrong type is skipped and leaves the id as it was, and if
     * field 1 is absent the id keeps its current value.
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
                    this.activityId = iprot.readString();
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
        oprot.writeStructBegin(new TStruct("BasicActivityKey"));
        // A null id writes an empty struct, which reads back as an unset id.
        if (this.activityId != null) {
            oprot.writeFieldBegin(ACTIVITY_ID_FIELD_DESC);
            oprot.writeString(this.activityId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("BasicActivityKey(");
        sb.append("activityId:").append(this.activityId);
        sb.append(")");
        return sb.toString();
    }
}
