/*
 * Checks ActivityRegistrarUtil against an ActivityRegistrarStandIn hosted on a WPServer, with one
 * core started for the class. One test registers an activity, finds it, changes its access level
 * and deregisters it. The other tests time subscription auto-renewal using CountingRegistrar,
 * which counts renewSubscriptions calls and can delay its reply. Together they check that renewal
 * happens before a 1000 ms subscription runs out, stops after the registrar has been unreachable,
 * and ends when the registrar drops the subscription or the app cancels it. The sleeps are sized
 * against the 1000 ms subscription length, so changing one means rechecking the others.
 */
package com.amazon.whisperlink.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.core.Main;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.Listener;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActivityRegistrarUtilTest {
    /**
     * The same util instance serves all tests.
     */
    private static final ActivityRegistrarUtil util = ActivityRegistrarUtil.getInstance();
    private static Main core;

    @BeforeClass
    public static void start() throws Exception {
        core = Listener.newCore("device-act");
        core.start();
    }

    @AfterClass
    public static void stop() {
        core.stop();
    }

    /**
     * The stand-in counting its renewals.
     */
    static class CountingRegistrar extends ActivityRegistrarStandIn {
        /**
         * The test thread reads this count while the hosting server's calls raise it, so it is
         * atomic.
         */
        final AtomicInteger renewals = new AtomicInteger();
        private final long renewalMillis;

        CountingRegistrar(long subscriptionMillis) {
            // A renewalMillis of 0 means renewals reply without delay.
            this(subscriptionMillis, 0);
        }

        CountingRegistrar(long subscriptionMillis, long renewalMillis) {
            super(subscriptionMillis);
            this.renewalMillis = renewalMillis;
        }

        public com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
            // The count goes up when the call arrives, and the reply is held back by renewalMillis
            // after it is built, so a slow renewal is counted at once but answers late.
            renewals.incrementAndGet();
            com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription reply = super.renewSubscriptions(callback);
            try {
                Thread.sleep(renewalMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and the reply is still
                // returned.
                Thread.currentThread().interrupt();
            }
            return reply;
        }
    }

    static WPServer host(ActivityRegistrarStandIn registrar) throws Exception {
        WPServer server = new WPServer(new WPServer.Args(Collections.<WPProcessor>singletonList(registrar)));
        server.start();
        return server;
    }

    static DeviceCallback callback() {
        Description service = new Description();
        // The "wlink_cb_" prefix matches the sids given to callback registrations.
        service.setSid("wlink_cb_1_test");
        return new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), service);
    }

    @Test
    public void activitiesAreRegisteredFoundChangedAndDeregistered() throws Exception {
        // A one-element array lets the anonymous subclass hand back the registrar device it was
        // called with.
        final Device[] registrarDevice = new Device[1];
        // A 60000 ms subscription length keeps renewal timing out of this test.
        WPServer server = host(new ActivityRegistrarStandIn(60000) {
            public AccessLevelChangeCode changeActivityAccessLevel(Device registrar, Device caller,
                    BasicActivityKey key, ActivityAccessLevel accessLevel) {
                registrarDevice[0] = registrar;
                return super.changeActivityAccessLevel(registrar, caller, key, accessLevel);
            }
        });
        try {
            BasicActivityKey key = new BasicActivityKey();
            key.setActivityId("act-1");
            util.registerActivity(key);
            // After registering, the search returns exactly one device, the local one.
            assertEquals(Collections.singletonList(WhisperLinkUtil.getLocalDevice(false)), util.searchActivities(callback()));
            // Passing null as the registrar still reaches the hosted registrar, which records the
            // local device as the registrar argument.
            assertEquals(AccessLevelChangeCode.SUCCESS, util.changeActivityAccessLevel(null, key, ActivityAccessLevel.PRIVATE));
            assertEquals(WhisperLinkUtil.getLocalDevice(false), registrarDevice[0]);
            util.deregisterActivity(key);
            // After deregistering, the search finds no device.
            assertTrue(util.searchActivities(callback()).isEmpty());
        } finally {
            server.stop(5000);
        }
    }

    @Test
    public void subscriptionRenewsBeforeExpiryAndStopsAfterFailedCycles() throws Exception {
        CountingRegistrar registrar = new CountingRegistrar(1000);
        WPServer server = host(registrar);
        ActivitySubscription subscription = util.subscribeToChanges(callback(), true);
        assertNotNull(subscription);
        // Waits 1.5 s on a 1000 ms subscription, so at least one renewal must have arrived before
        // it would run out.
        Thread.sleep(1500);
        assertTrue(registrar.renewals.get() >= 1);
        // With the server down for 3 s, the renewals in that window fail; a new registrar then
        // receives none in 1.5 s, so renewal has given up after failed cycles.
        server.stop(5000);
        Thread.sleep(3000);
        CountingRegistrar later = new CountingRegistrar(1000);
        server = host(later);
        try {
            Thread.sleep(1500);
            assertEquals(0, later.renewals.get());
        } finally {
            // Cancelled in finally so renewal cannot reach later tests' registrars.
            subscription.cancelAutoRenewal();
            server.stop(5000);
        }
    }

    @Test
    public void renewalEndsWhenTheRegistrarForgetsOrTheAppCancels() throws Exception {
        CountingRegistrar forgetting = new CountingRegistrar(1000);
        WPServer server = host(forgetting);
        try {
            util.subscribeToChanges(callback(), true);
            Thread.sleep(300);
            // The registrar drops the subscription 300 ms in; fewer than 20 renewals by 2 s and
            // none in the following second show that renewal has stopped.
            forgetting.cancelSubscriptions(callback());
            Thread.sleep(1700);
            int renewals = forgetting.renewals.get();
            assertTrue(renewals < 20);
            Thread.sleep(1000);
            assertEquals(renewals, forgetting.renewals.get());
        } finally {
            server.stop(5000);
        }

        // Each renewal reply is delayed 600 ms, so the first renewal is still in progress around
        // the 800 ms cancel.
        CountingRegistrar slow = new CountingRegistrar(1000, 600);
        server = host(slow);
        try {
            ActivitySubscription subscription = util.subscribeToChanges(callback(), true);
            Thread.sleep(800);
            subscription.cancelAutoRenewal();
            Thread.sleep(2200);
            // Over the 3 s after subscribing, exactly one renewal arrives; cancelling during it
            // prevents any further cycle.
            assertEquals(1, slow.renewals.get());
        } finally {
            server.stop(5000);
        }
    }

    @Test
    public void invalidCallbackIsRefused() {
        try {
            // A DeviceCallback with nothing set is refused with IllegalArgumentException.
            util.searchActivities(new DeviceCallback());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
