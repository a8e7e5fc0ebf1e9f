/*
 * Holds one activity record as a Thrift struct of seven fields and converts it to and from a
 * Thrift protocol stream. A field counts as set exactly when it is non-null, and those isSet
 * checks drive copying, equality, hashing, ordering, writing and string output, so assigning null
 * is the same as unsetting. write emits only the set fields, each tagged with its descriptor's id,
 * and ends with a STOP marker. read dispatches on those ids and skips anything it does not
 * recognize or whose wire type does not match. Both read and write call validate, which has no
 * checks, so no field is ever required.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Implements raw Comparable, so compareTo receives Object and has to check the runtime class
 * itself before casting.
 */
public class WPActivity implements TBase, Comparable, Serializable {
    /**
     * The second argument is the Thrift wire type, and the
     * third is the field id. Peers match fields by id, so changing an id or type breaks
     * compatibility with already-encoded data, while renaming a field does not.
     */
    private static final org.apache.thrift.protocol.TField KEY_FIELD_DESC = new org.apache.thrift.protocol.TField("key", TType.STRUCT, (short) 1);
    private static final org.apache.thrift.protocol.TField TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("type", TType.I32, (short) 2);
    private static final org.apache.thrift.protocol.TField ACCESS_LEVEL_FIELD_DESC = new org.apache.thrift.protocol.TField("accessLevel", TType.I32, (short) 3);
    private static final org.apache.thrift.protocol.TField PROPERTIES_FIELD_DESC = new org.apache.thrift.protocol.TField("properties", TType.LIST, (short) 4);
    private static final org.apache.thrift.protocol.TField DEVICES_INVOLVED_FIELD_DESC = new org.apache.thrift.protocol.TField("devicesInvolved", TType.LIST, (short) 5);
    private static final org.apache.thrift.protocol.TField STORE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("storeId", TType.STRING, (short) 6);
    private static final org.apache.thrift.protocol.TField APPLICATION_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("applicationId", TType.STRING, (short) 7);
    /**
     * Every field is a reference type, so null alone marks a field as unset and there is no
     * separate bitmask; writing null straight into one of these public fields unsets it.
     */
    public ActivityAccessLevel accessLevel;
    public String applicationId;
    public List<Device> devicesInvolved;
    public BasicActivityKey key;
    public List<Property> properties;
    public String storeId;
    public ActivityType type;

    /**
     * Leaves all seven fields null, which is the state read is meant to fill and which validate
     * accepts.
     */
    public WPActivity() {
    }

    /**
     * Sets only the two fields that toString always prints; the other five stay unset.
     */
    public WPActivity(BasicActivityKey key, ActivityType type) {
        this();
        this.key = key;
        this.type = type;
    }

    /**
     * Copies field by field: it creates a new key object and new Property and Device objects for
     * each list element, and assigns strings and the type and accessLevel references directly. A
     * field unset in other stays unset here, and a null other throws NullPointerException at the
     * first isSet call.
     */
    public WPActivity(WPActivity other) {
        if (other.isSetKey()) {
            this.key = new BasicActivityKey(other.key);
        }
        if (other.isSetType()) {
            this.type = other.type;
        }
        if (other.isSetAccessLevel()) {
            this.accessLevel = other.accessLevel;
        }
        if (other.isSetProperties()) {
            // Builds a fresh list instead of sharing the reference, so adding to or removing from
            // one activity's properties never changes the other's.
            List<Property> __this__properties = new ArrayList<>();
            for (Property other_element : other.properties) {
                __this__properties.add(new Property(other_element));
            }
            this.properties = __this__properties;
        }
        if (other.isSetDevicesInvolved()) {
            List<Device> __this__devicesInvolved = new ArrayList<>();
            for (Device other_element : other.devicesInvolved) {
                __this__devicesInvolved.add(new Device(other_element));
            }
            this.devicesInvolved = __this__devicesInvolved;
        }
        if (other.isSetStoreId()) {
            this.storeId = other.storeId;
        }
        if (other.isSetApplicationId()) {
            this.applicationId = other.applicationId;
        }
    }

    /**
     * The returned object's key and lists are distinct objects from this instance's, so replacing
     * or editing them leaves this instance untouched.
     */
    public WPActivity deepCopy() {
        return new WPActivity(this);
    }

