/*
 * Holds the reply to an activity subscription, an expiry time in milliseconds and a
 * SubscriptionCode, and moves it over Thrift. write emits field 1 then field 2, and read fills
 * fields from whichever ids arrive, skipping the rest. The expiry is a primitive long, so a
 * separate flag records whether it was set, while the code counts as set when it is non-null.
 * Copying, equality, hashing and ordering follow these set rules: equality and hashing look only
 * at the expiry value, and ordering also checks its flag.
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
 * Thrift struct answering a subscription: its result and when it expires.
 */
public class ActivityRegistrarSubscription implements TBase, Comparable, Serializable {
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", TType.I64, (short) 1);
    private static final TField RETURN_CODE_FIELD_DESC = new TField("returnCode", TType.I32, (short) 2);
    /**
     * One flag per primitive field, and slot 0 is the expiry. A long has no null to mark it
     * absent, so setExpirationTimeInMillis and read set this flag and clear resets it.
     */
    private boolean[] __isset_vector = new boolean[1];
    public long expirationTimeInMillis;
    public SubscriptionCode returnCode;

    public ActivityRegistrarSubscription() {
    }

    public ActivityRegistrarSubscription(ActivityRegistrarSubscription other) {
        // Copies the set flags along with the value, so a copy of a struct whose expiry was never
        // set stays unset even though its 0 is copied too.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.isSetReturnCode()) {
            // SubscriptionCode constants are enum singletons, so sharing the reference is as good
            // as a copy.
            this.returnCode = other.returnCode;
        }
    }

    public ActivityRegistrarSubscription deepCopy() {
        return new ActivityRegistrarSubscription(this);
    }

    public void clear() {
        setExpirationTimeInMillisIsSet(false);
        // The value is reset along with the flag, because write always emits field 1 and sends 0
        // after a clear.
        this.expirationTimeInMillis = 0;
        this.returnCode = null;
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
    }

    public boolean isSetExpirationTimeInMillis() {
        return this.__isset_vector[0];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public SubscriptionCode getReturnCode() {
        return this.returnCode;
    }

    public void setReturnCode(SubscriptionCode returnCode) {
        this.returnCode = returnCode;
    }

    public boolean isSetReturnCode() {
        return this.returnCode != null;
    }

    public boolean equals(Object that) {
        return that instanceof ActivityRegistrarSubscription && equals((ActivityRegistrarSubscription) that);
    }

    public boolean equals(ActivityRegistrarSubscription that) {
        if (that == null) {
            return false;
        }
        // Compares the raw value only, not the set flag, so an unset expiry equals one that was
        // set to 0.
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        // Two null codes count as equal; if only one side is null, the structs differ.
        if (isSetReturnCode() != that.isSetReturnCode() || (isSetReturnCode() && !this.returnCode.equals(that.returnCode))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The expiry is always hashed as present, which matches equals ignoring its flag.
        builder.append(true);
        builder.append(this.expirationTimeInMillis);
        builder.append(isSetReturnCode());
        if (isSetReturnCode()) {
            // Hashes the enum's wire number, so the result depends only on that number and not on
            // the constant's identity.
            builder.append(this.returnCode.getValue());
        }
        return builder.toHashCode();
    }

    public int compareTo(Object other) {
        // A null argument throws NullPointerException here; an object of another class is ordered
        // by class name.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        ActivityRegistrarSubscription typedOther = (ActivityRegistrarSubscription) other;
        int lastComparison;
        // Unset sorts before set, since false compares below true. Values are compared only when
        // both flags match, and the code is then handled the same way.
        lastComparison = TBaseHelper.compareTo(isSetExpirationTimeInMillis(), typedOther.isSetExpirationTimeInMillis());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExpirationTimeInMillis()) {
            lastComparison = TBaseHelper.compareTo(this.expirationTimeInMillis, typedOther.expirationTimeInMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetReturnCode(), typedOther.isSetReturnCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetReturnCode()) {
            // Codes compare by declaration order, so SUCCESS sorts before FAILURE.
            lastComparison = TBaseHelper.compareTo(this.returnCode, typedOther.returnCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields in any order until STOP. A known id with the wrong type is skipped and leaves
     * the field as it was, and a field missing from the stream keeps its current value.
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
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.expirationTimeInMillis = iprot.readI64();
                    setExpirationTimeInMillisIsSet(true);
                    break;
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // An unknown number makes findByValue return null; for example, a wire 5
                    // leaves the code unset, and write later omits it.
                    this.returnCode = SubscriptionCode.findByValue(iprot.readI32());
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
        oprot.writeStructBegin(new TStruct("ActivityRegistrarSubscription"));
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        // Written whether or not the expiry was set.
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        // Omitted when null, so the reader sees no field 2 and its code stays unset.
        if (this.returnCode != null) {
            oprot.writeFieldBegin(RETURN_CODE_FIELD_DESC);
            oprot.writeI32(this.returnCode.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ActivityRegistrarSubscription(");
        sb.append("expirationTimeInMillis:").append(this.expirationTimeInMillis);
        sb.append(", returnCode:").append(this.returnCode);
        sb.append(")");
        return sb.toString();
    }
}
