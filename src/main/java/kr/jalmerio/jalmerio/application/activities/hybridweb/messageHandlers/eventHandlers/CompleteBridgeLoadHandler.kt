package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

/**
 * The page says its bridge has loaded, so the splash overlay goes at once. An event: nothing is
 * sent back.
 */
class CompleteBridgeLoadHandler(
    private val hybridWebActivity: HybridWebActivity,
) : WebViewMessageHandler<CompleteBridgeLoadHandler.CompleteBridgeLoad, Unit> {
    @Serializable
    data class CompleteBridgeLoad(
        override val __type: String,
    ) : MessageData

    override fun handle(messageData: CompleteBridgeLoad, completionHandler: (Unit?) -> Unit) {
        hybridWebActivity.runOnUiThread {
            hybridWebActivity.removeSplashScreenImmediately()
        }
    }
}
