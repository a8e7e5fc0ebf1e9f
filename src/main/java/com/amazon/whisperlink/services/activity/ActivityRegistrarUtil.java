package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityRegistrar.Client;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

import org.apache.thrift.TException;

/**
 * Client for the activity registrar service. Each call opens its own connection and closes it in
 * finally, so no connection is kept between calls.
 */
public class ActivityRegistrarUtil {
    private static final String TAG = "ActivityRegistrarUtil";
    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class
     * initialization makes that thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();
    }

    public static ActivityRegistrarUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ActivityRegistrarUtil() {
    }

    /**
     * A new Description is built on every call, so callers may change the result. Every connection
     * in this class is built from it, so changing the sid or versions changes which service all
     * methods reach.
     */
    public Description getActivityRegistrarServiceDescription() {
        Description description = new Description();
        description.sid = "amzn.act.reg";
        description.friendlyName = "ActivityRegistrar";
        description.accessLevel = AccessLevel.LOCAL.getValue();
        description.setVersion((short) 1);
        description.setMinSupportedVersion((short) 1);
        return description;
    }

    /**
     * Registers a given activity on the local device. 
     * This is a convenience method that internally calls {@link #registerActivity(Device, WPActivity)}.
     * @param activity Activity to register
     */
    public void registerActivity(WPActivity activity) {
        // Only this local-device overload starts the add timer; the Device overload does not.
        Log.perf(TAG, "Activity_Added_E2E", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        registerActivity(WhisperLinkUtil.getLocalDevice(false), activity);
    }
    
    /**
     * Registers an activity of type {@link ActivityType#DAC} using the basic activity key on the local device. 
     * This is a convenience method that internally constructs {@link WPActivity} object from the given basic activity key
     * and calls {@link #registerActivity(WPActivity)}.
     * @param activityKey Basic activity key information
     */
    public void registerActivity(BasicActivityKey activityKey) {
        registerActivity(new WPActivity(activityKey, ActivityType.DAC));
    }
    
    /**
     * Registers a given activity for the given device with the activity registrar. 
     * @param activityRegistrarDevice Device running the activity registrar service
     * @param activity Activity to be registered
     */
    public void registerActivity(Device activityRegistrarDevice, WPActivity activity) {
        // Failures are logged and swallowed, so the caller gets no signal whether registration
        // happened.
        Connection<Client, Client> connection = null;
        try {
            // The connection is created inside try so finally can close it; the null check covers
            // a constructor that throws.
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            connection.connect().registerActivity(activityRegistrarDevice, activity);            
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Activity Registrar failed when registering Activity, reason" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when registering an activity: " + activity, e);
        } finally {
            if(connection != null) {
                connection.close();
            }            
        }
    }

    /**
     * Deregisters a given activity on the local device. 
     * This is a convenience method that internally calls {@link #deregisterActivity(Device, BasicActivityKey)}.
     * @param activityKey Activity to be deregistered
     */
    public void deregisterActivity(BasicActivityKey activityKey) {
        // Only this local-device overload starts the remove timer; the Device overload does not.
        Log.perf(TAG, "Activity_Removed_E2E", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        deregisterActivity(WhisperLinkUtil.getLocalDevice(false), activityKey);
    }
    
    /**
     * Deregisters a given activity for the given device from the activity registrar.
     * @param activityRegistrarDevice Device running activity registrar service
     * @param activityKey Activity to be deregistered
     */
    public void deregisterActivity(Device activityRegistrarDevice, BasicActivityKey activityKey) {
        // Failures are logged and swallowed, so the caller gets no signal whether deregistration
        // happened.
        Connection<Client, Client> connection = null;
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            connection.connect().deregisterActivity(activityRegistrarDevice, activityKey);
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Activity Registrar failed when deregistering Activity. Reason :" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when deregistering an activity: " + activityKey, e);
        } finally {
            if(connection != null) {
                connection.close();
            }            
        }
    }
    
    /**
     * Searches for the available activities and returns the replies. 
     * @param callback A device callback object containing the callback service
     * hosted by the caller. Also the device information.
     * @return List of devices returned by the registrar, or null in case of error
     */
    public List<Device> searchActivities(DeviceCallback callback) {
        // Checked before any connection is opened; an invalid callback throws
        // IllegalArgumentException instead of returning null.
        if(!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException("Both device and callback service needs to be present in the callback: " 
                    + WhisperLinkUtil.printDeviceCallback(callback));
        }
        // Logged after validation, so an invalid callback starts no timer. The matching END is in
        // finally and runs on every path after this.
        Log.perf(TAG, "SearchActivitiesOnAllDevices", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Connection<Client, Client> connection = null;
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            return connection.connect().searchActivities(callback);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to conneto to activity registrar, reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when searching for activities: CB :" + WhisperLinkUtil.printDeviceCallback(callback), e);            
        } finally {
            if(connection != null) {
                connection.close();
            }
            Log.perf(TAG, "SearchActivitiesOnAllDevices", "Perf Logging", Log.LogHandler.PerfIndicator.END);
        }
        // Reached only after a caught exception. Null means failure, which is distinct from an
        // empty list returned by the registrar.
        return null;
    }

    /**
     * Subscribes to changes on activity availability.
     * <br><b>Note:</b> If auto renew is enabled and the subscription succeeded, the renewal will be done
     * automatically. A null return value indicates the subscription failed. 
     * @param callback A device callback object containing the callback service hosted by the 
     * caller. Also the device information.
     * @param autoRenew If set to true, will automatically renew the subscription. 
     * If set to false, the renewal has to be done by the client manually.
     * @return {@link ActivitySubscription} object wrapping the reply or null in case of error. 
     */
    public ActivitySubscription subscribeToChanges(DeviceCallback callback, boolean autoRenew) {       
        // Invalid callbacks throw here instead of producing a null return.
        if(!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException("Both device and callback service needs to be present in the callback: " 
                    + WhisperLinkUtil.printDeviceCallback(callback));
        }
        
        Connection<Client, Client> connection = null;
        
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            ActivityRegistrarSubscription reply = connection.connect().subscribeToChanges(callback);
            Log.info(TAG, "Subscription reply :" + reply + ": code :" + (reply.returnCode != null ? reply.returnCode.getValue() : null));
            // Auto renewal is turned on only if the caller asked for it and the registrar answered
            // SUCCESS. Otherwise the renewer is created disabled.
            autoRenew = (autoRenew && reply != null && SubscriptionCode.SUCCESS.equals(reply.returnCode)) ? true : false;
            // ActivitySubscription reads reply.expirationTimeInMillis when it is constructed.
            return new ActivitySubscription(reply, autoRenew, callback);
        } catch (TException e) {
            Log.error(TAG, "Exception when subscribing to changes: CB :" + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if(connection != null) {
                connection.close();
            }
        }
        // Reached only after a caught TException.
        return null;
    }

    /**
     * Renews the subscriptions for events of activities. A null return value indicates the subscription 
     * renewal failed. 
     * @param callback A device callback object containing the callback service hosted by the 
     * caller. Also the device information.
     * @return Updated {@link ActivityRegistrarSubscription} object or null in case of error
     */
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        Connection<Client, Client> connection = null;
        // Validation throws before a connection is opened.
        if(!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException("Both device and callback service needs to be present in the callback: " 
                    + WhisperLinkUtil.printDeviceCallback(callback));
        }
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            ActivityRegistrarSubscription reply = connection.connect().renewSubscriptions(callback);
            Log.info(TAG, "Subscription reply for renewal :" + reply);
            // Registrar error codes come back inside the reply. Null is returned only when the RPC
            // threw, and the renewer depends on that difference.
            return reply;
        } catch (WPTException e) {
            Log.error(TAG, "Connection to Registrar failed when renewing subscriptions, reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when renewing subscriptions : CB :" + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if(connection != null) {
                connection.close();
            }
        }
        return null;
    }

    /**
     * Cancels all activity subscriptions of the given callback. Failures are logged and not reported to the caller. 
     * @param callback A device callback object containing the callback service hosted by the 
     * caller. Also the device information.
     */
    public void cancelSubscriptions(DeviceCallback callback) {
        // Failures are logged only. ActivitySubscription.cancel relies on this call not throwing
        // for connection or RPC errors.
        Connection<Client, Client> connection = null;
        if(!WPENValidationUtil.isCallbackValid(callback)) {
            throw new IllegalArgumentException("Both device and callback service needs to be present in the callback: " 
                    + WhisperLinkUtil.printDeviceCallback(callback));
        }
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            connection.connect().cancelSubscriptions(callback);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, reason=" + e.getType());
        } catch (TException e) {
            Log.error(TAG, "Exception when cancelling subscriptions : CB :" + WhisperLinkUtil.printDeviceCallback(callback), e);
        } finally {
            if(connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Changes the access level of the given activity on the local device. 
     * This is a convenience method that internally calls
     * {@link #changeActivityAccessLevel(Device, Device, BasicActivityKey, ActivityAccessLevel)}.
     * @param callerDevice Device which sent the request
     * @param activityKey Identifies the activity
     * @param accessLevel Requested access level
     * @return Response returned by registrar
     * @throws TException
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device callerDevice, BasicActivityKey activityKey, 
            ActivityAccessLevel accessLevel) throws TException {
        // The local device acts as the registrar device; the caller device is passed through
        // unchanged.
        return changeActivityAccessLevel(WhisperLinkUtil.getLocalDevice(false), callerDevice, activityKey, accessLevel);
    }
      
    /**
     * Changes the access level of the given activity through the activity registrar.
     * @param activityRegistrarDevice Device running activity registrar service
     * @param callerDevice Device which sent the request
     * @param activityKey Identifies the activity
     * @param accessLevel Requested access level
     * @return Response returned by registrar, or null if the connection failed
     * @throws TException
     */
    public AccessLevelChangeCode changeActivityAccessLevel(Device activityRegistrarDevice, Device callerDevice, 
            BasicActivityKey activityKey, ActivityAccessLevel accessLevel) throws TException {
        // A connection failure (WPTException) gives null. Any other TException propagates to the
        // caller, unlike the other methods here.
        Connection<Client, Client> connection = null;
        try {
            connection = new Connection<Client, Client>(getActivityRegistrarServiceDescription(), new Client.Factory());
            return connection.connect().changeActivityAccessLevel(activityRegistrarDevice, callerDevice, activityKey, accessLevel);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to make connection to activity registrar, reason=" + e.getType());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }
}
