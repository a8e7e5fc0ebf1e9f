/*
 * Holds six optional text fields about a device plus an optional capabilities Dictionary, and
 * converts them to and from a Thrift protocol stream. Every field counts as set exactly when it is
 * non-null. read assigns fields by wire ids 1 to 7, and write emits the non-null ones in the same
 * id order. The copy constructor shares the immutable strings and rebuilds capabilities through
 * the Dictionary copy constructor. equals, hashCode and compareTo all walk the seven fields in
 * that order, checking presence before value.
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
 * Thrift struct with the hardware and software details a device reports about itself.
 */
public class ExtendedInfo implements TBase, Comparable, Serializable {
    /**
     * Ids 1 to 7 and their types must stay in step with the case labels in read. A field written
     * under one id and read under another lands in the wrong member or is skipped.
     */
    private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", TType.STRING, (short) 1);
    private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", TType.STRING, (short) 2);
    private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", TType.STRING, (short) 3);
    private static final TField MODEL_FIELD_DESC = new TField("model", TType.STRING, (short) 4);
    private static final TField OSMAJOR_FIELD_DESC = new TField("OSMajor", TType.STRING, (short) 5);
    private static final TField OSMINOR_FIELD_DESC = new TField("OSMinor", TType.STRING, (short) 6);
    /**
     * This is the only nested struct. Its type is STRUCT, so read hands it to Dictionary.read.
     */
    private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", TType.STRUCT, (short) 7);
    /**
     * All seven members are public, and null means unset. There are no separate flags, so
     * assigning null directly unsets a field.
     */
    public String deviceClassMajor;
    public String deviceClassMinor;
    public String manufacturer;
    public String model;
    public String OSMajor;
    public String OSMinor;
    public Dictionary capabilities;

    public ExtendedInfo() {
    }

