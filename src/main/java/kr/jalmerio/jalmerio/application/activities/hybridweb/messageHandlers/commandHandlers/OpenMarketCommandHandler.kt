/*
 * Handles a web-view request to open the app's store listing by trying the market link first and
 * the Play Store link second, launching the first one that some activity can view. Completion is
 * reported with null once the attempt ends, so the page learns nothing about whether a store
 * opened.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.marketUrl
import kr.jalmerio.jalmerio.playStoreUrl

class OpenMarketCommandHandler(
    private val hybridWebActivity: HybridWebActivity,
    private val context: Context
) : WebViewMessageHandler<OpenMarketCommandHandler.OpenMarket, String> {
    override fun handle(messageData: OpenMarket, completionHandler: (String?) -> Unit) {
        openMarket()
        completionHandler(null)
    }

    private fun openMarket() {
        val marketUri: Uri? = Uri.parse(BuildConfig().marketUrl)
        val playStoreUri: Uri? = Uri.parse(BuildConfig().playStoreUrl)

        // If no activity can open the market link, the ActivityNotFoundException is caught and the
        // Play Store link is tried next; if both fail, nothing opens.
        for (uri in arrayOf(marketUri, playStoreUri)) {
            if (uri == null) continue
            try {
                hybridWebActivity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            } catch (e: ActivityNotFoundException) {
                // continue to next candidate
            }
        }
    }

    @Serializable
    data class OpenMarket(override val __type: String) : MessageData
}
