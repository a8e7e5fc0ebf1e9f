/*
 * Checks that generated Thrift structs survive the wire: roundTrip writes a struct with
 * TBinaryProtocol into a TMemoryBuffer and reads it back from the same buffer into a fresh
 * instance, and the generated equals must then hold. The builders make devices with a loopback
 * inet route and descriptions with a LOCAL access level and a version, so that nested fields are
 * set. A further test shows that the copy constructor of a nested struct does not share the
 * subscriber devices with the original. The last test writes a ConnectionInfo by hand with an
 * extra field to check that unknown fields are skipped and that fields not written stay unset.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.state.PropertySubscribers;
import com.amazon.whisperlink.service.state.PublisherProperties;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

public class StructWireTest {

    /**
     * Friendly name and route are set so that equality compares more than the uuid alone.
     */
    static Device device(String uuid) {
        Device device = new Device();
        device.setUuid(uuid);
        device.setFriendlyName("name-" + uuid);
        Route route = new Route();
        route.ipv4 = "127.0.0.1";
        route.setUnsecurePort(4040);
        device.putToRoutes("inet", route);
        return device;
    }

    static Description description(String sid) {
        Description description = new Description();
        description.setSid(sid);
        description.setAccessLevel(AccessLevel.LOCAL.getValue());
        description.setVersion((short) 2);
        return description;
    }

    /**
     * Reading picks up from the start of what was written to the same buffer, so one buffer
     * carries the data both ways; the filled-in read instance is returned for comparison.
     */
    static <T extends TBase> T roundTrip(TBase written, T read) throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        written.write(new TBinaryProtocol(buffer));
        read.read(new TBinaryProtocol(buffer));
        return read;
    }

    @Test
    public void structsWrittenReadBackEqual() throws Exception {
        // Source a, destination b, hash "hash" and version 3 are all set, so each is written and
        // compared.
        ConnectionInfo info = new ConnectionInfo(device("a"), device("b"), "hash", 3);
        assertEquals(info, roundTrip(info, new ConnectionInfo()));

        // The activity adds a nested key, an enum access level, a list of devices and a list of
        // properties to the round trip.
        WPActivity activity = new WPActivity(new BasicActivityKey(), ActivityType.DAC);
        activity.key.setActivityId("act");
        activity.setAccessLevel(ActivityAccessLevel.PRIVATE);
        activity.setDevicesInvolved(Arrays.asList(device("a"), device("c")));
        Property property = new Property();
        property.setKey("volume");
        property.setValue("7");
        activity.setProperties(new ArrayList<>(Arrays.asList(property)));
        activity.setApplicationId("app");
        assertEquals(activity, roundTrip(activity, new WPActivity()));

        // Three levels of nesting: a publisher holds subscribers, which hold device callbacks.
        DeviceCallback callback = new DeviceCallback(device("d"), description("cb"));
        PropertySubscribers subscribers = new PropertySubscribers(property, Arrays.asList(callback));
        PublisherProperties publisher = new PublisherProperties(description("pub"), Arrays.asList(subscribers));
        assertEquals(publisher, roundTrip(publisher, new PublisherProperties()));
    }

    @Test
    public void nestedStructsCompareBySubscribers() {
        Property property = new Property();
        property.setKey("volume");
        PublisherProperties first = new PublisherProperties(description("pub"), Arrays.asList(
                new PropertySubscribers(property, Arrays.asList(new DeviceCallback(device("a"), description("cb"))))));
        // The copy compares equal at first; after its nested device uuid is changed, compareTo
        // becomes nonzero, which could not happen if the copy and the original shared that device.
        PublisherProperties second = new PublisherProperties(first);
        assertEquals(0, first.compareTo(second));
        second.getPropertySubcribers().get(0).getValidSubscribers().get(0).getDevice().setUuid("b");
        assertNotEquals(0, first.compareTo(second));
    }

    @Test
    public void unknownFieldIsSkippedAndUnsetVersionStaysUnset() throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        TBinaryProtocol out = new TBinaryProtocol(buffer);
        out.writeStructBegin(new TStruct("ConnectionInfo"));
        // Type 11 is Thrift's string type; field id 9 is not a ConnectionInfo field, so read has
        // to skip it.
        out.writeFieldBegin(new TField("future", (byte) 11, (short) 9));
        out.writeString("ignored");
        out.writeFieldEnd();
        // Field id 3 with a string value fills sourceServicesHash.
        out.writeFieldBegin(new TField("sourceServicesHash", (byte) 11, (short) 3));
        out.writeString("hash");
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();

        ConnectionInfo read = new ConnectionInfo();
        read.read(new TBinaryProtocol(buffer));
        assertEquals("hash", read.getSourceServicesHash());
        // The version and destination were never written, so they stay unset rather than taking
        // default values.
        assertFalse(read.isSetConnectionInfoVersion());
        assertFalse(read.isSetDestination());
    }
}
