/*
 * Holds a connection record made of a destination and a source Device, a source services hash
 * string and an int version, and converts it to and from a Thrift TProtocol stream. The three
 * object fields count as present when non-null, while the int version has its own set flag in a
 * one-slot boolean array. read fills fields by their numeric ids and write emits the non-null
 * fields followed by the version. equals, hashCode, compareTo and toString all visit the fields in
 * the same order: destination, source, hash, version.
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

public class ConnectionInfo implements TBase, Comparable, Serializable {
    /**
     * Names slot 0 of __isset_vector, the slot that the version flag methods read and write.
     */
    private static final int CONNECTION_INFO_VERSION_ISSET_ID = 0;
    /**
     * The ids 1 to 4 in these descriptors must match the case labels in read; the version has id 4
     * even though it is declared first, and write emits fields in id order.
     */
    private static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion", TType.I32, (short) 4);
    private static final TField DESTINATION_FIELD_DESC = new TField("destination", TType.STRUCT, (short) 1);
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRUCT, (short) 2);
    private static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash", TType.STRING, (short) 3);
    /**
     * Primitive fields cannot be null, so the version's presence is kept here; the object fields
     * use null for "absent" instead.
     */
    private boolean[] __isset_vector;
    public int connectionInfoVersion;
    public Device destination;
    public Device source;
    public String sourceServicesHash;

    /**
     * A fresh instance has every object field null and the version 0, with the version flagged as
     * unset.
     */
    public ConnectionInfo() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the version as set even when the value passed is 0, so isSetConnectionInfoVersion
     * returns true afterwards.
     */
    public ConnectionInfo(Device destination, Device source, String sourceServicesHash, int connectionInfoVersion) {
        this();
        this.destination = destination;
        this.source = source;
        this.sourceServicesHash = sourceServicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        setConnectionInfoVersionIsSet(true);
    }

    /**
     * Makes a copy whose Device fields are new objects built by Device's copy constructor, while
     * the hash string reference is shared. The version and its flag are copied exactly as they
     * are.
     */
    public ConnectionInfo(ConnectionInfo other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetDestination()) {
            this.destination = new Device(other.destination);
        }
        if (other.isSetSource()) {
            this.source = new Device(other.source);
        }
        if (other.isSetSourceServicesHash()) {
            this.sourceServicesHash = other.sourceServicesHash;
        }
        this.connectionInfoVersion = other.connectionInfoVersion;
    }

    public ConnectionInfo deepCopy() {
        return new ConnectionInfo(this);
    }

    /**
     * Returns the object to its freshly constructed state: every object field is null and the
     * version is 0 and unset.
     */
    public void clear() {
        this.destination = null;
        this.source = null;
        this.sourceServicesHash = null;
        setConnectionInfoVersionIsSet(false);
        this.connectionInfoVersion = 0;
    }

    public Device getDestination() {
        return this.destination;
    }

    public void setDestination(Device destination) {
        this.destination = destination;
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public boolean isSetDestination() {
        return this.destination != null;
    }

    /**
     * Passing true has no effect, because presence of an object field is just a non-null value;
     * only false changes anything, by nulling the field.
     */
    public void setDestinationIsSet(boolean value) {
        if (!value) {
            this.destination = null;
        }
    }

    public Device getSource() {
        return this.source;
    }

    public void setSource(Device source) {
        this.source = source;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public String getSourceServicesHash() {
        return this.sourceServicesHash;
    }

    public void setSourceServicesHash(String sourceServicesHash) {
        this.sourceServicesHash = sourceServicesHash;
    }

    public void unsetSourceServicesHash() {
        this.sourceServicesHash = null;
    }

    public boolean isSetSourceServicesHash() {
        return this.sourceServicesHash != null;
    }

    public void setSourceServicesHashIsSet(boolean value) {
        if (!value) {
            this.sourceServicesHash = null;
        }
    }

    public int getConnectionInfoVersion() {
        return this.connectionInfoVersion;
    }

    public void setConnectionInfoVersion(int connectionInfoVersion) {
        this.connectionInfoVersion = connectionInfoVersion;
        setConnectionInfoVersionIsSet(true);
    }

    /**
     * Clears only the flag and leaves the stored number in place, which write still sends, since
     * write does not check the flag.
     */
    public void unsetConnectionInfoVersion() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetConnectionInfoVersion() {
        return this.__isset_vector[0];
    }

    public void setConnectionInfoVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Any non-ConnectionInfo argument, including null, is unequal; otherwise the typed overload
     * decides.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ConnectionInfo) {
            return equals((ConnectionInfo) that);
        }
        return false;
    }

    /**
     * For each object field, two absent values count as equal, and a field present on one side
     * only makes the objects unequal. The version is compared by value alone without consulting
     * its set flag, so a fresh object and one given setConnectionInfoVersion(0) are equal.
     */
    public boolean equals(ConnectionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_destination = isSetDestination();
        boolean that_present_destination = that.isSetDestination();
        if (this_present_destination || that_present_destination) {
            if (!this_present_destination || !that_present_destination) {
                return false;
            }
            if (!this.destination.equals(that.destination)) {
                return false;
            }
        }
        boolean this_present_source = isSetSource();
        boolean that_present_source = that.isSetSource();
        if (this_present_source || that_present_source) {
            if (!this_present_source || !that_present_source) {
                return false;
            }
            if (!this.source.equals(that.source)) {
                return false;
            }
        }
        boolean this_present_sourceServicesHash = isSetSourceServicesHash();
        boolean that_present_sourceServicesHash = that.isSetSourceServicesHash();
        if (this_present_sourceServicesHash || that_present_sourceServicesHash) {
            if (!this_present_sourceServicesHash || !that_present_sourceServicesHash) {
                return false;
            }
            if (!this.sourceServicesHash.equals(that.sourceServicesHash)) {
                return false;
            }
        }
        if (this.connectionInfoVersion != that.connectionInfoVersion) {
            return false;
        }
        return true;
    }

    /**
     * Follows the equals rules so that equal objects hash alike: each object field adds a presence
     * marker and then its value if present. The version always adds a constant true before its
     * value, matching equals, which ignores the version flag. The single boolean local is reused
     * as the presence marker for all three object fields.
     */
    public int hashCode() {
        boolean present_destination;
        HashCodeBuilder builder = new HashCodeBuilder();
        if (this.destination != null) {
            present_destination = true;
        } else {
            present_destination = false;
        }
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.destination);
        }
        if (this.source != null) {
            present_destination = true;
        } else {
            present_destination = false;
        }
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.source);
        }
        if (this.sourceServicesHash != null) {
            present_destination = true;
        } else {
            present_destination = false;
        }
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.sourceServicesHash);
        }
        builder.append(true);
        builder.append(this.connectionInfoVersion);
        return builder.toHashCode();
    }

    /**
     * An argument of another class is ordered by comparing class names; a null argument throws
     * NullPointerException from getClass. For same-class objects, each field's presence is
     * compared first, then its value when both are present, and the first nonzero result is
     * returned.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison;
            ConnectionInfo typedOther = (ConnectionInfo) other;
            lastComparison = TBaseHelper.compareTo(isSetDestination(), typedOther.isSetDestination());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetDestination()) {
                lastComparison = this.destination.compareTo(typedOther.destination);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(isSetSource(), typedOther.isSetSource());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSource()) {
                lastComparison = this.source.compareTo(typedOther.source);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(isSetSourceServicesHash(), typedOther.isSetSourceServicesHash());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSourceServicesHash()) {
                lastComparison = TBaseHelper.compareTo(this.sourceServicesHash, typedOther.sourceServicesHash);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            // Here, unlike in equals, the version's set flag takes part before its value, so the
            // ordering can depend on the flag.
            lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[0]) {
                lastComparison = TBaseHelper.compareTo(this.connectionInfoVersion, typedOther.connectionInfoVersion);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Reads fields until the STOP marker, assigning each one by id. A field whose wire type does
     * not match is skipped and its current value kept, and unknown ids are skipped so that extra
     * fields do not break the read. Fields missing from the stream keep whatever value the object
     * already held, because nothing is cleared first.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A new Device is built before reading, so any Device object previously
                    // referenced is left untouched.
                    this.destination = new Device();
                    this.destination.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.source = new Device();
                    this.source.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sourceServicesHash = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.connectionInfoVersion = iprot.readI32();
                    // The version counts as set only when field 4 arrives with the I32 type.
                    setConnectionInfoVersionIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, including a skipped one, must be closed with readFieldEnd before the
            // next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Null object fields are left out of the output, but the version is always written whatever
     * its flag says. For example, after clear() the output holds only field 4 with value 0, and
     * reading that back marks the version as set.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ConnectionInfo"));
        if (this.destination != null) {
            oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
            this.destination.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            this.source.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.sourceServicesHash != null) {
            oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
            oprot.writeString(this.sourceServicesHash);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
        oprot.writeI32(this.connectionInfoVersion);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Absent object fields print as the text null, and the version prints its number whether or
     * not it is flagged as set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ConnectionInfo(");
        sb.append("destination:");
        if (this.destination == null) {
            sb.append("null");
        } else {
            sb.append(this.destination);
        }
        sb.append(", ");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("sourceServicesHash:");
        if (this.sourceServicesHash == null) {
            sb.append("null");
        } else {
            sb.append(this.sourceServicesHash);
        }
        sb.append(", ");
        sb.append("connectionInfoVersion:").append(this.connectionInfoVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so both read and write accept any combination of missing fields.
     */
    public void validate() throws TException {
    }
}
