/*
 * Handles a web-view authorization request by storing a true flag in the default shared
 * preferences and replying with the fixed string "authorized". No permission is checked or
 * requested here, so the reply never depends on device state.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.Context
import androidx.preference.PreferenceManager
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class RequestAuthorizationCommandHandler(
    val context: Context
) : WebViewMessageHandler<RequestAuthorizationCommandHandler.RequestAuthorization, String> {
    @Serializable
    data class RequestAuthorization(
        override val __type: String
    ) : MessageData

    override fun handle(
        messageData: RequestAuthorization,
        completionHandler: (String?) -> Unit
    ) {
        setAsNotificationAuthorizationIsRequested()
        completionHandler("authorized")
    }

    private fun setAsNotificationAuthorizationIsRequested() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        editor.putBoolean(IS_NOTIFICATION_AUTHORIZATION_REQUESTED_KEY, true)
        // apply persists in the background, so the reply can reach the page before the flag is on
        // disk, though reads see it at once.
        editor.apply()
    }

    companion object {
        const val IS_NOTIFICATION_AUTHORIZATION_REQUESTED_KEY =
            "IS_NOTIFICATION_AUTHORIZATION_REQUESTED"
    }
}
