/*
 * Carries one route's optional address strings and two integer ports, and converts them to and
 * from a Thrift protocol stream. The four strings count as set when non-null. The two ports are
 * primitives, so whether they are set is kept in a two-slot boolean array; the port setters,
 * clear, read and the copy constructor keep that array in step with the values. equals, hashCode
 * and compareTo walk the fields in field-id order, and read and write match fields by the ids in
 * the TField descriptors, so changing an id or type there changes the wire format.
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
 * Thrift struct holding how a device is reached on one channel: its addresses, ports and URI.
 */
public class Route implements TBase, Comparable, Serializable {
    private static final TField IPV4_FIELD_DESC = new TField("ipv4", TType.STRING, (short) 1);
    private static final TField IPV6_FIELD_DESC = new TField("ipv6", TType.STRING, (short) 2);
    private static final TField HARDWARE_ADDR_FIELD_DESC = new TField("hardwareAddr", TType.STRING, (short) 3);
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 4);
    private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", TType.I32, (short) 5);
    private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", TType.I32, (short) 6);
    /**
     * Slot 0 records whether unsecurePort was set and slot 1 whether securePort was; the string
     * fields need no slot because null stands for unset.
     */
    private boolean[] __isset_vector = new boolean[2];
    public String ipv4;
    public String ipv6;
    public String hardwareAddr;
    public String uri;
    public int unsecurePort;
    public int securePort;

    public Route() {
    }

    /**
     * Copies the flag array first so the ports keep their set state; Java strings are immutable,
     * so sharing the references gives an independent copy. Fields unset in other stay null here.
     */
    public Route(Route other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetIpv4()) {
            this.ipv4 = other.ipv4;
        }
        if (other.isSetIpv6()) {
            this.ipv6 = other.ipv6;
        }
        if (other.isSetHardwareAddr()) {
            this.hardwareAddr = other.hardwareAddr;
        }
        if (other.isSetUri()) {
            this.uri = other.uri;
        }
        this.unsecurePort = other.unsecurePort;
        this.securePort = other.securePort;
    }

    public Route deepCopy() {
        return new Route(this);
    }

    /**
     * Resets every field to its unset state: both ports go back to 0 and both flags to false, so
     * isSetUnsecurePort and isSetSecurePort report false afterwards.
     */
    public void clear() {
        this.ipv4 = null;
        this.ipv6 = null;
        this.hardwareAddr = null;
        this.uri = null;
        setUnsecurePortIsSet(false);
        this.unsecurePort = 0;
        setSecurePortIsSet(false);
        this.securePort = 0;
    }

    public String getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public boolean isSetIpv4() {
        return this.ipv4 != null;
    }

    public String getIpv6() {
        return this.ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public boolean isSetIpv6() {
        return this.ipv6 != null;
    }

    public String getHardwareAddr() {
        return this.hardwareAddr;
    }

    public void setHardwareAddr(String hardwareAddr) {
        this.hardwareAddr = hardwareAddr;
    }

    public boolean isSetHardwareAddr() {
        return this.hardwareAddr != null;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public int getUnsecurePort() {
        return this.unsecurePort;
    }

    /**
     * Setting a port also raises its flag, so after setUnsecurePort(0) isSetUnsecurePort is true,
     * while a fresh instance holding the same 0 reports false.
     */
    public void setUnsecurePort(int unsecurePort) {
        this.unsecurePort = unsecurePort;
        setUnsecurePortIsSet(true);
    }

    public boolean isSetUnsecurePort() {
        return this.__isset_vector[0];
    }

    /**
     * Changes only the flag, not the value; clear and read call this to keep the flag in step with
     * the port.
     */
    public void setUnsecurePortIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getSecurePort() {
        return this.securePort;
    }

    public void setSecurePort(int securePort) {
        this.securePort = securePort;
        setSecurePortIsSet(true);
    }

    public boolean isSetSecurePort() {
        return this.__isset_vector[1];
    }

    public void setSecurePortIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Any object that is not a Route, null included, gives false.
     */
    public boolean equals(Object that) {
        return that instanceof Route && equals((Route) that);
    }

    /**
     * Each string must be set on both sides or on neither, and when set must match by
     * String.equals. The ports are compared by value alone, so their flags take no part: a fresh
     * Route and one after setUnsecurePort(0) are equal here.
     */
    public boolean equals(Route that) {
        if (that == null) {
            return false;
        }
        if (isSetIpv4() != that.isSetIpv4() || (isSetIpv4() && !this.ipv4.equals(that.ipv4))) {
            return false;
        }
        if (isSetIpv6() != that.isSetIpv6() || (isSetIpv6() && !this.ipv6.equals(that.ipv6))) {
            return false;
        }
        if (isSetHardwareAddr() != that.isSetHardwareAddr() || (isSetHardwareAddr() && !this.hardwareAddr.equals(that.hardwareAddr))) {
            return false;
        }
        if (isSetUri() != that.isSetUri() || (isSetUri() && !this.uri.equals(that.uri))) {
            return false;
        }
        if (this.unsecurePort != that.unsecurePort) {
            return false;
        }
        if (this.securePort != that.securePort) {
            return false;
        }
        return true;
    }

    /**
     * Feeds each string's set flag and, when set, its value into the builder in field order; for
     * the ports a constant true goes in place of the flag, matching equals, which ignores port
     * flags, so equal Routes hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetIpv4());
        if (isSetIpv4()) {
            builder.append(this.ipv4);
        }
        builder.append(isSetIpv6());
        if (isSetIpv6()) {
            builder.append(this.ipv6);
        }
        builder.append(isSetHardwareAddr());
        if (isSetHardwareAddr()) {
            builder.append(this.hardwareAddr);
        }
        builder.append(isSetUri());
        if (isSetUri()) {
            builder.append(this.uri);
        }
        builder.append(true);
        builder.append(this.unsecurePort);
        builder.append(true);
        builder.append(this.securePort);
        return builder.toHashCode();
    }

    /**
     * Orders field by field in id order. For each field the set flags are compared first, and an
     * unset field sorts before a set one because false orders before true; values are compared
     * only when both sides are set, and the first difference decides. The port flags count here
     * too, so with A after setUnsecurePort(0) and a fresh B, A.compareTo(B) is positive even
     * though A.equals(B) is true.
     */
    public int compareTo(Object other) {
        // An object of another class is ordered by comparing class names, so no cast to Route is
        // attempted for it.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Route typedOther = (Route) other;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSetIpv4(), typedOther.isSetIpv4());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIpv4()) {
            lastComparison = TBaseHelper.compareTo(this.ipv4, typedOther.ipv4);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetIpv6(), typedOther.isSetIpv6());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIpv6()) {
            lastComparison = TBaseHelper.compareTo(this.ipv6, typedOther.ipv6);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetHardwareAddr(), typedOther.isSetHardwareAddr());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetHardwareAddr()) {
            lastComparison = TBaseHelper.compareTo(this.hardwareAddr, typedOther.hardwareAddr);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetUri(), typedOther.isSetUri());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUri()) {
            lastComparison = TBaseHelper.compareTo(this.uri, typedOther.uri);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetUnsecurePort(), typedOther.isSetUnsecurePort());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUnsecurePort()) {
            lastComparison = TBaseHelper.compareTo(this.unsecurePort, typedOther.unsecurePort);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetSecurePort(), typedOther.isSetSecurePort());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSecurePort()) {
            lastComparison = TBaseHelper.compareTo(this.securePort, typedOther.securePort);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields until the STOP marker, matching them by id. A field with an unknown id or an
     * unexpected type is skipped, so extra or mistyped fields from a peer do not stop parsing.
     * Nothing is cleared first, so fields missing from the stream keep the values they had before
     * the call.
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
                    this.ipv4 = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.ipv6 = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.hardwareAddr = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uri = iprot.readString();
                    break;
                case (short) 5:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Reading a port raises its flag, so any port that arrives in the stream
                    // reports as set.
                    this.unsecurePort = iprot.readI32();
                    setUnsecurePortIsSet(true);
                    break;
                case (short) 6:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.securePort = iprot.readI32();
                    setSecurePortIsSet(true);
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
     * Writes only the non-null strings, but always writes both ports whatever their flags, then
     * the STOP marker that read looks for. A Route written and read back therefore reports both
     * ports as set, each 0 if it was never assigned.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Route"));
        if (this.ipv4 != null) {
            oprot.writeFieldBegin(IPV4_FIELD_DESC);
            oprot.writeString(this.ipv4);
            oprot.writeFieldEnd();
        }
        if (this.ipv6 != null) {
            oprot.writeFieldBegin(IPV6_FIELD_DESC);
            oprot.writeString(this.ipv6);
            oprot.writeFieldEnd();
        }
        if (this.hardwareAddr != null) {
            oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
            oprot.writeString(this.hardwareAddr);
            oprot.writeFieldEnd();
        }
        if (this.uri != null) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
        oprot.writeI32(this.unsecurePort);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
        oprot.writeI32(this.securePort);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Shows every field: unset strings print as null, and the raw port values print whatever their
     * flags.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Route(");
        sb.append("ipv4:").append(this.ipv4);
        sb.append(", ipv6:").append(this.ipv6);
        sb.append(", hardwareAddr:").append(this.hardwareAddr);
        sb.append(", uri:").append(this.uri);
        sb.append(", unsecurePort:").append(this.unsecurePort);
        sb.append(", securePort:").append(this.securePort);
        sb.append(")");
        return sb.toString();
    }
}
