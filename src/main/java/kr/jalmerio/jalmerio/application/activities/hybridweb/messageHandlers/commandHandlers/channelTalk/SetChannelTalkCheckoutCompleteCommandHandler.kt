/*
 * Turns a checkout-complete message from the web view into a ChannelIO "CheckoutComplete" event
 * carrying the reservation code, then calls the completion callback with null.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk

import com.zoyi.channel.plugin.android.ChannelIO
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class SetChannelTalkCheckoutCompleteCommandHandler: WebViewMessageHandler<SetChannelTalkCheckoutCompleteCommandHandler.SetChannelTalkCheckoutComplete, String> {

    @Serializable
    data class SetChannelTalkCheckoutComplete(override val __type: String, val reservationCode: String? = null) : MessageData

    override fun handle(messageData: SetChannelTalkCheckoutComplete, completionHandler: (String?) -> Unit) {
        ChannelIO.track("CheckoutComplete", mapOf("예약번호" to messageData.reservationCode))
        completionHandler(null)
    }
}
