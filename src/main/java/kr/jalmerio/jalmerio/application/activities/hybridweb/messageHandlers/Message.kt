/*
 * Serializable message pairing an id with typed data and tracing properties.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

import kotlinx.serialization.Serializable

@Serializable
data class Message<TMessageData : MessageData>(
    val id: String,
    val data: TMessageData,
    val tracingProperties: TracingProperties,
) {
    /**
     * A null parentId means no parent is recorded for this message.
     */
    @Serializable
    data class TracingProperties(val parentId: String?)
}
