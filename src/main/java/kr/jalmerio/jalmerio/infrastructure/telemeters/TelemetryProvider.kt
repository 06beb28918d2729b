/*
 * Lists the telemetry backends that an EventTelemetry can name as targets.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters

enum class TelemetryProvider {
    AMPLITUDE,

    APPS_FLYER,

    FB_PIXEL,

    BRAZE,

    GA
}
