/*
 * Immutable configuration value grouping version data, here a single integer minimum.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations

data class AppConfiguration(
    val versions: Versions,
) {
    data class Versions(val minimum: Int)
}
