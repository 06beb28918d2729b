/*
 * Takes a web-view message that shows or hides the activity's app bar, with or without animation.
 * The visual change is handed to the UI thread, while completion is reported straight away.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class SetAppBarHiddenCommandHandler(private val hybridWebActivity: HybridWebActivity): WebViewMessageHandler<SetAppBarHiddenCommandHandler.SetHidden, String> {

    @Serializable
    data class SetHidden(override val __type: String, val hidden: Boolean, val animated: Boolean) :
        MessageData

    override fun handle(messageData: SetHidden, completionHandler: (String?) -> Unit) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it there.
        hybridWebActivity.runOnUiThread {
            hybridWebActivity.setActionBarHidden(messageData.hidden, messageData.animated)
        }
        // Runs without waiting for the queued block, so the reply can precede the actual app bar
        // change.
        completionHandler(null)
    }
}
