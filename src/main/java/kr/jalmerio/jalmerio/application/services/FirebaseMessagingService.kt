/*
 * Forwards Firebase push events to third-party SDKs: each new token goes to ChannelIO and to
 * AppsFlyer as its uninstall token. Each incoming message goes to exactly one of ChannelIO or
 * Braze before the base class sees it. The injected telemeter is resolved lazily through Koin on
 * first access.
 */
package kr.jalmerio.jalmerio.application.services

import com.appsflyer.AppsFlyerLib
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zoyi.channel.plugin.android.ChannelIO
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService(), KoinComponent {
    val telemeter: Telemeter by inject()

    override fun onNewToken(token: String) {
        ChannelIO.initPushToken(token)
        // Update Uninstall Token for Firebase
        AppsFlyerLib.getInstance().updateServerUninstallToken(
            applicationContext,
            token,
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages carrying this data key return early, so neither SDK nor the base class handles
        // them.
        if (remoteMessage.data.containsKey("af-uinstall-tracking")) {
            return
        }
        if (ChannelIO.isChannelPushNotification(remoteMessage.data)) {
            ChannelIO.receivePushNotification(application, remoteMessage.data)
        } else {
            BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)
        }
        super.onMessageReceived(remoteMessage)
    }
}
