/*
 * Serializable wrapper pairing a topic string with a typed message, keeping its data type.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

import kotlinx.serialization.Serializable

@Serializable
data class MessageEnvelope<TMessageData : MessageData>(
    val topic: String,

    val message: Message<TMessageData>,
)
