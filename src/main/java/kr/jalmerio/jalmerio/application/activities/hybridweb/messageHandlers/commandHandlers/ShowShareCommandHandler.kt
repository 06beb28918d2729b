/*
 * Turns a decoded share message into a call to the activity's showShare on the UI thread, passing
 * its title and URL, and then replies to the sender with no value.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class ShowShareCommandHandler(
    private val hybridWebActivity: HybridWebActivity,
) : WebViewMessageHandler<ShowShareCommandHandler.ShowShare, Unit> {

    override fun handle(messageData: ShowShare, completionHandler: (Unit?) -> Unit) {
        hybridWebActivity.runOnUiThread {
            hybridWebActivity.showShare(messageData.title, messageData.url)
        }
        // This runs without waiting for the UI block, so the reply can reach the web side before
        // the share appears; null is passed since Unit carries nothing.
        completionHandler(null)
    }

    @Serializable
    data class ShowShare(
        override val __type: String,
        val url: String,
        val title: String,
    ) : MessageData
}
