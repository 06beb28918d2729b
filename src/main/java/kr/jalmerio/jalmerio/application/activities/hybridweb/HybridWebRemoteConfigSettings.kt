/*
 * Settings block for the Remote Config builder that sets the minimum fetch interval.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * 3600 seconds, so fetches within an hour reuse cached values.
 */
private const val HYBRID_WEB_REMOTE_CONFIG_MINIMUM_FETCH_INTERVAL = 3600L

internal val HybridWebRemoteConfigSettings = fun FirebaseRemoteConfigSettings.Builder.() {
    setMinimumFetchIntervalInSeconds(HYBRID_WEB_REMOTE_CONFIG_MINIMUM_FETCH_INTERVAL)
}
