/*
 * Serializable analytics event where only name and providers are required and the other fields
 * default to null.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters

import kotlinx.serialization.Serializable

@Serializable
data class EventTelemetry(
    val name: String,
    val properties: Map<String, String?>? = null,
    val metric: Map<String, Double>? = null,
    val source: String? = null,
    val providers: List<TelemetryProvider>,
    val purchase: Boolean? = null
)
