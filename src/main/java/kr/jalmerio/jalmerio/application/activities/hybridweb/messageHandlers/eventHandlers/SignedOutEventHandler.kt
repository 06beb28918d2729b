/*
 * On sign-out, clears the user properties set by SignedInEventHandler by sending null for each key
 * to Amplitude. The message carries only its type, so nothing from the web page is read.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import kotlinx.serialization.Serializable

import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

class SignedOutEventHandler(
    private val telemeter: Telemeter,
): WebViewMessageHandler<SignedOutEventHandler.SignedOut, ApplicationConfiguration> {
    @Serializable
    data class SignedOut(
        override val __type: String,
    ): MessageData

    override fun handle(messageData: SignedOut, completionHandler: (result: ApplicationConfiguration?) -> Unit) {

        // The list must hold the same six keys as the attributes map in SignedInEventHandler; a
        // key that is set there but not listed here would keep its value after sign-out.
        val attributes: Array<String> = arrayOf(
            "login_channel",
            "join_month",
            "join_date",
            "birth_year",
            "birth_date",
            "gender",
        )

        // A null value is used to remove each property, one call per key, with only the Amplitude
        // provider targeted.
        attributes.forEach { attribute ->
            telemeter.setUserProperty(
                key = attribute,
                value = null,
                providers = listOf(TelemetryProvider.AMPLITUDE,)
            )
        }
    }
}
