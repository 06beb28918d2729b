// Stand-in for the Channel Talk SDK (a chat service, served by no registry), keeping its state in
// memory. A Channel Talk push is one whose data has "provider" = "Channel.io".
package com.zoyi.channel.plugin.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.zoyi.channel.plugin.android.open.config.BootConfig
import com.zoyi.channel.plugin.android.open.model.User
import com.zoyi.channel.plugin.android.open.model.UserData

object ChannelIO {
    private const val TAG = "ChannelIO"
    const val PUSH_PROVIDER_KEY = "provider"
    const val PUSH_PROVIDER = "Channel.io"

    var isInitialized = false
        private set
    var bootConfig: BootConfig? = null
        private set
    var user: User? = null
        private set
    var pushToken: String? = null
        private set
    private var storedPushNotification: Map<String, String>? = null

    @JvmStatic
    fun initialize(application: Application) {
        isInitialized = true
        Log.i(TAG, "initialize")
    }

    @JvmStatic
    fun boot(bootConfig: BootConfig) {
        this.bootConfig = bootConfig
        user = User(bootConfig.memberId, user?.profile.orEmpty(), user?.tags.orEmpty())
        Log.i(TAG, "boot ${bootConfig.pluginKey} memberId=${bootConfig.memberId}")
    }

    @JvmStatic
    fun updateUser(userData: UserData, callback: (error: Exception?, user: User?) -> Unit) {
        val current = user
        if (bootConfig == null || current == null) {
            Log.w(TAG, "updateUser before boot")
            callback(IllegalStateException("Channel Talk is not booted"), null)
            return
        }
        val updated = User(
            current.memberId,
            userData.profileOnceMap.filterKeys { it !in current.profile } + current.profile + userData.profileMap,
            userData.tags ?: current.tags,
        )
        user = updated
        Log.i(TAG, "updateUser $updated")
        callback(null, updated)
    }

    /**
     * Only logs, whereas Channel Talk sends the event.
     */
    @JvmStatic
    fun track(eventName: String, properties: Map<String, Any?>?) {
        Log.i(TAG, "track $eventName $properties")
    }

    /**
     * Only logs, whereas Channel Talk opens its messenger over the activity.
     */
    @JvmStatic
    fun showMessenger(activity: Activity) {
        Log.i(TAG, "showMessenger over ${activity.javaClass.simpleName}")
    }

    @JvmStatic
    fun initPushToken(token: String) {
        pushToken = token
        Log.i(TAG, "initPushToken $token")
    }

    @JvmStatic
    fun isChannelPushNotification(data: Map<String, String>): Boolean = data[PUSH_PROVIDER_KEY] == PUSH_PROVIDER

    /**
     * Only keeps the data, whereas Channel Talk shows the push as a notification.
     */
    @JvmStatic
    fun receivePushNotification(context: Context, data: Map<String, String>) {
        storedPushNotification = data
        Log.i(TAG, "receivePushNotification $data")
    }

    @JvmStatic
    fun hasStoredPushNotification(activity: Activity): Boolean = storedPushNotification != null

    /**
     * Only clears and logs the stored data, whereas Channel Talk opens the chat the push belongs
     * to.
     */
    @JvmStatic
    fun openStoredPushNotification(activity: Activity) {
        val push = storedPushNotification ?: return
        storedPushNotification = null
        Log.i(TAG, "openStoredPushNotification $push")
    }
}
