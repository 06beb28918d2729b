/*
 * The reply payload: any JSON result plus __type, which @EncodeDefault writes out even though it
 * equals its default.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Carries a handler's result back to the page.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ResponseMessageData(
    val result: JsonElement,
    @EncodeDefault override val __type: String = "Response",
) : MessageData {
    /**
     * Lets a handler pass a plain string, which is stored as a JSON string primitive.
     */
    constructor(result: String) : this(JsonPrimitive(result))
}
