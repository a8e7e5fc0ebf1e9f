/*
 * Ties a Device to a Description and an optional channel id string, and serialises the three as a
 * Thrift struct. All fields are references, so there is no set-bit array: a field counts as set
 * when it is non-null, and write leaves null fields out entirely. read rebuilds the nested Device
 * and Description by calling their own read methods, while the copy constructor duplicates them
 * through their copy constructors. equals, hashCode and compareTo each test null against non-null
 * first for each field, in id order: device, callbackService, then commChannelId.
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
 * Thrift struct naming a callback service hosted on a device, and the channel it is reached on.
 */
public class DeviceCallback implements TBase, Comparable, Serializable {
    /**
     * These descriptors cover ids 1 to 3. read's cases repeat the same ids and types by hand and
     * must change along with them.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", TType.STRUCT, (short) 2);
    private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", TType.STRING, (short) 3);
    public Device device;
    public Description callbackService;
    public String commChannelId;

    public DeviceCallback() {
    }

    /**
     * Keeps the given Device and Description references without copying them; commChannelId stays
     * null.
     */
    public DeviceCallback(Device device, Description callbackService) {
        this();
        this.device = device;
        this.callbackService = callbackService;
    }

    /**
     * Device and Description are each duplicated by their copy constructors, so the copy does not
     * share those objects with the source. The channel id string is shared.
     */
    public DeviceCallback(DeviceCallback other) {
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        if (other.isSetCallbackService()) {
            this.callbackService = new Description(other.callbackService);
        }
        if (other.isSetCommChannelId()) {
            this.commChannelId = other.commChannelId;
        }
    }

    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
    }

    /**
     * With no primitive fields, nulling the three references returns the struct to the state of a
     * freshly built instance.
     */
    public void clear() {
        this.device = null;
        this.callbackService = null;
        this.commChannelId = null;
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

    public Description getCallbackService() {
        return this.callbackService;
    }

    public void setCallbackService(Description callbackService) {
        this.callbackService = callbackService;
    }

    public boolean isSetCallbackService() {
        return this.callbackService != null;
    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public void setCommChannelId(String commChannelId) {
        this.commChannelId = commChannelId;
    }

    public boolean isSetCommChannelId() {
        return this.commChannelId != null;
    }

    public boolean equals(Object that) {
        return that instanceof DeviceCallback && equals((DeviceCallback) that);
    }

    /**
     * Each field must be null on both sides or equal on both sides. A callback whose commChannelId
     * is null therefore never equals one that has a channel id, even when device and
     * callbackService match.
     */
    public boolean equals(DeviceCallback that) {
        if (that == null) {
            return false;
        }
        if (isSetDevice() != that.isSetDevice() || (isSetDevice() && !this.device.equals(that.device))) {
            return false;
        }
        if (isSetCallbackService() != that.isSetCallbackService() || (isSetCallbackService() && !this.callbackService.equals(that.callbackService))) {
            return false;
        }
        if (isSetCommChannelId() != that.isSetCommChannelId() || (isSetCommChannelId() && !this.commChannelId.equals(that.commChannelId))) {
            return false;
        }
        return true;
    }

    /**
     * Adds each field's set flag, then its value when present, so callbacks that are equal by
     * equals hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetDevice());
        if (isSetDevice()) {
            builder.append(this.device);
        }
        builder.append(isSetCallbackService());
        if (isSetCallbackService()) {
            builder.append(this.callbackService);
        }
        builder.append(isSetCommChannelId());
        if (isSetCommChannelId()) {
            builder.append(this.commChannelId);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by device, then callbackService, then commChannelId. Within each field an unset value
     * sorts first, and set values are compared through the nested compareTo, or through
     * TBaseHelper for the string. An argument of another class is ordered by class name, and a
     * null argument throws NullPointerException.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        DeviceCallback typedOther = (DeviceCallback) other;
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
        lastComparison = TBaseHelper.compareTo(isSetCallbackService(), typedOther.isSetCallbackService());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCallbackService()) {
            lastComparison = this.callbackService.compareTo(typedOther.callbackService);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetCommChannelId(), typedOther.isSetCommChannelId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCommChannelId()) {
            lastComparison = TBaseHelper.compareTo(this.commChannelId, typedOther.commChannelId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields until STOP, skipping unknown ids and mismatched types so the next field header
     * lines up. Nested structs are read into fresh objects and assigned only once their read
     * returns. Fields missing from the stream keep their earlier values.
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
                    Description __struct0_callbackService = new Description();
                    __struct0_callbackService.read(iprot);
                    this.callbackService = __struct0_callbackService;
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.commChannelId = iprot.readString();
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
     * Null fields are skipped, so a callback with all three fields null is written as an empty
     * struct holding only the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("DeviceCallback"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.commChannelId != null) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The nested device and service are printed by their own toString, and nulls print as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceCallback(");
        sb.append("device:").append(this.device);
        sb.append(", callbackService:").append(this.callbackService);
        sb.append(", commChannelId:").append(this.commChannelId);
        sb.append(")");
        return sb.toString();
    }
}
