/*
 * Takes a web view message that updates the Channel Talk user. It stores the member id in the
 * default shared preferences. It then sends the profile fields, tags, language and unsubscribe
 * flags through ChannelIO.updateUser, and re-boots ChannelIO in that call's callback. The
 * completion handler is answered at once, without waiting for either call.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk

import android.content.Context
import androidx.preference.PreferenceManager
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.open.config.BootConfig
import com.zoyi.channel.plugin.android.open.model.UserData
import com.zoyi.channel.plugin.android.open.option.Language
import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class UpdateChannelTalkUserCommandHandler(private val context: Context) :
    WebViewMessageHandler<UpdateChannelTalkUserCommandHandler.UpdateChannelTalkUser, String> {
    /**
     * Every field except __type has a default, so missing keys arrive as null, and tags defaults
     * to an empty list.
     */
    @Serializable
    data class UpdateChannelTalkUser(
        override val __type: String,
        val memberId: String? = null,
        val email: String? = null,
        val mobileNumber: String? = null,
        val name: String? = null,
        val userId: String? = null,
        val tags: List<String>? = listOf()
    ) : MessageData

    override fun handle(messageData: UpdateChannelTalkUser,
                        completionHandler: (response: String?) -> Unit) {
        // apply() writes in the background, and a null memberId passed to putString removes the
        // key instead of storing a value.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putString("channel_talk_member_id", messageData.memberId).apply()

        // This one map feeds both setProfileMap and setProfileOnceMap, and fields missing from the
        // message go in as null values.
        val profile = mapOf(
            "email" to messageData.email,
            "mobileNumber" to messageData.mobileNumber,
            "name" to messageData.name,
            "userId" to messageData.userId
        )

        val userData = UserData.Builder()
            .setTags(messageData.tags)
            .setLanguage(Language.KOREAN)
            .setProfileMap(profile)
            .setProfileOnceMap(profile)
            .setUnsubscribeEmail(true)
            .setUnsubscribeTexting(true)
            .build()


        // Boot again with the member id once the user update has finished, whatever its result.
        ChannelIO.updateUser(userData) { error, result ->
            val bootConfig = BootConfig.create(context.getString(R.string.channel_talk_plugin_key))
                .setMemberId(messageData.memberId)

            ChannelIO.boot(bootConfig)
        }

        // Replies null straight away, so the web side never learns whether updateUser or boot
        // succeeded.
        completionHandler(null)
    }
}
