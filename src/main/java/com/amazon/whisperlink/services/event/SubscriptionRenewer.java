package com.amazon.whisperlink.services.event;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Renews a subscription before it expires. autoRenew schedules the subclass's renewal task
 * halfway to the expiry; the task renews and calls autoRenew again. The task is made once, so
 * what it counts lasts across renewals. Nothing is scheduled once the expiry has passed or the
 * renewal has been cancelled.
 */
public abstract class SubscriptionRenewer {
    private static final Timer TIMER = new Timer("SubscriptionRenewer", true);
    protected final String subscriptionId;
    protected long expirationTimeInMillis;
    private TimerTask renewalTask;
    private TimerTask scheduled;
    private boolean cancelled;

    /**
     * Subclasses start the renewal, with autoRenew, when renewalEnabled is set.
     */
    public SubscriptionRenewer(String subscriptionId, long expirationTimeInMillis, boolean renewalEnabled) {
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
    }

    /**
     * The work of one renewal.
     */
    public abstract TimerTask getAutoRenewalTask();

    public synchronized void autoRenew() {
        if (cancelled || expirationTimeInMillis <= System.currentTimeMillis()) {
            return;
        }
        if (renewalTask == null) {
            renewalTask = getAutoRenewalTask();
        }
        if (scheduled != null) {
            scheduled.cancel();
        }
        scheduled = new TimerTask() {
            public void run() {
                renewalTask.run();
            }
        };
        TIMER.schedule(scheduled, Math.max(0, (expirationTimeInMillis - System.currentTimeMillis()) / 2));
    }

    public synchronized void cancelAutoRenewal() {
        cancelled = true;
        if (scheduled != null) {
            scheduled.cancel();
            scheduled = null;
        }
    }
}
