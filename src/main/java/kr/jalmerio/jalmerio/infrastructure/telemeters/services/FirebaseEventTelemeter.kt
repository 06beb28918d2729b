/*
 * Sends user identity, user properties and events to Firebase Analytics through the Telemeter
 * contract. Property and event calls reach Firebase only when their provider list contains GA, and
 * forward once even if GA repeats. For events, properties and metric are merged into one map,
 * which asBundle turns into a Bundle.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider

class FirebaseEventTelemeter(private val context: Context) : Telemeter {
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun setUserId(value: String?) {
        analytics.setUserId(value);
    }

    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
        if (providers.isEmpty()) {
            return
        }

        for (provider in providers) {
            when (provider) {
                // The break stops further iterations, so a list like [GA, GA] still sets the
                // property only once.
                TelemetryProvider.GA -> {
                    analytics.setUserProperty(key, value)
                    break
                }
                else -> continue
            }
        }
    }

    override fun trackEvent(telemetry: EventTelemetry) {
        val providers = telemetry.providers
        if (providers.isEmpty()) {
            return
        }

        for (provider in providers) {
            when (provider) {
                TelemetryProvider.GA -> {
                    // Payload stays null only when both maps are null, so logEvent gets no
                    // parameters; on a shared key the metric value replaces the property value.
                    val payload = if (telemetry.properties != null || telemetry.metric != null) {
                        telemetry.properties.orEmpty() + telemetry.metric.orEmpty()
                    } else {
                        null
                    }
                    analytics.logEvent(telemetry.name, payload?.asBundle())
                    break
                }
                else -> continue
            }
        }
    }

    private fun Map<String, Any?>.asBundle(): Bundle {
        val bundle = Bundle()
        for (entry in this) {
            // Entries of any other type, including null, Float and nested maps, are dropped
            // silently; iterables become string arrays via toString.
            when (val value = entry.value) {
                is Boolean -> bundle.putBoolean(entry.key, value)
                is Int -> bundle.putInt(entry.key, value)
                is Long -> bundle.putLong(entry.key, value)
                is Double -> bundle.putDouble(entry.key, value)
                is String -> bundle.putString(entry.key, value)
                is Iterable<*> -> bundle.putStringArray(entry.key, value.map { it.toString() }.toTypedArray())
            }
        }

        return bundle
    }
}
