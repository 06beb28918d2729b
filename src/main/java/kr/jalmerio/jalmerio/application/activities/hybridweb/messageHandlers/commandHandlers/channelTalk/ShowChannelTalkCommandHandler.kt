/*
 * Handles a web-page message asking to open the Channel Talk messenger by showing ChannelIO's
 * messenger over the hybrid web activity, then completing with no result.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk

import com.zoyi.channel.plugin.android.ChannelIO
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class ShowChannelTalkCommandHandler(private val hybridWebActivity: HybridWebActivity) :
    WebViewMessageHandler<ShowChannelTalkCommandHandler.ShowChannelTalk, String> {

    /**
     * The message carries only its __type field, so the command takes no parameters.
     */
    @Serializable
    data class ShowChannelTalk(override val __type: String) : MessageData

    override fun handle(messageData: ShowChannelTalk, completionHandler: (String?) -> Unit) {
        ChannelIO.showMessenger(hybridWebActivity)

        // Null is passed because this command returns no data to the page.
        completionHandler.invoke(null)
    }
}
