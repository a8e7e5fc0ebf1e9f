/*
 * Pairs a registrar subscription reply with its callback and an ActivitySubscriptionRenewer built
 * from the reply's expiration time. Renewal control is passed on to that renewer, and cancel stops
 * renewal before asking the registrar to drop the callback's subscriptions.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;

public class ActivitySubscription {
    private ActivityRegistrarSubscription reply; 
    private ActivitySubscriptionRenewer subscriptionRenewer;
    private DeviceCallback callback;
    
    public ActivitySubscription(ActivityRegistrarSubscription reply, boolean autoRenew, DeviceCallback callback) {
        this.reply = reply;
        // The reply must be non-null, since its expiration time is read here; with autoRenew true,
        // the renewer's constructor schedules renewal at once.
        this.subscriptionRenewer = new ActivitySubscriptionRenewer(null, reply.expirationTimeInMillis, callback, autoRenew);
        this.callback = callback;
    }
    
    public void autoRenew() {
        if (subscriptionRenewer == null) {
            subscriptionRenewer = new ActivitySubscriptionRenewer(null, reply.expirationTimeInMillis, callback, true);
        } else {
            subscriptionRenewer.autoRenew();
        }
    }
    
    public void cancelAutoRenewal() {
        if(subscriptionRenewer != null) {
            subscriptionRenewer.cancelAutoRenewal();
        }
    }
    
    public void cancel() {
        // Renewal is stopped first; cancelSubscriptions then opens its own connection and only
        // logs failures, so the caller gets no error back.
        cancelAutoRenewal();
        ActivityRegistrarUtil.getInstance().cancelSubscriptions(callback);
    }
    
    public DeviceCallback getCallback() {
        return callback;
    }
}