    /**
     * Returns the instance to the no-arg constructor's state, with every isSet check false.
     */
    public void clear() {
        this.key = null;
        this.type = null;
        this.accessLevel = null;
        this.properties = null;
        this.devicesInvolved = null;
        this.storeId = null;
        this.applicationId = null;
    }

    public BasicActivityKey getKey() {
        return this.key;
    }

    public void setKey(BasicActivityKey key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    /**
     * Set means non-null; the getters return null for an unset field rather than any default
     * value.
     */
    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true does nothing, because a field cannot be marked set without a value; only false
     * clears it. Each setXIsSet method below follows the same rule.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public ActivityType getType() {
        return this.type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public void unsetType() {
        this.type = null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    public ActivityAccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(ActivityAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void unsetAccessLevel() {
        this.accessLevel = null;
    }

    public boolean isSetAccessLevel() {
        return this.accessLevel != null;
    }

    public void setAccessLevelIsSet(boolean value) {
        if (!value) {
            this.accessLevel = null;
        }
    }

    /**
     * Returns 0 both for an unset list and for an empty one, so use isSetProperties to tell them
     * apart. write sends an empty list as a zero-length field but omits an unset one.
     */
    public int getPropertiesSize() {
        return this.properties == null ? 0 : this.properties.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is unset, so callers must check before
     * looping. The iterator runs over the live list, so removing through it changes this activity.
     */
    public Iterator<Property> getPropertiesIterator() {
        if (this.properties == null) {
            return null;
        }
        return this.properties.iterator();
    }

    /**
     * Creates the list on first use, so adding to an unset field makes it set. Example: on a fresh
     * instance, addToProperties(p) makes getPropertiesSize() return 1 and isSetProperties() return
     * true.
     */
    public void addToProperties(Property elem) {
        if (this.properties == null) {
            this.properties = new ArrayList<>();
        }
        this.properties.add(elem);
    }

    /**
     * Returns the stored list itself, not a copy; changes made through it show up in equals,
     * hashCode and write.
     */
    public List<Property> getProperties() {
        return this.properties;
    }

    /**
     * Keeps the caller's list by reference without copying it; passing null unsets the field.
     */
    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void unsetProperties() {
        this.properties = null;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public void setPropertiesIsSet(boolean value) {
        if (!value) {
            this.properties = null;
        }
    }

    /**
     * Same rule as getPropertiesSize: 0 for both an unset and an empty list.
     */
    public int getDevicesInvolvedSize() {
        return this.devicesInvolved == null ? 0 : this.devicesInvolved.size();
    }

    public Iterator<Device> getDevicesInvolvedIterator() {
        if (this.devicesInvolved == null) {
            return null;
        }
        return this.devicesInvolved.iterator();
    }

    /**
     * Like addToProperties, it creates the list lazily, so the first call turns an unset
     * devicesInvolved into a one-element list.
     */
    public void addToDevicesInvolved(Device elem) {
        if (this.devicesInvolved == null) {
            this.devicesInvolved = new ArrayList<>();
        }
        this.devicesInvolved.add(elem);
    }

    public List<Device> getDevicesInvolved() {
        return this.devicesInvolved;
    }

    public void setDevicesInvolved(List<Device> devicesInvolved) {
        this.devicesInvolved = devicesInvolved;
    }

    public void unsetDevicesInvolved() {
        this.devicesInvolved = null;
    }

    public boolean isSetDevicesInvolved() {
        return this.devicesInvolved != null;
    }

    public void setDevicesInvolvedIsSet(boolean value) {
        if (!value) {
            this.devicesInvolved = null;
        }
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void unsetStoreId() {
        this.storeId = null;
    }

    public boolean isSetStoreId() {
        return this.storeId != null;
    }

    public void setStoreIdIsSet(boolean value) {
        if (!value) {
            this.storeId = null;
        }
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void unsetApplicationId() {
        this.applicationId = null;
    }

    public boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    public void setApplicationIdIsSet(boolean value) {
        if (!value) {
            this.applicationId = null;
        }
    }

    /**
     * Delegates to the typed overload when the argument is a WPActivity or a subclass; null and
     * every other type give false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof WPActivity) {
            return equals((WPActivity) that);
        }
        return false;
    }

    /**
     * Compares the seven fields in declaration order and returns at the first difference. For each
     * field, both unset counts as a match and only one set counts as a mismatch, so an unset list
     * and an empty list are unequal. Lists are compared with List.equals, which checks size and
     * then each pair of elements in order.
     */
    public boolean equals(WPActivity that) {
        if (that == null) {
            return false;
        }
        boolean this_present_key = this.key != null;
        boolean that_present_key = that.key != null;
        if (this_present_key || that_present_key) {
            if (!this_present_key || !that_present_key) {
                return false;
            }
            if (!this.key.equals(that.key)) {
                return false;
            }
        }
        boolean this_present_type = this.type != null;
        boolean that_present_type = that.type != null;
        if (this_present_type || that_present_type) {
            if (!this_present_type || !that_present_type) {
                return false;
            }
            if (!this.type.equals(that.type)) {
                return false;
            }
        }
        boolean this_present_accessLevel = this.accessLevel != null;
        boolean that_present_accessLevel = that.accessLevel != null;
        if (this_present_accessLevel || that_present_accessLevel) {
            if (!this_present_accessLevel || !that_present_accessLevel) {
                return false;
            }
            if (!this.accessLevel.equals(that.accessLevel)) {
                return false;
            }
        }
        boolean this_present_properties = this.properties != null;
        boolean that_present_properties = that.properties != null;
        if (this_present_properties || that_present_properties) {
            if (!this_present_properties || !that_present_properties) {
                return false;
            }
            if (!this.properties.equals(that.properties)) {
                return false;
            }
        }
        boolean this_present_devicesInvolved = this.devicesInvolved != null;
        boolean that_present_devicesInvolved = that.devicesInvolved != null;
        if (this_present_devicesInvolved || that_present_devicesInvolved) {
            if (!this_present_devicesInvolved || !that_present_devicesInvolved) {
                return false;
            }
            if (!this.devicesInvolved.equals(that.devicesInvolved)) {
                return false;
            }
        }
        boolean this_present_storeId = this.storeId != null;
        boolean that_present_storeId = that.storeId != null;
        if (this_present_storeId || that_present_storeId) {
            if (!this_present_storeId || !that_present_storeId) {
                return false;
            }
            if (!this.storeId.equals(that.storeId)) {
                return false;
            }
        }
        boolean this_present_applicationId = this.applicationId != null;
        boolean that_present_applicationId = that.applicationId != null;
        if (this_present_applicationId || that_present_applicationId) {
            if (!this_present_applicationId || !that_present_applicationId) {
                return false;
            }
            if (!this.applicationId.equals(that.applicationId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a presence flag for every field before its value, so an unset field still affects
     * the hash. Objects that equals treats as equal therefore feed the builder the same sequence.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_key = isSetKey();
        builder.append(present_key);
        if (present_key) {
            builder.append(this.key);
        }
        boolean present_type = isSetType();
        builder.append(present_type);
        if (present_type) {
            // Hashes the numeric value returned by getValue, the same number write puts on the
            // wire.
            builder.append(this.type.getValue());
        }
        boolean present_accessLevel = isSetAccessLevel();
        builder.append(present_accessLevel);
        if (present_accessLevel) {
            builder.append(this.accessLevel.getValue());
        }
        boolean present_properties = isSetProperties();
        builder.append(present_properties);
        if (present_properties) {
            builder.append(this.properties);
        }
        boolean present_devicesInvolved = isSetDevicesInvolved();
        builder.append(present_devicesInvolved);
        if (present_devicesInvolved) {
            builder.append(this.devicesInvolved);
        }
        boolean present_storeId = isSetStoreId();
        builder.append(present_storeId);
        if (present_storeId) {
            builder.append(this.storeId);
        }
        boolean present_applicationId = isSetApplicationId();
        builder.append(present_applicationId);
        if (present_applicationId) {
            builder.append(this.applicationId);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by class name when the runtime classes differ, then field by field in id order. For
     * each field the set flags are compared first, so an instance missing a field sorts before one
     * that has it, and values are compared only when both are set. A null argument throws
     * NullPointerException at getClass.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        WPActivity typedOther = (WPActivity) other;
        int lastComparison = TBaseHelper.compareTo(isSetKey(), typedOther.isSetKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKey()) {
            // Uses BasicActivityKey's own compareTo directly; the other fields go through
            // TBaseHelper.
            int lastComparison2 = this.key.compareTo(typedOther.key);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        int lastComparison3 = TBaseHelper.compareTo(isSetType(), typedOther.isSetType());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetType()) {
            int lastComparison4 = TBaseHelper.compareTo(this.type, typedOther.type);
            if (lastComparison4 != 0) {
                return lastComparison4;
            }
        }
        int lastComparison5 = TBaseHelper.compareTo(isSetAccessLevel(), typedOther.isSetAccessLevel());
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        if (isSetAccessLevel()) {
            int lastComparison6 = TBaseHelper.compareTo(this.accessLevel, typedOther.accessLevel);
            if (lastComparison6 != 0) {
                return lastComparison6;
            }
        }
        int lastComparison7 = TBaseHelper.compareTo(isSetProperties(), typedOther.isSetProperties());
        if (lastComparison7 != 0) {
            return lastComparison7;
        }
        if (isSetProperties()) {
            // An unset list and an empty list have already been told apart at the set-flag step
            // before this comparison runs.
            int lastComparison8 = TBaseHelper.compareTo(this.properties, typedOther.properties);
            if (lastComparison8 != 0) {
                return lastComparison8;
            }
        }
        int lastComparison9 = TBaseHelper.compareTo(isSetDevicesInvolved(), typedOther.isSetDevicesInvolved());
        if (lastComparison9 != 0) {
            return lastComparison9;
        }
        if (isSetDevicesInvolved()) {
            int lastComparison10 = TBaseHelper.compareTo(this.devicesInvolved, typedOther.devicesInvolved);
            if (lastComparison10 != 0) {
                return lastComparison10;
            }
        }
        int lastComparison11 = TBaseHelper.compareTo(isSetStoreId(), typedOther.isSetStoreId());
        if (lastComparison11 != 0) {
            return lastComparison11;
        }
        if (isSetStoreId()) {
            int lastComparison12 = TBaseHelper.compareTo(this.storeId, typedOther.storeId);
            if (lastComparison12 != 0) {
                return lastComparison12;
            }
        }
        int lastComparison13 = TBaseHelper.compareTo(isSetApplicationId(), typedOther.isSetApplicationId());
        if (lastComparison13 != 0) {
            return lastComparison13;
        }
        if (isSetApplicationId()) {
            int lastComparison14 = TBaseHelper.compareTo(this.applicationId, typedOther.applicationId);
            if (lastComparison14 != 0) {
                return lastComparison14;
            }
        }
        return 0;
    }

    /**
     * Reads fields in whatever order the stream has them until the STOP marker. Fields
     * missing from the stream keep the value this instance already had, so reading into a reused
     * object can mix old and new data unless clear() is called first.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            // Each pass of the loop handles one field header, and a STOP header ends the struct.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                // validate runs only after the whole struct has been consumed, so if it threw, the
                // fields would already hold the values read.
                validate();
                return;
            }
            // Dispatch is by numeric id, matching the descriptors above. An id with an unexpected
            // wire type is skipped rather than rejected, and so is any id outside 1 to 7, so data
            // carrying fields this class does not define still reads.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // Creates a new key object for each occurrence, so if id 1 appears twice
                        // in the stream, only the last value is kept.
                        this.key = new BasicActivityKey();
                        this.key.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.I32) {
                        // The wire value is an i32 mapped through findByValue; the raw number
                        // itself is not stored.
                        this.type = ActivityType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == TType.I32) {
                        this.accessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 4:
                    if (field.type == TType.LIST) {
                        TList _list24 = iprot.readListBegin();
                        // The declared size presizes the list and bounds the loop, and any earlier
                        // list is replaced rather than appended to. Example: a header with size 3
                        // reads exactly three Property structs before readListEnd.
                        this.properties = new ArrayList<>(_list24.size);
                        for (int _i25 = 0; _i25 < _list24.size; _i25++) {
                            Property _elem26 = new Property();
                            _elem26.read(iprot);
                            this.properties.add(_elem26);
                        }
                        iprot.readListEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 5:
                    if (field.type == TType.LIST) {
                        TList _list27 = iprot.readListBegin();
                        this.devicesInvolved = new ArrayList<>(_list27.size);
                        for (int _i28 = 0; _i28 < _list27.size; _i28++) {
                            Device _elem29 = new Device();
                            _elem29.read(iprot);
                            this.devicesInvolved.add(_elem29);
                        }
                        iprot.readListEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 6:
                    if (field.type == TType.STRING) {
                        this.storeId = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 7:
                    if (field.type == TType.STRING) {
                        this.applicationId = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                // Unknown ids end up here. Skipping consumes the whole value, including nested
                // structs or lists, so the next readFieldBegin starts at a field boundary.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, whether handled or skipped, is closed with readFieldEnd before the next
            // header is read.
            iprot.readFieldEnd();
        }
    }

    /**
     * Validates first, then writes only the non-null fields in id order, each framed by its
     * descriptor, and ends with the STOP marker that read needs in order to finish. An unset field
     * is absent from the output, so a reader reusing an object keeps whatever value it already
     * held for that field.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        // The struct name goes to the protocol, but read matches fields only by the ids in the
        // descriptors, never by these names.
        oprot.writeStructBegin(new TStruct("WPActivity"));
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            this.key.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.type != null) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            // Writes the numeric value from getValue, which read maps back through findByValue.
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }
        if (this.accessLevel != null) {
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(this.accessLevel.getValue());
            oprot.writeFieldEnd();
        }
        if (this.properties != null) {
            oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
            // The declared count is taken from size() before iterating,
            // so the list must not change while it is being written.
            oprot.writeListBegin(new TList(TType.STRUCT, this.properties.size()));
            for (Property property : this.properties) {
                property.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.devicesInvolved != null) {
            oprot.writeFieldBegin(DEVICES_INVOLVED_FIELD_DESC);
            // Same rule as properties: the count comes from size() before any element is written.
            oprot.writeListBegin(new TList(TType.STRUCT, this.devicesInvolved.size()));
            for (Device device : this.devicesInvolved) {
                device.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.storeId != null) {
            oprot.writeFieldBegin(STORE_ID_FIELD_DESC);
            oprot.writeString(this.storeId);
            oprot.writeFieldEnd();
        }
        if (this.applicationId != null) {
            oprot.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
            oprot.writeString(this.applicationId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints key and type, writing null when they are unset; the other five fields appear
     * only when set, so a missing entry means unset, not empty. Example: new WPActivity() prints
     * WPActivity(key:null, type:null).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("WPActivity(");
        sb.append("key:");
        BasicActivityKey key = this.key;
        if (key == null) {
            sb.append("null");
        } else {
            sb.append(key);
        }
        sb.append(", ");
        sb.append("type:");
        ActivityType type = this.type;
        if (type == null) {
            sb.append("null");
        } else {
            sb.append(type);
        }
        if (this.accessLevel != null) {
            sb.append(", ");
            sb.append("accessLevel:");
            ActivityAccessLevel accessLevel = this.accessLevel;
            if (accessLevel == null) {
                sb.append("null");
            } else {
                sb.append(accessLevel);
            }
        }
        if (this.properties != null) {
            sb.append(", ");
            sb.append("properties:");
            List<Property> properties = this.properties;
            if (properties == null) {
                sb.append("null");
            } else {
                sb.append(properties);
            }
        }
        if (this.devicesInvolved != null) {
            sb.append(", ");
            sb.append("devicesInvolved:");
            List<Device> devicesInvolved = this.devicesInvolved;
            if (devicesInvolved == null) {
                sb.append("null");
            } else {
                sb.append(devicesInvolved);
            }
        }
        if (this.storeId != null) {
            sb.append(", ");
            sb.append("storeId:");
            String storeId = this.storeId;
            if (storeId == null) {
                sb.append("null");
            } else {
                sb.append(storeId);
            }
        }
        if (this.applicationId != null) {
            sb.append(", ");
            sb.append("applicationId:");
            String applicationId = this.applicationId;
            if (applicationId == null) {
                sb.append("null");
            } else {
                sb.append(applicationId);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks, so neither read nor write rejects an instance with unset fields, including
     * key and type.
     */
    public void validate() throws TException {
    }
}
