/*
 * Stand-in for the remote configuration client library's sync callback (the library and its
 * service can't be had here): the outcome of one RemoteConfigurationManager.sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {

    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onThrottle(long retryInSeconds);

    void onFailure(Exception error);
}
