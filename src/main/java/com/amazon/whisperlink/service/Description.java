/*
 * Holds a service description as a Thrift struct and converts it to and from a Thrift protocol
 * stream. String fields count as set when non-null; the five numeric fields keep their set state
 * in a boolean vector that their setters, clear and read update. equals and hashCode look at
 * numeric values only, while compareTo orders by each field's set flag and then its value, in
 * field-id order. write emits every numeric field but omits null strings, so after a write and
 * read every numeric field is marked set.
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
 * Thrift struct describing a service: its id, name, access level, flags and security bit fields
 * (OR-ed enum values), versions and application data.
 */
public class Description implements TBase, Comparable, Serializable {
    /**
     * Each descriptor gives the name, wire type and id that write emits; read matches incoming
     * fields by id and type, not by name.
     */
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 2);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
    private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I32, (short) 4);
    private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 5);
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 6);
    private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", TType.I16, (short) 7);
    private static final TField APP_DATA_FIELD_DESC = new TField("appData", TType.STRING, (short) 8);
    /**
     * Index 0 is access level, 1 flags, 2 security, 3 version, 4 minimum supported version; string
     * fields need no slot because null means unset.
     */
    private boolean[] __isset_vector = new boolean[5];
    public String sid;
    public String friendlyName;
    public int accessLevel;
    public int flags;
    public int security;
    public short version;
    public short minSupportedVersion;
    public String appData;

    public Description() {
    }

    public Description(Description other) {
        // Set flags are copied first, so the copy reports the same set state as the original;
        // string fields are copied only when non-null, which leaves unset ones null.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSid()) {
            this.sid = other.sid;
        }
        if (other.isSetFriendlyName()) {
            this.friendlyName = other.friendlyName;
        }
        this.accessLevel = other.accessLevel;
        this.flags = other.flags;
        this.security = other.security;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        if (other.isSetAppData()) {
            this.appData = other.appData;
        }
    }

    public Description deepCopy() {
        // All fields are primitives or immutable strings, so the copy shares no mutable state
        // except through its own flag array.
        return new Description(this);
    }

    /**
     * Values and flags are reset together; a cleared object still writes its numeric fields, as 0.
     */
    public void clear() {
        this.sid = null;
        this.friendlyName = null;
        setAccessLevelIsSet(false);
        this.accessLevel = 0;
        setFlagsIsSet(false);
        this.flags = 0;
        setSecurityIsSet(false);
        this.security = 0;
        setVersionIsSet(false);
        this.version = 0;
        setMinSupportedVersionIsSet(false);
        this.minSupportedVersion = 0;
        this.appData = null;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isSetSid() {
        // Set means non-null, so setSid(null) unsets the field.
        return this.sid != null;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        // Setting through the setter marks the field set; assigning the public field directly
        // leaves isSetAccessLevel unchanged.
        setAccessLevelIsSet(true);
    }

    public boolean isSetAccessLevel() {
        return this.__isset_vector[0];
    }

    public void setAccessLevelIsSet(boolean value) {
        // Changes only the flag; the stored value stays as it was.
        this.__isset_vector[0] = value;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        setFlagsIsSet(true);
    }

    public boolean isSetFlags() {
        return this.__isset_vector[1];
    }

    public void setFlagsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setSecurity(int security) {
        this.security = security;
        setSecurityIsSet(true);
    }

    public boolean isSetSecurity() {
        return this.__isset_vector[2];
    }

    public void setSecurityIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public short getVersion() {
        return this.version;
    }

    public void setVersion(short version) {
        this.version = version;
        setVersionIsSet(true);
    }

    public boolean isSetVersion() {
        return this.__isset_vector[3];
    }

    public void setVersionIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        setMinSupportedVersionIsSet(true);
    }

    public boolean isSetMinSupportedVersion() {
        return this.__isset_vector[4];
    }

    public void setMinSupportedVersionIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public String getAppData() {
        return this.appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public boolean isSetAppData() {
        return this.appData != null;
    }

    public boolean equals(Object that) {
        // A null or a non-Description argument gives false.
        return that instanceof Description && equals((Description) that);
    }

    public boolean equals(Description that) {
        if (that == null) {
            return false;
        }
        // String fields differ when only one is set or when both are set with different text; two
        // nulls count as equal.
        if (isSetSid() != that.isSetSid() || (isSetSid() && !this.sid.equals(that.sid))) {
            return false;
        }
        if (isSetFriendlyName() != that.isSetFriendlyName() || (isSetFriendlyName() && !this.friendlyName.equals(that.friendlyName))) {
            return false;
        }
        // Numeric fields compare by value alone, ignoring set flags, so an unset access level
        // equals one set to 0.
        if (this.accessLevel != that.accessLevel) {
            return false;
        }
        if (this.flags != that.flags) {
            return false;
        }
        if (this.security != that.security) {
            return false;
        }
        if (this.version != that.version) {
            return false;
        }
        if (this.minSupportedVersion != that.minSupportedVersion) {
            return false;
        }
        if (isSetAppData() != that.isSetAppData() || (isSetAppData() && !this.appData.equals(that.appData))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Follows equals: strings add their set flag and, when set, their text; numeric fields add
        // a constant true and their value, so an unset field and one set to 0 hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetSid());
        if (isSetSid()) {
            builder.append(this.sid);
        }
        builder.append(isSetFriendlyName());
        if (isSetFriendlyName()) {
            builder.append(this.friendlyName);
        }
        builder.append(true);
        builder.append(this.accessLevel);
        builder.append(true);
        builder.append(this.flags);
        builder.append(true);
        builder.append(this.security);
        builder.append(true);
        builder.append(this.version);
        builder.append(true);
        builder.append(this.minSupportedVersion);
        builder.append(isSetAppData());
        if (isSetAppData()) {
            builder.append(this.appData);
        }
        return builder.toHashCode();
    }

    public int compareTo(Object other) {
        // Objects of different classes are ordered by class name before any field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Description typedOther = (Description) other;
        int lastComparison;
        // For each field, an unset one sorts before a set one: sid null against "a" gives a
        // negative result and ends the comparison.
        lastComparison = TBaseHelper.compareTo(isSetSid(), typedOther.isSetSid());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSid()) {
            // Values are compared only when both are set; sid "a" against "b" is negative, and
            // later fields are not examined.
            lastComparison = TBaseHelper.compareTo(this.sid, typedOther.sid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetFriendlyName(), typedOther.isSetFriendlyName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFriendlyName()) {
            lastComparison = TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, the numeric set flags take part here, so an unset access level and one
        // set to 0 compare as different.
        lastComparison = TBaseHelper.compareTo(isSetAccessLevel(), typedOther.isSetAccessLevel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccessLevel()) {
            lastComparison = TBaseHelper.compareTo(this.accessLevel, typedOther.accessLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetFlags(), typedOther.isSetFlags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFlags()) {
            lastComparison = TBaseHelper.compareTo(this.flags, typedOther.flags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetSecurity(), typedOther.isSetSecurity());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSecurity()) {
            lastComparison = TBaseHelper.compareTo(this.security, typedOther.security);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetVersion(), typedOther.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, typedOther.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetMinSupportedVersion(), typedOther.isSetMinSupportedVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMinSupportedVersion()) {
            lastComparison = TBaseHelper.compareTo(this.minSupportedVersion, typedOther.minSupportedVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetAppData(), typedOther.isSetAppData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAppData()) {
            lastComparison = TBaseHelper.compareTo(this.appData, typedOther.appData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Zero only when every set flag matches and every set value is equal.
        return 0;
    }

    /**
     * Fields are not cleared first, so any field absent from the stream keeps its previous value
     * and flag.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP marker ends the struct; write emits it last.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    // A known id arriving with the wrong wire type is skipped, leaving that field
                    // and its flag unchanged.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sid = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.friendlyName = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Reading a numeric field marks it set; string fields become set just by being
                    // non-null.
                    this.accessLevel = iprot.readI32();
                    setAccessLevelIsSet(true);
                    break;
                case (short) 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.flags = iprot.readI32();
                    setFlagsIsSet(true);
                    break;
                case (short) 5:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.security = iprot.readI32();
                    setSecurityIsSet(true);
                    break;
                case (short) 6:
                    if (field.type != TType.I16) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.version = iprot.readI16();
                    setVersionIsSet(true);
                    break;
                case (short) 7:
                    if (field.type != TType.I16) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.minSupportedVersion = iprot.readI16();
                    setMinSupportedVersionIsSet(true);
                    break;
                case (short) 8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.appData = iprot.readString();
                    break;
                default:
                    // Unknown ids are skipped, so a struct carrying extra fields still reads.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, read or skipped, is closed before the next one is read.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Description"));
        // Null strings are left out of the stream, and a reader then keeps whatever it held for
        // them.
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        // Numeric fields are written whether or not they are set, e.g. 0 after clear, and the
        // reader then marks them set.
        oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(FLAGS_FIELD_DESC);
        oprot.writeI32(this.flags);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURITY_FIELD_DESC);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
        oprot.writeI16(this.minSupportedVersion);
        oprot.writeFieldEnd();
        if (this.appData != null) {
            oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
            oprot.writeString(this.appData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        // Every field is printed, null strings as "null" and unset numeric fields with their
        // current value.
        StringBuffer sb = new StringBuffer("Description(");
        sb.append("sid:").append(this.sid);
        sb.append(", friendlyName:").append(this.friendlyName);
        sb.append(", accessLevel:").append(this.accessLevel);
        sb.append(", flags:").append(this.flags);
        sb.append(", security:").append(this.security);
        sb.append(", version:").append(this.version);
        sb.append(", minSupportedVersion:").append(this.minSupportedVersion);
        sb.append(", appData:").append(this.appData);
        sb.append(")");
        return sb.toString();
    }
}
