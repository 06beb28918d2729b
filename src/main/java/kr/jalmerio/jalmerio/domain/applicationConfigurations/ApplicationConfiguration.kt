/*
 * Serializable configuration holding the web front host, which is either one of two fixed hosts or
 * a custom address string.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationConfiguration(
    val webFrontHost: Host,
) {
    /**
     * The base class and each subtype all name the same serializer, so every host variant is
     * encoded by ApplicationConfigurationHostSerializer rather than by generated sealed-class
     * handling.
     */
    @Serializable(with = ApplicationConfigurationHostSerializer::class)
    sealed class Host {
        @Serializable(with = ApplicationConfigurationHostSerializer::class)
        object Production : Host()

        @Serializable(with = ApplicationConfigurationHostSerializer::class)
        object Development : Host()

        @Serializable(with = ApplicationConfigurationHostSerializer::class)
        data class Custom(val address: String) : Host()
    }
}
