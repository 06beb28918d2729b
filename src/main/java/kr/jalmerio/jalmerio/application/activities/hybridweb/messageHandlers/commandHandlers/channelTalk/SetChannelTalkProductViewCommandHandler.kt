/*
 * Turns a product-view message from the web view into a ChannelIO "ProductView" event with the
 * product id, name and amount, then calls the completion callback with null.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk

import com.zoyi.channel.plugin.android.ChannelIO
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class SetChannelTalkProductViewCommandHandler: WebViewMessageHandler<SetChannelTalkProductViewCommandHandler.SetChannelTalkProductView, String> {

    @Serializable
    data class SetChannelTalkProductView(override val __type: String, val id: String? = null, val name: String? = null, val amount: Long? = null) : MessageData

    override fun handle(messageData: SetChannelTalkProductView, completionHandler: (String?) -> Unit) {
        ChannelIO.track("ProductView", mapOf("id" to messageData.id, "name" to messageData.name, "amount" to messageData.amount))
        completionHandler(null)
    }
}
