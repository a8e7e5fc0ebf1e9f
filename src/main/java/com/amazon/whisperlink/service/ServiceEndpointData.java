/*
 * Pairs a Device with a Description and converts the pair to and from a Thrift protocol stream,
 * with the device as field 1 and the description as field 2. Each part counts as set when
 * non-null. Equality, hashing and ordering check the set state first and then delegate to the
 * part's own equals, hashCode and compareTo, device before description. Reading builds each part
 * by calling that part's own read on the same stream.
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
 * Thrift struct for one service on one device, as endpoint discovery reports it.
 */
public class ServiceEndpointData implements TBase, Comparable, Serializable {
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField DESCRIPTION_FIELD_DESC = new TField("description", TType.STRUCT, (short) 2);
    public Device device;
    public Description description;

    public ServiceEndpointData() {
    }

    /**
     * Stores the given references as they are, so later changes to the passed Device or
     * Description show through this object.
     */
    public ServiceEndpointData(Device device, Description description) {
        this();
        this.device = device;
        this.description = description;
    }

    /**
     * Unlike the two-argument constructor, builds new Device and Description objects through their
     * copy constructors, so the copy does not hold the same part objects as other; unset parts
     * stay null.
     */
    public ServiceEndpointData(ServiceEndpointData other) {
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        if (other.isSetDescription()) {
            this.description = new Description(other.description);
        }
    }

    public ServiceEndpointData deepCopy() {
        return new ServiceEndpointData(this);
    }

    public void clear() {
        this.device = null;
        this.description = null;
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

    public Description getDescription() {
        return this.description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public boolean isSetDescription() {
        return this.description != null;
    }

    /**
     * Any object that is not a ServiceEndpointData, null included, gives false.
     */
    public boolean equals(Object that) {
        return that instanceof ServiceEndpointData && equals((ServiceEndpointData) that);
    }

    /**
     * Each part must be set on both sides or on neither, and a set part must also match by its own
     * equals.
     */
    public boolean equals(ServiceEndpointData that) {
        if (that == null) {
            return false;
        }
        if (isSetDevice() != that.isSetDevice() || (isSetDevice() && !this.device.equals(that.device))) {
            return false;
        }
        if (isSetDescription() != that.isSetDescription() || (isSetDescription() && !this.description.equals(that.description))) {
            return false;
        }
        return true;
    }

    /**
     * Feeds each part's set flag and, when set, the part itself, so the part's own hash takes
     * part; device comes before description, matching the order in equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetDevice());
        if (isSetDevice()) {
            builder.append(this.device);
        }
        builder.append(isSetDescription());
        if (isSetDescription()) {
            builder.append(this.description);
        }
        return builder.toHashCode();
    }

    /**
     * Compares device first, then description. Within each, an unset part sorts before a set one,
     * and two set parts are ordered by their own compareTo. An object of another class is ordered
     * by class name instead.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        ServiceEndpointData typedOther = (ServiceEndpointData) other;
        int lastComparison;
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
        lastComparison = TBaseHelper.compareTo(isSetDescription(), typedOther.isSetDescription());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescription()) {
            lastComparison = this.description.compareTo(typedOther.description);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads until STOP. A struct-typed field 1 or 2 becomes a fresh Device or Description read
     * from the stream, and anything else is skipped. Parts missing from the stream keep their
     * previous values.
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
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    Device __struct0_device = new Device();
                    __struct0_device.read(iprot);
                    this.device = __struct0_device;
                    break;
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    Description __struct0_description = new Description();
                    __struct0_description.read(iprot);
                    this.description = __struct0_description;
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
     * Null parts are left out, so a reader sees them as unset.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("ServiceEndpointData"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.description != null) {
            oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
            this.description.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Relies on each part's toString; an unset part prints as null.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ServiceEndpointData(");
        sb.append("device:").append(this.device);
        sb.append(", description:").append(this.description);
        sb.append(")");
        return sb.toString();
    }
}
