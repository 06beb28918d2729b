/*
 * Handles a web-view command that removes the stored Channel Talk member id from default shared
 * preferences, then sends ChannelIO a profile with empty tags and maps, Korean language, and
 * e-mail and texting unsubscribed. The completion handler is called with null without waiting for
 * the ChannelIO callback, so the web side never learns whether the update failed.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk

import android.content.Context
import androidx.preference.PreferenceManager
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.open.model.UserData
import com.zoyi.channel.plugin.android.open.option.Language
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class DeleteChannelTalkUserCommandHandler(
    private val context: Context
) : WebViewMessageHandler<DeleteChannelTalkUserCommandHandler.DeleteChannelTalkUser, String?> {
    @Serializable
    data class DeleteChannelTalkUser(
        override val __type: String
    ) : MessageData

    override fun handle(
        messageData: DeleteChannelTalkUser,
        completionHandler: (String?) -> Unit
    ) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        // apply() drops the key from the in-memory preferences at once and writes it to disk in
        // the background.
        editor.remove("channel_talk_member_id").apply()

        // Reset the Channel Talk user profile and unsubscribe from e-mail and texting
        val userData = UserData.Builder()
            .setTags(listOf())
            .setLanguage(Language.KOREAN)
            .setProfileMap(mapOf())
            .setProfileOnceMap(mapOf())
            .setUnsubscribeEmail(true)
            .setUnsubscribeTexting(true)
            .build()

        ChannelIO.updateUser(userData) { error, _ ->
            if (error != null) {
                // The error is only printed; nothing is retried or passed to completionHandler.
                error.printStackTrace()
            }
        }

        completionHandler(null)
    }
}
