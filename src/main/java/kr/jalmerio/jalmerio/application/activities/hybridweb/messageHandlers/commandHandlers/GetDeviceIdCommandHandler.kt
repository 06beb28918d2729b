/*
 * Answers a web-view request for the device identifier by passing deviceIdReader.get() directly to
 * the completion callback, synchronously within handle.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader

class GetDeviceIdCommandHandler(
    private val deviceIdReader: DeviceIdReader
) : WebViewMessageHandler<GetDeviceIdCommandHandler.GetDeviceId, String> {
    override fun handle(
        messageData: GetDeviceId,
        completionHandler: (String?) -> Unit
    ) {
        completionHandler(
            deviceIdReader.get()
        )
    }

    /**
     * The request carries nothing beyond the __type field required by MessageData.
     */
    @Serializable
    data class GetDeviceId(
        override val __type: String
    ) : MessageData
}