    /**
     * other must be non-null. The six strings are shared, which is enough because String is
     * immutable. capabilities gets a new Dictionary holding a new map built from other's, so its
     * entries can change without touching other's.
     */
    public ExtendedInfo(ExtendedInfo other) {
        if (other.isSetDeviceClassMajor()) {
            this.deviceClassMajor = other.deviceClassMajor;
        }
        if (other.isSetDeviceClassMinor()) {
            this.deviceClassMinor = other.deviceClassMinor;
        }
        if (other.isSetManufacturer()) {
            this.manufacturer = other.manufacturer;
        }
        if (other.isSetModel()) {
            this.model = other.model;
        }
        if (other.isSetOSMajor()) {
            this.OSMajor = other.OSMajor;
        }
        if (other.isSetOSMinor()) {
            this.OSMinor = other.OSMinor;
        }
        if (other.isSetCapabilities()) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    public ExtendedInfo deepCopy() {
        return new ExtendedInfo(this);
    }

    /**
     * Unsets all seven fields. After this, write emits only the stop marker inside the struct.
     */
    public void clear() {
        this.deviceClassMajor = null;
        this.deviceClassMinor = null;
        this.manufacturer = null;
        this.model = null;
        this.OSMajor = null;
        this.OSMinor = null;
        this.capabilities = null;
    }

    public String getDeviceClassMajor() {
        return this.deviceClassMajor;
    }

    /**
     * Setters store the value as given. Passing null unsets the field, and write then omits it.
     */
    public void setDeviceClassMajor(String deviceClassMajor) {
        this.deviceClassMajor = deviceClassMajor;
    }

    /**
     * Presence is only a null check, so any non-null string, even one with no characters, counts
     * as set and is written.
     */
    public boolean isSetDeviceClassMajor() {
        return this.deviceClassMajor != null;
    }

    public String getDeviceClassMinor() {
        return this.deviceClassMinor;
    }

    public void setDeviceClassMinor(String deviceClassMinor) {
        this.deviceClassMinor = deviceClassMinor;
    }

    public boolean isSetDeviceClassMinor() {
        return this.deviceClassMinor != null;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isSetManufacturer() {
        return this.manufacturer != null;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isSetModel() {
        return this.model != null;
    }

    public String getOSMajor() {
        return this.OSMajor;
    }

    public void setOSMajor(String OSMajor) {
        this.OSMajor = OSMajor;
    }

    public boolean isSetOSMajor() {
        return this.OSMajor != null;
    }

    public String getOSMinor() {
        return this.OSMinor;
    }

    public void setOSMinor(String OSMinor) {
        this.OSMinor = OSMinor;
    }

    public boolean isSetOSMinor() {
        return this.OSMinor != null;
    }

    /**
     * Returns the live Dictionary, so changes to its entries show in this struct.
     */
    public Dictionary getCapabilities() {
        return this.capabilities;
    }

    /**
     * Stores the reference without copying; null unsets capabilities.
     */
    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isSetCapabilities() {
        return this.capabilities != null;
    }

    public boolean equals(Object that) {
        return that instanceof ExtendedInfo && equals((ExtendedInfo) that);
    }

    /**
     * Checks the seven fields in id order and stops at the first mismatch. A field set on one side
     * only is a mismatch, both unset is a match, and both set defers to String.equals or
     * Dictionary.equals. For example, two structs that differ only in model being null on one side
     * and a string on the other are unequal.
     */
    public boolean equals(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        // The isSet check runs before equals, so equals is never called on a null
        // deviceClassMajor.
        if (isSetDeviceClassMajor() != that.isSetDeviceClassMajor() || (isSetDeviceClassMajor() && !this.deviceClassMajor.equals(that.deviceClassMajor))) {
            return false;
        }
        if (isSetDeviceClassMinor() != that.isSetDeviceClassMinor() || (isSetDeviceClassMinor() && !this.deviceClassMinor.equals(that.deviceClassMinor))) {
            return false;
        }
        if (isSetManufacturer() != that.isSetManufacturer() || (isSetManufacturer() && !this.manufacturer.equals(that.manufacturer))) {
            return false;
        }
        if (isSetModel() != that.isSetModel() || (isSetModel() && !this.model.equals(that.model))) {
            return false;
        }
        if (isSetOSMajor() != that.isSetOSMajor() || (isSetOSMajor() && !this.OSMajor.equals(that.OSMajor))) {
            return false;
        }
        if (isSetOSMinor() != that.isSetOSMinor() || (isSetOSMinor() && !this.OSMinor.equals(that.OSMinor))) {
            return false;
        }
        // Dictionary.equals in turn treats two unset maps as equal and compares set maps with
        // Map.equals.
        if (isSetCapabilities() != that.isSetCapabilities() || (isSetCapabilities() && !this.capabilities.equals(that.capabilities))) {
            return false;
        }
        return true;
    }

    /**
     * Each field adds its presence flag and then, only if set, its value, in the same order as
     * equals, so equal structs hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetDeviceClassMajor());
        if (isSetDeviceClassMajor()) {
            builder.append(this.deviceClassMajor);
        }
        builder.append(isSetDeviceClassMinor());
        if (isSetDeviceClassMinor()) {
            builder.append(this.deviceClassMinor);
        }
        builder.append(isSetManufacturer());
        if (isSetManufacturer()) {
            builder.append(this.manufacturer);
        }
        builder.append(isSetModel());
        if (isSetModel()) {
            builder.append(this.model);
        }
        builder.append(isSetOSMajor());
        if (isSetOSMajor()) {
            builder.append(this.OSMajor);
        }
        builder.append(isSetOSMinor());
        if (isSetOSMinor()) {
            builder.append(this.OSMinor);
        }
        builder.append(isSetCapabilities());
        if (isSetCapabilities()) {
            builder.append(this.capabilities);
        }
        return builder.toHashCode();
    }

    /**
     * A different class orders by class name. Otherwise fields are compared in id order, presence
     * flag first and then value, and the first nonzero result wins. Strings compare through
     * TBaseHelper and capabilities through Dictionary.compareTo. other must not be null, as its
     * class is read at once.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        ExtendedInfo typedOther = (ExtendedInfo) other;
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(isSetDeviceClassMajor(), typedOther.isSetDeviceClassMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceClassMajor()) {
            // Reached only when both sides are set, because the flag comparison above has already
            // returned in every other case.
            lastComparison = TBaseHelper.compareTo(this.deviceClassMajor, typedOther.deviceClassMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDeviceClassMinor(), typedOther.isSetDeviceClassMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeviceClassMinor()) {
            lastComparison = TBaseHelper.compareTo(this.deviceClassMinor, typedOther.deviceClassMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetManufacturer(), typedOther.isSetManufacturer());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetManufacturer()) {
            lastComparison = TBaseHelper.compareTo(this.manufacturer, typedOther.manufacturer);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetModel(), typedOther.isSetModel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetModel()) {
            lastComparison = TBaseHelper.compareTo(this.model, typedOther.model);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetOSMajor(), typedOther.isSetOSMajor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOSMajor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMajor, typedOther.OSMajor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetOSMinor(), typedOther.isSetOSMinor());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOSMinor()) {
            lastComparison = TBaseHelper.compareTo(this.OSMinor, typedOther.OSMinor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetCapabilities(), typedOther.isSetCapabilities());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCapabilities()) {
            // Ordering of capabilities defers to Dictionary.compareTo, which also checks presence
            // before contents.
            lastComparison = this.capabilities.compareTo(typedOther.capabilities);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Loops until the STOP marker, dispatching on field id. Each known id accepts only its
     * declared type, and a mismatch is skipped like an unknown id, so the following fields still
     * line up. Nothing is cleared first, so fields not in the input keep their current values, and
     * reading into a used object can mix old and new data.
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
                    // The same type guard repeats for ids 2 to 6, where only STRING is accepted.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Each string case assigns readString's result directly, so if an id repeats
                    // within one struct, the last value read is kept.
                    this.deviceClassMajor = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.deviceClassMinor = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.manufacturer = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.model = iprot.readString();
                    break;
                case (short) 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.OSMajor = iprot.readString();
                    break;
                case (short) 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.OSMinor = iprot.readString();
                    break;
                case (short) 7:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh Dictionary is read and then assigned, replacing any earlier
                    // capabilities object rather than merging into it.
                    Dictionary __struct0_capabilities = new Dictionary();
                    __struct0_capabilities.read(iprot);
                    this.capabilities = __struct0_capabilities;
                    break;
                // Any id other than 1 to 7 is skipped, so a sender that includes extra fields can
                // still be read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in id order 1 to 7, and null ones are left out entirely. The stop marker ends
     * the struct so that read's loop knows to finish.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("ExtendedInfo"));
        if (this.deviceClassMajor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMajor);
            oprot.writeFieldEnd();
        }
        if (this.deviceClassMinor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMinor);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.model != null) {
            oprot.writeFieldBegin(MODEL_FIELD_DESC);
            oprot.writeString(this.model);
            oprot.writeFieldEnd();
        }
        if (this.OSMajor != null) {
            oprot.writeFieldBegin(OSMAJOR_FIELD_DESC);
            oprot.writeString(this.OSMajor);
            oprot.writeFieldEnd();
        }
        if (this.OSMinor != null) {
            oprot.writeFieldBegin(OSMINOR_FIELD_DESC);
            oprot.writeString(this.OSMinor);
            oprot.writeFieldEnd();
        }
        // The nested struct writes its own begin marker, its fields and its stop marker inside
        // this field.
        if (this.capabilities != null) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Unset fields print as null, and the capabilities part uses Dictionary.toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ExtendedInfo(");
        sb.append("deviceClassMajor:").append(this.deviceClassMajor);
        sb.append(", deviceClassMinor:").append(this.deviceClassMinor);
        sb.append(", manufacturer:").append(this.manufacturer);
        sb.append(", model:").append(this.model);
        sb.append(", OSMajor:").append(this.OSMajor);
        sb.append(", OSMinor:").append(this.OSMinor);
        sb.append(", capabilities:").append(this.capabilities);
        sb.append(")");
        return sb.toString();
    }
}
