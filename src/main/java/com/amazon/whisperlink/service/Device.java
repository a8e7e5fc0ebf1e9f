/*
 * Holds a device record made of strings, two ints, a map from string keys to Route values and an
 * ExtendedInfo, and converts it to and from a Thrift protocol stream. String, map and struct
 * fields count as set when they are non-null. deviceType and extProtocolVersion each keep a bit in
 * __isset_vector. read assigns whatever field ids arrive and skips unknown or mistyped ones, while
 * write emits ids 1 to 9 in order, leaving out null references but always writing both ints.
 * DescriptionFilter and DeviceCallback embed this type: they copy it through the copy constructor
 * and nest its read and write inside their own.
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
 * Thrift struct for a device: its UUID and name, and one Route per channel id it is reached on.
 */
public class Device implements TBase, Comparable, Serializable {
    /**
     * write uses these descriptors for ids 1 to 9. read's switch cases repeat the same ids and
     * types by hand and must change along with them, or a written record reads back with fields
     * skipped.
     */
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 1);
    private static final TField UUID_FIELD_DESC = new TField("uuid", TType.STRING, (short) 2);
    private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", TType.I32, (short) 3);
    private static final TField ROUTES_FIELD_DESC = new TField("routes", TType.MAP, (short) 4);
    private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", TType.STRING, (short) 5);
    private static final TField FAMILY_HINT_FIELD_DESC = new TField("familyHint", TType.STRING, (short) 6);
    private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", TType.STRING, (short) 7);
    private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", TType.STRUCT, (short) 8);
    private static final TField EXT_PROTOCOL_VERSION_FIELD_DESC = new TField("extProtocolVersion", TType.I32, (short) 9);
    /**
     * Index 0 is deviceType and index 1 is extProtocolVersion, the only primitive fields, which
     * cannot use null to mean unset.
     */
    private boolean[] __isset_vector = new boolean[2];
    public String friendlyName;
    public String uuid;
    public int deviceType;
    /**
     * Each entry travels as a string key followed by a nested Route struct, in both read and
     * write.
     */
    public Map<String,Route> routes;
    public String accountHint;
    public String familyHint;
    public String cdsId;
    public ExtendedInfo exInfo;
    public int extProtocolVersion;

    public Device() {
    }

    /**
     * Copies the set bits first, then each field that is set. The routes map is rebuilt as a new
     * HashMap, with each value passed through Route's copy constructor, so adding or removing
     * entries on the copy leaves the source map untouched. exInfo is likewise given a new
     * ExtendedInfo. Strings are shared, and the two ints are copied whether or not their bits are
     * set.
     */
    public Device(Device other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetFriendlyName()) {
            this.friendlyName = other.friendlyName;
        }
        if (other.isSetUuid()) {
            this.uuid = other.uuid;
        }
        this.deviceType = other.deviceType;
        if (other.isSetRoutes()) {
            Map<String,Route> __map0 = new HashMap<String,Route>();
            for (Map.Entry<String,Route> __entry0 : other.routes.entrySet()) {
                __map0.put(__entry0.getKey(), new Route(__entry0.getValue()));
            }
            this.routes = __map0;
        }
        if (other.isSetAccountHint()) {
            this.accountHint = other.accountHint;
        }
        if (other.isSetFamilyHint()) {
            this.familyHint = other.familyHint;
        }
        if (other.isSetCdsId()) {
            this.cdsId = other.cdsId;
        }
        if (other.isSetExInfo()) {
            this.exInfo = new ExtendedInfo(other.exInfo);
        }
        this.extProtocolVersion = other.extProtocolVersion;
    }

    public Device deepCopy() {
        return new Device(this);
    }

    /**
     * Resets both set bits along with the values, so isSetDeviceType and isSetExtProtocolVersion
     * report false afterwards.
     */
    public void clear() {
        this.friendlyName = null;
        this.uuid = null;
        setDeviceTypeIsSet(false);
        this.deviceType = 0;
        this.routes = null;
        this.accountHint = null;
        this.familyHint = null;
        this.cdsId = null;
        this.exInfo = null;
        setExtProtocolVersionIsSet(false);
        this.extProtocolVersion = 0;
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

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSetUuid() {
        return this.uuid != null;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    /**
     * Marks deviceType as set. Writing the public field directly leaves the bit unchanged.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        setDeviceTypeIsSet(true);
    }

    public boolean isSetDeviceType() {
        return this.__isset_vector[0];
    }

    public void setDeviceTypeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public Map<String,Route> getRoutes() {
        return this.routes;
    }

    /**
     * Stores the caller's map itself, so later changes made through either reference are seen by
     * both.
     */
    public void setRoutes(Map<String,Route> routes) {
        this.routes = routes;
    }

    /**
     * A null map counts as size 0, so callers need no null check.
     */
    public int getRoutesSize() {
        return this.routes == null ? 0 : this.routes.size();
    }

    /**
     * Creates a HashMap on first use. A key that is already present has its Route replaced.
     */
    public void putToRoutes(String key, Route val) {
        if (this.routes == null) {
            this.routes = new HashMap<String,Route>();
        }
        this.routes.put(key, val);
    }

    public boolean isSetRoutes() {
        return this.routes != null;
    }

    public String getAccountHint() {
        return this.accountHint;
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    public boolean isSetAccountHint() {
        return this.accountHint != null;
    }

    public String getFamilyHint() {
        return this.familyHint;
    }

    public void setFamilyHint(String familyHint) {
        this.familyHint = familyHint;
    }

    public boolean isSetFamilyHint() {
        return this.familyHint != null;
    }

    public String getCdsId() {
        return this.cdsId;
    }

    public void setCdsId(String cdsId) {
        this.cdsId = cdsId;
    }

    public boolean isSetCdsId() {
        return this.cdsId != null;
    }

    public ExtendedInfo getExInfo() {
        return this.exInfo;
    }

    public void setExInfo(ExtendedInfo exInfo) {
        this.exInfo = exInfo;
    }

    public boolean isSetExInfo() {
        return this.exInfo != null;
    }

    public int getExtProtocolVersion() {
        return this.extProtocolVersion;
    }

    /**
     * Works like setDeviceType, but for bit index 1.
     */
    public void setExtProtocolVersion(int extProtocolVersion) {
        this.extProtocolVersion = extProtocolVersion;
        setExtProtocolVersionIsSet(true);
    }

    public boolean isSetExtProtocolVersion() {
        return this.__isset_vector[1];
    }

    public void setExtProtocolVersionIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean equals(Object that) {
        return that instanceof Device && equals((Device) that);
    }

    /**
     * Reference fields must be null on both sides or equal on both sides, and routes is compared
     * with Map.equals. The two ints are compared by value only, and their set bits are ignored.
     */
    public boolean equals(Device that) {
        if (that == null) {
            return false;
        }
        if (isSetFriendlyName() != that.isSetFriendlyName() || (isSetFriendlyName() && !this.friendlyName.equals(that.friendlyName))) {
            return false;
        }
        if (isSetUuid() != that.isSetUuid() || (isSetUuid() && !this.uuid.equals(that.uuid))) {
            return false;
        }
        if (this.deviceType != that.deviceType) {
            return false;
        }
        if (isSetRoutes() != that.isSetRoutes() || (isSetRoutes() && !this.routes.equals(that.routes))) {
            return false;
        }
        if (isSetAccountHint() != that.isSetAccountHint() || (isSetAccountHint() && !this.accountHint.equals(that.accountHint))) {
            return false;
        }
        if (isSetFamilyHint() != that.isSetFamilyHint() || (isSetFamilyHint() && !this.familyHint.equals(that.familyHint))) {
            return false;
        }
        if (isSetCdsId() != that.isSetCdsId() || (isSetCdsId() && !this.cdsId.equals(that.cdsId))) {
            return false;
        }
        if (isSetExInfo() != that.isSetExInfo() || (isSetExInfo() && !this.exInfo.equals(that.exInfo))) {
            return false;
        }
        if (this.extProtocolVersion != that.extProtocolVersion) {
            return false;
        }
        return true;
    }

    /**
     * Follows equals: each reference field adds its set flag, then its value when set. Each int
     * adds a fixed true and then its value, so the hash ignores the int set bits just as equals
     * does.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetFriendlyName());
        if (isSetFriendlyName()) {
            builder.append(this.friendlyName);
        }
        builder.append(isSetUuid());
        if (isSetUuid()) {
            builder.append(this.uuid);
        }
        builder.append(true);
        builder.append(this.deviceType);
        builder.append(isSetRoutes());
        if (isSetRoutes()) {
            builder.append(this.routes);
        }
        builder.append(isSetAccountHint());
        if (isSetAccountHint()) {
            builder.append(this.accountHint);
        }
        builder.append(isSetFamilyHint());
        if (isSetFamilyHint()) {
            builder.append(this.familyHint);
        }
        builder.append(isSetCdsId());
        if (isSetCdsId()) {
            builder.append(this.cdsId);
        }
        builder.append(isSetExInfo());
        if (isSetExInfo()) {
            builder.append(this.exInfo);
        }
        builder.append(true);
        builder.append(this.extProtocolVersion);
        return builder.toHashCode();
    }

    /**
     * Compares fields in id order and returns at the first difference. For each field an unset one
     * sorts before a set one, and values are compared only when both sides are set. For example,
     * two devices with equal names and uuids, where only one has its deviceType bit set, are
     * decided at the deviceType step with the unset one first. An argument of another class is
     * ordered by class name, and a null argument throws NullPointerException.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Device typedOther = (Device) other;
        int lastComparison;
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
        lastComparison = TBaseHelper.compareTo(isSetUuid(), typedOther.isSetUuid());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUuid()) {
            lastComparison = TBaseHelper.compareTo(this.uuid, typedOther.uuid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDeviceType(), typedOther.isSetDeviceType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceType()) {
            lastComparison = TBaseHelper.compareTo(this.deviceType, typedOther.deviceType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetRoutes(), typedOther.isSetRoutes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRoutes()) {
            // Ordering of the two maps is delegated to TBaseHelper.compareTo.
            lastComparison = TBaseHelper.compareTo(this.routes, typedOther.routes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetAccountHint(), typedOther.isSetAccountHint());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAccountHint()) {
            lastComparison = TBaseHelper.compareTo(this.accountHint, typedOther.accountHint);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetFamilyHint(), typedOther.isSetFamilyHint());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFamilyHint()) {
            lastComparison = TBaseHelper.compareTo(this.familyHint, typedOther.familyHint);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetCdsId(), typedOther.isSetCdsId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCdsId()) {
            lastComparison = TBaseHelper.compareTo(this.cdsId, typedOther.cdsId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetExInfo(), typedOther.isSetExInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExInfo()) {
            // Delegates to ExtendedInfo's own compareTo.
            lastComparison = this.exInfo.compareTo(typedOther.exInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetExtProtocolVersion(), typedOther.isSetExtProtocolVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExtProtocolVersion()) {
            lastComparison = TBaseHelper.compareTo(this.extProtocolVersion, typedOther.extProtocolVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Loops over fields in stream order until STOP. Unknown ids, and known ids with another wire
     * type, go to TProtocolUtil.skip, which consumes the value so the next field header is read
     * from the right place. Fields not present keep their earlier values, so an instance that is
     * reused needs clear first.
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
                    this.friendlyName = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uuid = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.deviceType = iprot.readI32();
                    setDeviceTypeIsSet(true);
                    break;
                case (short) 4:
                    if (field.type != TType.MAP) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The map header gives the entry count, and each entry is a string key
                    // followed by a Route struct. The HashMap is presized to twice the count: 3
                    // entries give an initial capacity of 6, and a negative count makes the
                    // constructor throw IllegalArgumentException. A key repeated in the stream
                    // keeps the later Route, since put replaces it. routes is assigned only after
                    // the whole map and readMapEnd succeed.
                    TMap __tmap0_routes = iprot.readMapBegin();
                    Map<String,Route> __map0_routes = new HashMap<String,Route>(2 * __tmap0_routes.size);
                    for (int __i0_routes = 0; __i0_routes < __tmap0_routes.size; ++__i0_routes) {
                        String __key0_routes = iprot.readString();
                        Route __struct1_routes = new Route();
                        __struct1_routes.read(iprot);
                        __map0_routes.put(__key0_routes, __struct1_routes);
                    }
                    iprot.readMapEnd();
                    this.routes = __map0_routes;
                    break;
                case (short) 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.accountHint = iprot.readString();
                    break;
                case (short) 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.familyHint = iprot.readString();
                    break;
                case (short) 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.cdsId = iprot.readString();
                    break;
                case (short) 8:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Reads into a fresh ExtendedInfo before assigning it, so an exception during
                    // that read leaves the previous exInfo in place.
                    ExtendedInfo __struct0_exInfo = new ExtendedInfo();
                    __struct0_exInfo.read(iprot);
                    this.exInfo = __struct0_exInfo;
                    break;
                case (short) 9:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.extProtocolVersion = iprot.readI32();
                    setExtProtocolVersionIsSet(true);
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
     * Writes fields in id order 1 to 9. The strings, routes and exInfo are omitted when null, but
     * deviceType and extProtocolVersion are written every time, even when unset, so a record
     * written and read back has both set bits true.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("Device"));
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        if (this.uuid != null) {
            oprot.writeFieldBegin(UUID_FIELD_DESC);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.deviceType);
        oprot.writeFieldEnd();
        if (this.routes != null) {
            oprot.writeFieldBegin(ROUTES_FIELD_DESC);
            // The header declares string keys, struct values and the current size. Each key is
            // written before its Route, which is the layout read expects.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));
            for (Map.Entry<String,Route> __entry0 : this.routes.entrySet()) {
                oprot.writeString(__entry0.getKey());
                __entry0.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.accountHint != null) {
            oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
            oprot.writeString(this.accountHint);
            oprot.writeFieldEnd();
        }
        if (this.familyHint != null) {
            oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
            oprot.writeString(this.familyHint);
            oprot.writeFieldEnd();
        }
        if (this.cdsId != null) {
            oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
            oprot.writeString(this.cdsId);
            oprot.writeFieldEnd();
        }
        if (this.exInfo != null) {
            oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
            this.exInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
        oprot.writeI32(this.extProtocolVersion);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints every field, with nulls shown as "null" and routes shown through the map's own
     * toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Device(");
        sb.append("friendlyName:").append(this.friendlyName);
        sb.append(", uuid:").append(this.uuid);
        sb.append(", deviceType:").append(this.deviceType);
        sb.append(", routes:").append(this.routes);
        sb.append(", accountHint:").append(this.accountHint);
        sb.append(", familyHint:").append(this.familyHint);
        sb.append(", cdsId:").append(this.cdsId);
        sb.append(", exInfo:").append(this.exInfo);
        sb.append(", extProtocolVersion:").append(this.extProtocolVersion);
        sb.append(")");
        return sb.toString();
    }
}
