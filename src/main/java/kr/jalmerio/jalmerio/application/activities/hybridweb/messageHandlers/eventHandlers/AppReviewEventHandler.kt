package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.marketUrl
import kr.jalmerio.jalmerio.playStoreUrl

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
        // The market URI first, then the Play Store URL: the first that an installed app handles.
        for (url in arrayOf(BuildConfig().marketUrl, BuildConfig().playStoreUrl)) {
            try {
                hybridWebActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return
            } catch (e: ActivityNotFoundException) {
                // continue to next candidate
            }
        }
    }
}
