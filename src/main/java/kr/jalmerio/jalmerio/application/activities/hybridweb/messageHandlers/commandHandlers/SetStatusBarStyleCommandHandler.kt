/*
 * Applies the status bar icon style that the web page asks for. The handler switches on the
 * message's style string on the UI thread and calls one of three private setters, each of which
 * changes the light-status-bar appearance flag of the activity window. The result goes back
 * through the completion callback. Each setter branches on the API level: it uses the platform
 * insets controller from Android 11 (API 30) and the WindowCompat controller below that.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.os.Build
import android.view.WindowInsetsController
import androidx.core.view.WindowCompat
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class SetStatusBarStyleCommandHandler(private val activity: HybridWebActivity) : WebViewMessageHandler<SetStatusBarStyleCommandHandler.SetStatusBarStyle, String> {
    override fun handle(messageData: SetStatusBarStyle, completionHandler: (String?) -> Unit) {
        // Window appearance must be changed on the UI thread, so handle returns before the
        // callback runs; success passes null, and a thrown exception passes its message.
        activity.runOnUiThread {
            try {
                // Any unrecognised style, such as "auto", falls through to the default, which
                // gives dark icons.
                when (messageData.style) {
                    "dark" -> {
                        setDarkContentStatusBar()
                    }
                    "light" -> {
                        setLightContentStatusBar()
                    }
                    "default" -> {
                        setDefaultStatusBar()
                    }
                    else -> {
                        setDefaultStatusBar()
                    }
                }
                completionHandler(null)
            } catch (e: Exception) {
                completionHandler(e.message)
            }
        }
    }

    private fun setLightContentStatusBar() {
        val window = activity.window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Clear the light-status-bar flag so icons are drawn light
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = false
            }
        }
    }

    private fun setDarkContentStatusBar() {
        val window = activity.window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Value and mask are both the flag, so the flag is set and the bar gets dark icons; a
            // null controller leaves the bar unchanged.
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = true
            }
        }
    }

    private fun setDefaultStatusBar() {
        setDarkContentStatusBar()
    }

    @Serializable
    data class SetStatusBarStyle(override val __type: String, val style: String) : MessageData
}
