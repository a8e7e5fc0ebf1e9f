/*
 * Checks remote configuration syncing under Robolectric, with a temporary JSON file in place of
 * the configuration server: a system property points RemoteConfigurationManager at the file, and
 * each test writes the JSON it wants served. Synced values reach RemoteSettingsMonitor listeners
 * and RemoteConfiguration.getValue. The tests also check the next-sync time stored in shared
 * preferences under ConfigurationSyncOperation's key, both after a successful sync and after a
 * failed one. Network events are shown to trigger a sync only until a configuration has arrived.
 */
package com.amazon.whisperlink.rcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Context context;
    private File server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = File.createTempFile("remote-configuration", ".json");
        server.deleteOnExit();
        // Every test gets a fresh temp file, and the property is set before any manager reads it.
        System.setProperty(RemoteConfigurationManager.FILE_SETTING, server.getPath());
    }

    private void serve(String json) throws Exception {
        Files.write(server.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private long nextExpectedSync() {
        // Reads 0 when no sync time has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(ConfigurationSyncOperation.KEY_NEXT_EXPECTED_SYNC_MILLIS, 0);
    }

    private static String configuration(String value) {
        // configuration("one") yields min and max sync intervals of 86400000 and an AppLocal
        // namespace holding key = "one" and nothing = "NULL".
        return "{\"configSyncMinIntervalMillis\": " + DAY + ", \"configSyncMaxIntervalMillis\": " + DAY
                + ", \"AppLocal\": {\"key\": \"" + value + "\", \"nothing\": \"NULL\"}}";
    }

    @Test
    public void syncDeliversConfigurationToListenersAndSettings() throws Exception {
        serve(configuration("one"));
        final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        RemoteConfiguration configuration = RemoteConfiguration.getInstance();
        configuration.initializeConfiguration(context, Collections.singletonMap("device_id", "d1"), false);
        RemoteSettingsMonitor monitor = new PlatformCoreManager(new Properties()).getRemoteSettingsMonitor();
        // Before any sync the monitor answers with the given default, and the listener is left
        // registered to hear the value once it arrives.
        assertEquals("default", monitor.getValue(RemoteSettingsMonitor.Namespace.AppLocal, "key", "default",
                new RemoteSettingsMonitor.Listener() {
                    public void onValueRetrieved(RemoteSettingsMonitor.Namespace namespace, String key, String value) {
                        heard.add(value);
                    }
                }));
        // The sync reads the served file and passes "one" to the listener, which has up to 5
        // seconds to hear it.
        configuration.startSync(null);
        assertEquals("one", heard.poll(5, TimeUnit.SECONDS));

        String json = configuration.getConfiguration(null);
        RemoteSettingsMonitor.Namespace ns = RemoteSettingsMonitor.Namespace.AppLocal;
        assertEquals("one", RemoteConfiguration.getValue(json, ns, "key", "d"));
        // A stored "NULL" string comes back as null rather than as the default.
        assertNull(RemoteConfiguration.getValue(json, ns, "nothing", "d"));
        assertEquals("d", RemoteConfiguration.getValue(json, ns, "missing", "d"));
        // A key missing from its namespace, or JSON with no namespace at all, both fall back to
        // the default "d".
        assertEquals("d", RemoteConfiguration.getValue("{}", ns, "key", "d"));
        // With both sync intervals set to DAY, the next sync lands more than half a day ahead.
        assertTrue(nextExpectedSync() > System.currentTimeMillis() + DAY / 2);
    }

    private static RemoteConfigurationManager manager(String appId) {
        // Each test passes its own appId, "resume" or "network", to get its manager.
        return RemoteConfigurationManager.forAppId(null, appId).createOrGet();
    }

    @Test
    public void nextSyncTimeIsResumedAndFailuresRetrySooner() throws Exception {
        serve(configuration("first"));
        RemoteConfigurationManager manager = manager("resume");
        // Constructing the operation with true is enough to sync, as the next assertion shows by
        // finding "first".
        new ConfigurationSyncOperation(manager, context, true);
        assertTrue(manager.openConfiguration().getAsJsonString().contains("first"));
        long expected = nextExpectedSync();
        assertTrue(expected > System.currentTimeMillis() + DAY / 2);

        serve(configuration("second"));
        // A second construction before the stored sync time is due keeps "first" and the same
        // next-sync time, even though "second" is now being served.
        new ConfigurationSyncOperation(manager, context, true);
        assertTrue(manager.openConfiguration().getAsJsonString().contains("first"));
        assertEquals(expected, nextExpectedSync());

        // With the file deleted the explicit sync fails, and the next attempt is set no more than
        // DAY / DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR ahead instead of a full interval.
        server.delete();
        new ConfigurationSyncOperation(manager, context, false).sync(null);
        long retry = nextExpectedSync() - System.currentTimeMillis();
        assertTrue(retry > 0 && retry <= DAY / ConfigurationSyncOperation.DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR);
    }

    @Test
    public void networkEventSyncsOnlyUntilAConfigurationArrived() throws Exception {
        serve(configuration("net"));
        RemoteConfigurationManager manager = manager("network");
        ConfigurationSyncOperation operation = new ConfigurationSyncOperation(manager, context, false);
        // The first network event triggers a sync, which fetches "net".
        operation.onNetworkEvent(new NetworkStateSnapshot(true, false));
        assertTrue(manager.openConfiguration().getAsJsonString().contains("net"));
        serve(configuration("later"));
        // Once a configuration is present, the same event no longer syncs, so "later" is never
        // fetched.
        operation.onNetworkEvent(new NetworkStateSnapshot(true, false));
        assertTrue(manager.openConfiguration().getAsJsonString().contains("net"));
    }
}
