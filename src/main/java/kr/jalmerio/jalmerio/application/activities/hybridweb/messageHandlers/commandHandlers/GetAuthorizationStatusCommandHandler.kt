/*
 * Reports a notification authorization status to the web view, derived from one boolean in the
 * app's default shared preferences. handle ignores the message contents and synchronously passes
 * the string from getAuthorizationStatus to the callback. The preference key is exposed as a
 * public constant.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.Context
import androidx.preference.PreferenceManager
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class GetAuthorizationStatusCommandHandler(
    val context: Context
) : WebViewMessageHandler<GetAuthorizationStatusCommandHandler.GetAuthorizationStatus, String> {
    override fun handle(
        messageData: GetAuthorizationStatus,
        completionHandler: (String?) -> Unit
    ) {
        completionHandler(
            getAuthorizationStatus()
        )
    }

    /**
     * Only two values are produced: a stored true gives "authorized", while false or a missing
     * key, which defaults to false, gives "notDetermined".
     */
    private fun getAuthorizationStatus(): String {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val isNotificationAuthorizationRequested =
            sharedPreferences.getBoolean(IS_NOTIFICATION_AUTHORIZATION_REQUESTED_KEY, false)
        return if (isNotificationAuthorizationRequested) "authorized" else "notDetermined"
    }

    @Serializable
    data class GetAuthorizationStatus(
        override val __type: String
    ) : MessageData

    companion object {
        const val IS_NOTIFICATION_AUTHORIZATION_REQUESTED_KEY =
            "IS_NOTIFICATION_AUTHORIZATION_REQUESTED"
    }
}
