/*
 * Keeps a remote configuration manager's cached configuration fresh by running syncs and
 * rescheduling them on a java.util.Timer. The constructor reads the interval bounds from the
 * current configuration, then either syncs at once or schedules a sync for the persisted
 * next-expected time. Each sync callback ends in registerLastSyncTime, which picks a random delay,
 * saves the next-expected time in the default SharedPreferences and schedules the following sync.
 * isSyncFinished lets only one sync run at a time, and onNetworkEvent forces a sync while no
 * configuration has been obtained yet.
 */
package com.amazon.whisperlink.rcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigurationSyncOperation {
    private static final String TAG = "ConfigurationSyncOperation";

    // Constants for configuration keys
    public static final String KEY_SYNC_MIN_INTERVAL_MILLIS = "configSyncMinIntervalMillis";
    public static final String KEY_SYNC_MAX_INTERVAL_MILLIS = "configSyncMaxIntervalMillis";
    public static final String KEY_SYNC_FAILED_INTERVAL_DIVISOR = "configSyncFailedIntervalDivisor";
    /**
     * Unlike the three keys above, which are read from the top level of the synced configuration,
     * this one names a SharedPreferences entry that holds an absolute System.currentTimeMillis()
     * deadline for the next sync.
     */
    public static final String KEY_NEXT_EXPECTED_SYNC_MILLIS = "nextExpectedSyncMillis";

    // Constants for default sync configuration
    public static final long DEFAULT_SYNC_MIN_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(12, TimeUnit.HOURS);
    public static final long DEFAULT_SYNC_MAX_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(36, TimeUnit.HOURS);
    /**
     * Applied after a failed or throttled sync: with the defaults, the random 12 to 36 hour delay
     * shrinks to 4 to 12 hours.
     */
    public static final int DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR = 3;

    private RemoteConfigurationManager mManager;
    private Context mContext;

    private boolean mPeriodicSync;
    private Timer mTimer;
    /**
     * The single pending timer task; it is replaced on each schedule and cancelled before a new
     * sync starts.
     */
    private TimerTask mScheduledSyncTask;
    private long minSyncInterval;
    private long maxSyncInterval;
    private int syncIntervalDivisor;
    /**
     * True when no sync is in flight; it starts true so the first startSync proceeds, is cleared
     * by startSync and is set again by registerLastSyncTime.
     */
    private boolean isSyncFinished;
    private boolean anySyncSucceeded;
    /**
     * Set by sync(); nothing clears it, so once set it is called after every later sync that
     * completes, whether it succeeded or not.
     */
    private RemoteConfiguration.Listener listener;

    public ConfigurationSyncOperation(RemoteConfigurationManager manager, Context context, boolean periodicSync) {
        this.mManager = manager;
        this.mContext = context;
        this.mPeriodicSync = periodicSync;

        isSyncFinished = true;
        anySyncSucceeded = false;

        // Interval settings come only from the configuration cached at construction, so values
        // from later syncs are not re-read by this instance.
        JSONObject main = manager.openConfiguration().getAsJsonObject();
        minSyncInterval = main.optLong(KEY_SYNC_MIN_INTERVAL_MILLIS, DEFAULT_SYNC_MIN_INTERVAL_MILLIS);
        maxSyncInterval = main.optLong(KEY_SYNC_MAX_INTERVAL_MILLIS, DEFAULT_SYNC_MAX_INTERVAL_MILLIS);
        syncIntervalDivisor = main.optInt(KEY_SYNC_FAILED_INTERVAL_DIVISOR, DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR);

        if (this.mPeriodicSync) {
            // No cached configuration yet, so sync immediately and ignore any persisted schedule.
            if (!hasAnySyncSucceeded()) {
                startSync();
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
                // A missing entry reads as 0, which is in the past and falls through to an
                // immediate sync.
                long expectedSyncTime = prefs.getLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, 0);
                if (expectedSyncTime > System.currentTimeMillis()) {
                    // Resumes the remaining wait: a deadline 3 hours away schedules a sync in 3
                    // hours instead of restarting the full interval.
                    scheduleNextSync(expectedSyncTime - System.currentTimeMillis());
                } else {
                    startSync();
                }
            }
        }
    }

    /**
     * Acts only while no configuration has been obtained and a network is connected; the pending
     * task is cancelled, but startSync still returns early if a sync is in flight.
     */
    public synchronized void onNetworkEvent(NetworkStateSnapshot unused) {
        if (!hasAnySyncSucceeded() && unused.isWifiOrEthernetOrMobileConnected()) {
            if (mScheduledSyncTask != null) {
                mScheduledSyncTask.cancel();
            }
            startSync();
        }
    }

    /**
     * If a sync is already running, no new one starts, and the listener is called when the running
     * sync completes.
     */
    public synchronized void sync(RemoteConfiguration.Listener remoteListener) {
        this.listener = remoteListener;
        startSync();
    }

    /**
     * A non-empty cached configuration counts as proof of an earlier successful sync, because
     * RemoteConfiguration creates the manager with an empty default; once true, the result is
     * cached.
     */
    private boolean hasAnySyncSucceeded() {
        if (!anySyncSucceeded) {
            JSONObject main = mManager.openConfiguration().getAsJsonObject();
            if (main != null && main.length() > 0) {
                anySyncSucceeded = true;
            }
        }
        return anySyncSucceeded;
    }

    private synchronized void startSync() {
        if (!isSyncFinished) {
            Log.info(TAG, "Last sync operation is not finished yet.");
            return;
        }
        // Cancels the timer task so that a sync started by a network event or by sync() is not
        // followed by a stale scheduled one.
        unScheduleNextSync();
        isSyncFinished = false;

        Log.info(TAG, "Start sync");
        mManager.sync(new ConfigurationSyncCallback() {
            @Override
            public void onConfigurationModified(Configuration configuration) {
                Log.info(TAG,"Sync successful. Received a modified configuration");
                Log.debug(TAG,"New configuration:\n" + configuration.getAsJsonString());
                // Both success callbacks pass true so the full interval is used; throttle and
                // failure pass false.
                registerLastSyncTime(true);
                // Only a modified configuration is pushed to the listeners registered through
                // RemoteConfiguration.getConfiguration.
                RemoteConfiguration.getInstance().configurationUpdated(configuration.getAsJsonString());
            }

            @Override
            public void onConfigurationUnmodified(Configuration configuration) {
                Log.info(TAG,"Sync successful. Received an unmodified configuration");
                registerLastSyncTime(true);
            }

            @Override
            public void onThrottle(long retryInSeconds) {
                Log.warning(TAG,"Sync was throttled. Request ignored after exceeding frequency limit");
                // retryInSeconds is not used; the shortened failure interval decides when the next
                // attempt happens.
                registerLastSyncTime(false);
            }

            @Override
            public void onFailure(Exception error) {
                Log.warning(TAG,"Synchronization failed", error);
                registerLastSyncTime(false);
            }
        });
    }

    /**
     * Schedules next sync operation
     *
     * @param timeInterval - In milliseconds
     */
    private void scheduleNextSync(long timeInterval) {
        Log.debug(TAG, "scheduleNextSync() time interval: " + timeInterval);
        // The Timer is created lazily and reused, and its thread runs every scheduled startSync.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        unScheduleNextSync();

        mScheduledSyncTask = new TimerTask() {

            @Override
            public void run() {
                startSync();
            }
        };

        mTimer.schedule(mScheduledSyncTask, timeInterval);
    }

    private void unScheduleNextSync() {
        if (mScheduledSyncTask != null) {
            mScheduledSyncTask.cancel();
        }
    }

    /**
     * modified is true for a successful sync and false for a throttle or failure.
     */
    private synchronized void registerLastSyncTime(boolean modified) {
        isSyncFinished = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();

        long timeInterval = System.currentTimeMillis();
        // The delay is spread uniformly between min and max: with the 12 and 36 hour defaults and
        // nextDouble() at 0.5, 12h + 0.5 * 24h gives 24h.
        long intervalDuration = minSyncInterval + (long) (new Random().nextDouble() * (maxSyncInterval - minSyncInterval));

        if (!modified) {
          // Retries sooner after a failure: the 24h example becomes 8h with the default divisor of
          // 3.
          intervalDuration /= syncIntervalDivisor;
        }
        timeInterval += intervalDuration;
        edit.putLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, timeInterval);

        // commit() writes synchronously, so the deadline the constructor reads on the next start
        // is stored before the next sync is scheduled.
        edit.commit();

        // A non-periodic operation still retries after a failure but stops scheduling once a sync
        // succeeds.
        if (mPeriodicSync || !modified) {
            scheduleNextSync(intervalDuration);
        }
        if (listener != null) {
            // Passes the manager's current cached configuration, which after a failure is still
            // the previous one.
            listener.onConfigurationUpdated(mManager.openConfiguration().getAsJsonString());
        }
    }
}
