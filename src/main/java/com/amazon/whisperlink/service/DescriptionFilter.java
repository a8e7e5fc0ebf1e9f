/*
 * Holds a filter made of a service id, a Device and an unavailable flag, and moves it to and from
 * a Thrift protocol stream. The two object fields count as set when they are non-null. The boolean
 * keeps its own set bit in __isset_vector, which setUnavailable, setUnavailableIsSet, clear and
 * read update. read fills fields from whichever ids arrive and skips the rest. write emits sid and
 * device only when they are non-null but always emits unavailable, and equals, hashCode and
 * compareTo walk the fields in id order: sid, then device, then unavailable.
 */
package com.amazon.whisperlink.service;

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
 * Thrift struct selecting services by id on a device; unavailable asks for services not currently
 * reachable as well.
 */
public class DescriptionFilter implements TBase, Comparable, Serializable {
    /**
     * These descriptors pair each field name with its Thrift type and id. write passes them as
     * they are, while read matches ids 1 to 3 and their types by hand, so a change here must be
     * made in read too, or written fields come back skipped.
     */
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 2);
    private static final TField UNAVAILABLE_FIELD_DESC = new TField("unavailable", TType.BOOL, (short) 3);
    /**
     * One set bit, at index 0, for unavailable, because a primitive boolean has no null to mark it
     * as absent.
     */
    private boolean[] __isset_vector = new boolean[1];
    public String sid;
    public Device device;
    public boolean unavailable;

    public DescriptionFilter() {
    }

    /**
     * Stores the given references without copying them; unavailable stays false and its bit stays
     * unset.
     */
    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    /**
     * Copies the set bits first so that isSetUnavailable matches the source. sid is shared because
     * Strings are immutable. device is duplicated through Device's copy constructor, so the copy
     * does not hold the source's Device object.
     */
    public DescriptionFilter(DescriptionFilter other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSid()) {
            this.sid = other.sid;
        }
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        this.unavailable = other.unavailable;
    }

    public DescriptionFilter deepCopy() {
        return new DescriptionFilter(this);
    }

    /**
     * Clears the set bit as well as the value, so a cleared filter reports unavailable as unset
     * rather than as an explicit false.
     */
    public void clear() {
        this.sid = null;
        this.device = null;
        setUnavailableIsSet(false);
        this.unavailable = false;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    /**
     * Setting the value also marks it as set. Assigning the public field directly does not, and
     * isSetUnavailable then stays false.
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        setUnavailableIsSet(true);
    }

    public boolean isSetUnavailable() {
        return this.__isset_vector[0];
    }

    public void setUnavailableIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean equals(Object that) {
        return that instanceof DescriptionFilter && equals((DescriptionFilter) that);
    }

    /**
     * The object fields must be null on both sides or equal on both sides. unavailable is compared
     * by value alone, without its set bit.
     */
    public boolean equals(DescriptionFilter that) {
        if (that == null) {
            return false;
        }
        if (isSetSid() != that.isSetSid() || (isSetSid() && !this.sid.equals(that.sid))) {
            return false;
        }
        if (isSetDevice() != that.isSetDevice() || (isSetDevice() && !this.device.equals(that.device))) {
            return false;
        }
        if (this.unavailable != that.unavailable) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals: each object field adds its set flag, then its value when present, and
     * unavailable adds a constant true before its value, so equal filters hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetSid());
        if (isSetSid()) {
            builder.append(this.sid);
        }
        builder.append(isSetDevice());
        if (isSetDevice()) {
            builder.append(this.device);
        }
        builder.append(true);
        builder.append(this.unavailable);
        return builder.toHashCode();
    }

    /**
     * An argument of another class is ordered by class name, and a null argument throws
     * NullPointerException from getClass. Between filters, for each field an unset one sorts
     * before a set one, and values are compared only when both are set. For example, a filter
     * whose sid is null sorts before one whose sid is "a", whatever their devices hold.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        DescriptionFilter typedOther = (DescriptionFilter) other;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSetSid(), typedOther.isSetSid());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSid()) {
            lastComparison = TBaseHelper.compareTo(this.sid, typedOther.sid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDevice(), typedOther.isSetDevice());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDevice()) {
            lastComparison = this.device.compareTo(typedOther.device);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // This step weighs the set bit before the value, so two filters that both hold false still
        // differ here when only one has the bit set.
        lastComparison = TBaseHelper.compareTo(isSetUnavailable(), typedOther.isSetUnavailable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUnavailable()) {
            lastComparison = TBaseHelper.compareTo(this.unavailable, typedOther.unavailable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields in stream order until the STOP marker. An unknown id, or a known id with an
     * unexpected wire type, is consumed by TProtocolUtil.skip so the next field header lines up.
     * Fields absent from the stream keep whatever this object held before, so call this on a new
     * or cleared instance.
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
                    this.sid = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The nested device is read into a fresh Device and assigned only after its
                    // read returns, so a read that throws leaves the previous device in place.
                    Device __struct0_device = new Device();
                    __struct0_device.read(iprot);
                    this.device = __struct0_device;
                    break;
                case (short) 3:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.unavailable = iprot.readBool();
                    // The stream carried the flag explicitly, so it is marked as set.
                    setUnavailableIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in id order, and a null sid or device is left out. unavailable is written
     * every time, even when its set bit is false, so a filter read back from this output always
     * has that bit set.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("DescriptionFilter"));
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
        oprot.writeBool(this.unavailable);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("DescriptionFilter(");
        sb.append("sid:").append(this.sid);
        sb.append(", device:").append(this.device);
        sb.append(", unavailable:").append(this.unavailable);
        sb.append(")");
        return sb.toString();
    }
}
