/*
 * Carries one device and a list of service descriptions, and converts them to and from a Thrift
 * protocol stream. read fills fields by wire id, write emits only non-null fields, and the copy
 * constructor rebuilds the list from Description copies. Each field counts as set exactly when it
 * is non-null, and equals, hashCode and compareTo all check that presence before comparing values.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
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
 * Thrift struct pairing a device with the services it offers.
 */
public class DeviceServices implements TBase, Comparable, Serializable {
    /**
     * These ids must stay in step with the case labels in read, which dispatch on the same
     * numbers.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField SERVICES_FIELD_DESC = new TField("services", TType.LIST, (short) 2);
    public Device device;
    /**
     * Null means unset. An empty list is still set and is written with size 0, though
     * getServicesSize gives 0 in both cases.
     */
    public List<Description> services;

    public DeviceServices() {
    }

    public DeviceServices(Device device, List<Description> services) {
        this();
        this.device = device;
        this.services = services;
    }

    /**
     * other must be non-null. Unset fields stay null. The services copy is a new ArrayList of
     * Description copies in the same order, so adding to it or removing from it leaves other's
     * list alone.
     */
    public DeviceServices(DeviceServices other) {
        if (other.isSetDevice()) {
            this.device = new Device(other.device);
        }
        if (other.isSetServices()) {
            List<Description> __list0 = new ArrayList<Description>();
            for (Description __elem0 : other.services) {
                __list0.add(new Description(__elem0));
            }
            this.services = __list0;
        }
    }

    public DeviceServices deepCopy() {
        return new DeviceServices(this);
    }

    public void clear() {
        this.device = null;
        this.services = null;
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

    public List<Description> getServices() {
        return this.services;
    }

    /**
     * Stores the caller's reference as is, so later changes to that list show here; null unsets
     * the field.
     */
    public void setServices(List<Description> services) {
        this.services = services;
    }

    public int getServicesSize() {
        return this.services == null ? 0 : this.services.size();
    }

    /**
     * Creates the list on first use, so adding needs no prior set. Duplicates are kept.
     */
    public void addToServices(Description elem) {
        if (this.services == null) {
            this.services = new ArrayList<Description>();
        }
        this.services.add(elem);
    }

    public boolean isSetServices() {
        return this.services != null;
    }

    public boolean equals(Object that) {
        return that instanceof DeviceServices && equals((DeviceServices) that);
    }

    /**
     * Checked per field: set on one side only means unequal, both unset counts as equal, and both
     * set defers to the value's equals. List.equals makes services order-sensitive.
     */
    public boolean equals(DeviceServices that) {
        if (that == null) {
            return false;
        }
        if (isSetDevice() != that.isSetDevice() || (isSetDevice() && !this.device.equals(that.device))) {
            return false;
        }
        if (isSetServices() != that.isSetServices() || (isSetServices() && !this.services.equals(that.services))) {
            return false;
        }
        return true;
    }

    /**
     * Each field adds its presence flag and then, only if set, its value, matching equals so that
     * equal structs hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetDevice());
        if (isSetDevice()) {
            builder.append(this.device);
        }
        builder.append(isSetServices());
        if (isSetServices()) {
            builder.append(this.services);
        }
        return builder.toHashCode();
    }

    /**
     * A different class orders by class name. Otherwise fields go in id order, presence flag
     * before value, and the first nonzero result is returned. other must not be null, since its
     * class is read at once.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        DeviceServices typedOther = (DeviceServices) other;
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
        lastComparison = TBaseHelper.compareTo(isSetServices(), typedOther.isSetServices());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetServices()) {
            lastComparison = TBaseHelper.compareTo(this.services, typedOther.services);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads until the STOP marker, dispatching on field id. Unknown ids, and known ids with the
     * wrong type, are skipped so the stream stays aligned. Nothing is cleared first, so fields
     * missing from the input keep their old values.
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
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    TList __tlist0_services = iprot.readListBegin();
                    // Sized from the header's element count, which also sets how many Description
                    // structs are read.
                    List<Description> __list0_services = new ArrayList<Description>(__tlist0_services.size);
                    for (int __i0_services = 0; __i0_services < __tlist0_services.size; ++__i0_services) {
                        Description __struct1_services = new Description();
                        __struct1_services.read(iprot);
                        __list0_services.add(__struct1_services);
                    }
                    iprot.readListEnd();
                    this.services = __list0_services;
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
     * Null fields are left out entirely rather than written empty, and the stop marker ends read's
     * loop.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("DeviceServices"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));
            for (Description __elem0 : this.services) {
                __elem0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceServices(");
        sb.append("device:").append(this.device);
        sb.append(", services:").append(this.services);
        sb.append(")");
        return sb.toString();
    }
}
