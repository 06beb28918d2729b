/*
 * Handles a web-view command by opening the system notification settings for this app, then
 * replying with no value. The host activity is the Context that starts the settings screen, and
 * the Intent it builds depends on the API level.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class OpenSystemNotificationSettingCommandHandler(
    private val hybridWebActivity: HybridWebActivity
) : WebViewMessageHandler<OpenSystemNotificationSettingCommandHandler.OpenSystemNotificationSetting, Unit> {
    @Serializable
    data class OpenSystemNotificationSetting(
        override val __type: String
    ) : MessageData

    override fun handle(
        messageData: OpenSystemNotificationSetting,
        completionHandler: (Unit?) -> Unit
    ) {
        openSystemNotificationSetting(hybridWebActivity)

        // Runs as soon as startActivity returns, not when the user leaves the settings screen; if
        // startActivity throws, this reply is never sent.
        completionHandler(null)
    }

    private fun openSystemNotificationSetting(context: Context) {
        // Open the system notification setting page depending on the Android version
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For Android Oreo and above, open the notification settings for the app
            Intent().apply {
                action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
        } else {
            // For Android versions below Oreo, open the app's details settings page
            Intent().apply {
                action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                addCategory(Intent.CATEGORY_DEFAULT)
                // The package: scheme names which app's details page to show.
                data = Uri.parse("package:${context.packageName}")
            }
        }

        // Throws ActivityNotFoundException if no settings screen resolves the Intent; nothing here
        // catches it.
        context.startActivity(intent)
    }
}
