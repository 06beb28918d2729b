/*
 * Passes the user id from a web page message to the telemeter, then completes with null, so no
 * error text is returned.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

class SetUserIdCommandHandler(private val telemeter: Telemeter) : WebViewMessageHandler<SetUserIdCommandHandler.SetUserId, String> {
    override fun handle(messageData: SetUserId, completionHandler: (String?) -> Unit) {
        telemeter.setUserId(messageData.value)
        completionHandler(null)
    }


    /**
     * Value defaults to null, so a message without it still decodes, and the null is passed to
     * setUserId as is.
     */
    @Serializable
    data class SetUserId(override val __type: String, val value: String? = null) : MessageData
}
