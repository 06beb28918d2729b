/*
 * Contract for reporting user identity, user properties and events, where callers pick target
 * providers per property or per event.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider

interface Telemeter {
    fun setUserId(value: String?)
    fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>)
    fun trackEvent(telemetry: EventTelemetry)
}
