package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.services.event.SubscriptionRenewer;
import com.amazon.whisperlink.util.Log;

import java.util.TimerTask;

public class ActivitySubscriptionRenewer extends SubscriptionRenewer {
    private static final String TAG = "Activity.SubscriptionRenewer";
    /**
     * With both limits at 3, one run makes at most 3 renewSubscriptions calls. The third failed
     * cycle counted by a task stops rescheduling.
     */
    private static final int MAX_IMMEDIATE_RETRIES = 3;
    private static final int MAX_RENEWAL_CYCLE_FAILURES = 3;
    
    private DeviceCallback callback;
    
    public ActivitySubscriptionRenewer(String subscriptionId,
            long expirationTimestampInMillis, DeviceCallback callback,
            boolean renewalEnabled) {
        super(subscriptionId, expirationTimestampInMillis, renewalEnabled);
        // Must be assigned before autoRenew() below, because the renewal task reads callback.
        this.callback = callback;
        if(renewalEnabled) {
            autoRenew();
        }
    }
    
    public DeviceCallback getCallback() {
        return callback;
    }
    @Override
    public TimerTask getAutoRenewalTask() {
        return new TimerTask() {
            // The number of renewal cycles that got no reply
            private int numRenewalRetries = 0;
            @Override
            public void run() {
                // If the subscription renewal RPC fails then retry it
                ActivityRegistrarSubscription reply = null;
                int tries = 0;
                // Stops at the first non-null reply. A registrar error code counts as a reply and
                // is not retried here.
                while (tries < MAX_IMMEDIATE_RETRIES && reply == null) {
                    // NOTE: If subscription renewal RPC throws a RuntimeException then we will not catch 
                    // that and no further subscription renewal RPC will be reattempted.
                    reply = ActivityRegistrarUtil.getInstance().renewSubscriptions(callback);
                    tries++;
                }
                // reply will be null only if the thrift RPC in renewSubscriptions() throws an exception
                // not if it returns an error for the subscription renewal request
                if (reply == null) {
                    // Increment the failure count and retry the renewal from scratch unless we have already
                    // exhausted the renewal failure count
                    numRenewalRetries++;
                    // Fewer than 3 failed cycles: schedule another full attempt.
                    if (numRenewalRetries < MAX_RENEWAL_CYCLE_FAILURES) {
                        Log.warning(TAG, "Could not get a subscription reply back from Activity Registrar. #Retries completed :" + numRenewalRetries);
                        autoRenew();
                    } else {
                        Log.error(TAG, "Exceeded maximum number of renewal retries. Stopping auto renewal.");
                    }
                } else {
                    // Renew the subscription.
                    if (reply.expirationTimeInMillis > 0) {
                        expirationTimeInMillis = reply.expirationTimeInMillis;
                    }
                    // A reply was received, so the next cycle is scheduled against the current
                    // expiration time.
                    autoRenew();
                }
            }
        };
    }
}
