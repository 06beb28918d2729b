/*
 * Answers a web-view request for a Remote Config parameter by reading the value for the message's
 * key and handing it back to the caller as a string through the completion handler.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class GetValueCommandHandler(private val remoteConfig: FirebaseRemoteConfig) :
    WebViewMessageHandler<GetValueCommandHandler.GetValue, String> {
    override fun handle(messageData: GetValue, completionHandler: (String?) -> Unit) {
        val value = remoteConfig.getValue(messageData.key)
        completionHandler(value.asString())
    }
    /**
     * The key field names the Remote Config parameter to read; __type is the field that the
     * MessageData contract requires.
     */
    @Serializable
    data class GetValue(override val __type: String, val key: String) : MessageData
}
