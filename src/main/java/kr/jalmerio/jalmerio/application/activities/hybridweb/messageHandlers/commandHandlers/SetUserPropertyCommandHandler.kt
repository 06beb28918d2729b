/*
 * Forwards a web-view request to set one user property to the Telemeter, passing the key, the
 * optional value and the provider list, then reports completion with no result.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

class SetUserPropertyCommandHandler(
    private val telemeter: Telemeter
) : WebViewMessageHandler<SetUserPropertyCommandHandler.SetUserProperty, String> {

    /**
     * When the message omits them, value becomes null and providers becomes an empty list.
     */
    @Serializable
    data class SetUserProperty(
        override val __type: String,
        val key: String,
        val value: String? = null,
        val providers: List<TelemetryProvider> = listOf()
    ) : MessageData

    override fun handle(messageData: SetUserProperty, completionHandler: (String?) -> Unit) {
        telemeter.setUserProperty(messageData.key, messageData.value, messageData.providers)
        // Called synchronously, only after the telemeter call has returned.
        completionHandler(null)
    }
}
