/*
 * Stand-in for the device's activity registrar server ("amzn.act.reg"), which can't be had here:
 * an ActivityRegistrar hosted by a WPServer that keeps activities and subscriptions in memory.
 * A subscription lasts the given time from its last subscribe or renewal.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Activities and the devices that registered them are kept in two maps under the same key, written
 * and removed together. Subscriptions map each callback to an expiry time. renewSubscriptions
 * extends a subscription through subscribeToChanges only while it has not expired, and drops it
 * otherwise. searchActivities returns the registering devices without duplicates and ignores its
 * callback argument.
 */
public class ActivityRegistrarStandIn implements WPService, ActivityRegistrar.Iface {
    private final long subscriptionMillis;
    private final Map<BasicActivityKey, WPActivity> activities = new ConcurrentHashMap<BasicActivityKey, WPActivity>();
    private final Map<BasicActivityKey, Device> activityDevices = new ConcurrentHashMap<BasicActivityKey, Device>();
    private final Map<DeviceCallback, Long> subscriptions = new ConcurrentHashMap<DeviceCallback, Long>();

    public ActivityRegistrarStandIn(long subscriptionMillis) {
        this.subscriptionMillis = subscriptionMillis;
    }

    public void registerActivity(Device device, WPActivity activity) {
        activities.put(activity.getKey(), activity);
        activityDevices.put(activity.getKey(), device);
    }

    public void deregisterActivity(Device device, BasicActivityKey key) {
        activities.remove(key);
        activityDevices.remove(key);
    }

    /**
     * The devices that have activities.
     */
    public List<Device> searchActivities(DeviceCallback callback) {
        List<Device> devices = new ArrayList<Device>();
        for (Device device : activityDevices.values()) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) {
        long expiration = System.currentTimeMillis() + subscriptionMillis;
        subscriptions.put(callback, expiration);
        return reply(expiration, SubscriptionCode.SUCCESS);
    }

    /**
     * Renews a live subscription; an unknown or expired one fails.
     */
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        Long expiration = subscriptions.get(callback);
        if (expiration == null || expiration < System.currentTimeMillis()) {
            subscriptions.remove(callback);
            return reply(0, SubscriptionCode.FAILURE);
        }
        return subscribeToChanges(callback);
    }

    public void cancelSubscriptions(DeviceCallback callback) {
        subscriptions.remove(callback);
    }

    public AccessLevelChangeCode changeActivityAccessLevel(Device registrarDevice, Device callerDevice,
            BasicActivityKey key, ActivityAccessLevel accessLevel) {
        WPActivity activity = activities.get(key);
        if (activity == null) {
            return AccessLevelChangeCode.NOT_FOUND;
        }
        activity.setAccessLevel(accessLevel);
        return AccessLevelChangeCode.SUCCESS;
    }

    private static ActivityRegistrarSubscription reply(long expiration, SubscriptionCode code) {
        ActivityRegistrarSubscription reply = new ActivityRegistrarSubscription();
        reply.setExpirationTimeInMillis(expiration);
        reply.setReturnCode(code);
        return reply;
    }

    public Description getDescription() {
        return ActivityRegistrarUtil.getInstance().getActivityRegistrarServiceDescription();
    }

    public void register(Registrar.Iface registrar, List<String> channels) throws TException {
        registrar.registerService(getDescription(), channels);
    }

    public TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
        return TransportPermission.DEFAULT;
    }

    public TProcessor createProcessor() {
        return new ActivityRegistrar.Processor<ActivityRegistrar.Iface>(this);
    }

    public int getConnectionTimeout() {
        return 0;
    }

    public Object getProcessorImpl() {
        return this;
    }

    public void initialize() {
    }

    public void onServerStart() {
    }

    public void onServerStop() {
    }
}
