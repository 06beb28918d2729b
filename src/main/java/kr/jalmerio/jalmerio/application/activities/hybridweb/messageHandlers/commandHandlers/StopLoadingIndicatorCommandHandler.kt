/*
 * Turns a message that stops the loading indicator into a call on the hosting activity on the UI
 * thread, and then replies to the sender with no value.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class StopLoadingIndicatorCommandHandler(
    private val hybridWebActivity: HybridWebActivity,
) : WebViewMessageHandler<StopLoadingIndicatorCommandHandler.StopLoadingIndicator, Unit> {

    override fun handle(messageData: StopLoadingIndicator, completionHandler: (Unit?) -> Unit) {
        hybridWebActivity.runOnUiThread {
            hybridWebActivity.stopLoadingIndicatorAnimating()
        }
        // This is called without waiting for the UI block, so completion does not guarantee that
        // the animation has already stopped.
        completionHandler(null)
    }

    @Serializable
    data class StopLoadingIndicator(
        override val __type: String,
    ): MessageData
}
