package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.OpenMarketCommandHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration

/**
 * Takes the user to the app's store page to review it. An event: nothing is sent back.
 */
class AppReviewEventHandler(
    private val hybridWebActivity: HybridWebActivity,
) : WebViewMessageHandler<AppReviewEventHandler.RequestAppReview, ApplicationConfiguration> {
    @Serializable
    data class RequestAppReview(
        override val __type: String,
    ) : MessageData

    override fun handle(messageData: RequestAppReview, completionHandler: (ApplicationConfiguration?) -> Unit) {
        // The store page opens as OpenMarket opens it; its reply is not passed on.
        OpenMarketCommandHandler(hybridWebActivity, hybridWebActivity)
            .handle(OpenMarketCommandHandler.OpenMarket(messageData.__type)) {}
    }
}
