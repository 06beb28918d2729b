/*
 * Converts ApplicationConfiguration.Host to and from a surrogate with a type tag and an optional
 * address, so the host variants are written as plain fields. Encoding maps each variant to its
 * tag. Decoding reads the surrogate, whose init checks reject an address that doesn't fit its tag,
 * then maps the tag back.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ApplicationConfigurationHostSerializer : KSerializer<ApplicationConfiguration.Host> {
    /**
     * Reuses the surrogate's descriptor, so the encoded shape is its two fields under the serial
     * name Host.
     */
    override val descriptor: SerialDescriptor = HostSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: ApplicationConfiguration.Host) {
        val surrogate = when (value) {
            ApplicationConfiguration.Host.Production -> HostSurrogate(type = "production")
            ApplicationConfiguration.Host.Development -> HostSurrogate(type = "development")
            is ApplicationConfiguration.Host.Custom -> HostSurrogate(type = "custom", address = value.address)
        }
        encoder.encodeSerializableValue(HostSurrogate.serializer(), surrogate)
    }

    override fun deserialize(decoder: Decoder): ApplicationConfiguration.Host {
        val surrogate = decoder.decodeSerializableValue(HostSurrogate.serializer())
        // Custom can use address!! because the surrogate's init already required a non-blank
        // address; an unknown tag such as "staging" throws IllegalStateException.
        return when (surrogate.type) {
            "production" -> ApplicationConfiguration.Host.Production
            "development" -> ApplicationConfiguration.Host.Development
            "custom" -> ApplicationConfiguration.Host.Custom(surrogate.address!!)
            else -> throw IllegalStateException()
        }
    }

    @Serializable
    @SerialName("Host")
    private class HostSurrogate(val type: String, val address: String? = null) {
        /**
         * Tags other than these three pass this check and are rejected by deserialize.
         */
        init {
            when (type) {
                "production", "development" -> require(address == null)
                "custom" -> require(address != null && !address.isBlank())
            }
        }
    }
}
