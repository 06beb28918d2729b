/*
 * Forwards event telemetry sent from the web view to the injected Telemeter, then completes with
 * null. The web side gets no result from the telemetry call itself.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

class TrackEventCommandHandler(
    private val telemeter: Telemeter
) : WebViewMessageHandler<TrackEventCommandHandler.TrackEvent, String?> {
    @Serializable
    data class TrackEvent(
        override val __type: String,
        val telemetry: EventTelemetry
    ) : MessageData

    override fun handle(
        messageData: TrackEvent,
        completionHandler: (String?) -> Unit
    ) {
        telemeter.trackEvent(messageData.telemetry)
        // Null is the only reply, sent once trackEvent has returned.
        completionHandler(null)
    }
}
