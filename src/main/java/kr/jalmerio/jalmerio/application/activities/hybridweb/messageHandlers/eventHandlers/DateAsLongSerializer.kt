/*
 * Converts a Date to and from a single JSON number of milliseconds since the epoch, so Date(0) is
 * written as 0.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A Date as epoch milliseconds.
 */
object DateAsLongSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateAsLong", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)

    /**
     * Any long is accepted, and negative ones give dates before the epoch. A non-numeric value
     * fails in decodeLong.
     */
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
