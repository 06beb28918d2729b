/*
 * Checks that attribution data from AppsFlyer, links that Braze opens outside push, and Firebase
 * push tokens and messages each reach the part of the app that handles them. The deep-link tests
 * call the SDK-held callbacks directly, then read the handler's pending link through
 * consumeDeferredDeeplink after each input. Each input therefore gets its own assertion: a link
 * that has been rewritten, or null. The push test builds the messaging service with Robolectric
 * and watches ChannelIO's push token and its stored notification.
 */
package kr.jalmerio.jalmerio

import android.app.Activity
import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.braze.enums.Channel
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.UriAction
import com.google.firebase.messaging.RemoteMessage
import com.zoyi.channel.plugin.android.ChannelIO
import kr.jalmerio.jalmerio.application.services.FirebaseMessagingService
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Marketing deep links (AppsFlyer, Braze) and push messages. */
class MarketingAndPushTest : JalmerioTest() {
    /**
     * Reads the pending link from the handler in the Koin graph; the AppsFlyer test reads from the
     * listener's own handler instead, because the two can be different objects.
     */
    private fun deferredLink() = koin<DeepLinkHandler>().consumeDeferredDeeplink()

    @Test
    fun appsFlyerConversionOnFirstLaunchAndAppOpenReachTheDeepLinkHandler() {
        val appsFlyer = AppsFlyerLib.getInstance()
        // Reflection takes the first public field whose type is AppsFlyerConversionListener; if
        // there is no such field, first throws NoSuchElementException and the test fails.
        val listener = appsFlyer.javaClass.fields.first { it.type == AppsFlyerConversionListener::class.java }
            .get(appsFlyer) as AppsFlyerConversionListener
        // AppsFlyer keeps the listener of the first Application in this JVM, and with it that app's handler.
        val handler = listener.javaClass.declaredFields.single { it.type == DeepLinkHandler::class.java }
            .apply { isAccessible = true }.get(listener) as DeepLinkHandler
        // Cleared so that no screen from an earlier test is attached to this shared handler, and
        // results are read back as deferred links.
        handler.mainActivity = null
        // This local function hides the class-level deferredLink, so the assertions below read
        // this handler and not the Koin one.
        fun deferredLink() = handler.consumeDeferredDeeplink()
        // When is_first_launch is the string "false", no link is produced, even though
        // deep_link_value is present.
        listener.onConversionDataSuccess(mutableMapOf<String, Any>("is_first_launch" to "false", "deep_link_value" to "jalmerio://m.travelshop.example/a"))
        assertNull(deferredLink())
        listener.onConversionDataSuccess(mutableMapOf<String, Any>("is_first_launch" to 1, "af_dp" to 7, "deep_link_value" to "jalmerio://m.travelshop.example/a"))
        assertEquals("https://m.travelshop.example/a", deferredLink())
        // An app open whose link is the home page leaves no pending link.
        listener.onAppOpenAttribution(mutableMapOf("link" to HOME))
        assertNull(deferredLink())
        // When both af_dp and link are present, the expected result comes from link (/b), not from
        // af_dp.
        listener.onAppOpenAttribution(mutableMapOf("af_dp" to "https://www.jalmerio.kr/x", "link" to "jalmerio://m.travelshop.example/b"))
        assertEquals("https://m.travelshop.example/b", deferredLink())
    }

    @Test
    fun brazeLinksOutsidePushReachTheDeepLinkHandler() {
        val handler = BrazeDeeplinkHandler.getInstance()
        // Links that arrive through the in-app message channel and the content card channel are
        // expected to end up as the handler's pending link, with the scheme rewritten to https.
        handler.gotoUri(app, UriAction(Uri.parse("jalmerio://m.travelshop.example/c"), null, false, Channel.INAPP_MESSAGE))
        assertEquals("https://m.travelshop.example/c", deferredLink())
        // The home page URL yields no pending link.
        handler.gotoUri(app, UriAction(Uri.parse(HOME), null, false, Channel.CONTENT_CARD))
        assertNull(deferredLink())
    }

    @Test
    fun pushTokenAndMessagesGoToTheirServices() {
        // create() runs the service's onCreate before the callbacks below are called.
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        assertEquals("token-1", ChannelIO.pushToken)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Called first, so that the later hasStoredPushNotification checks depend only on the two
        // messages below.
        ChannelIO.openStoredPushNotification(activity)
        // A message that carries af-uinstall-tracking is expected not to be stored, even though
        // its provider is Channel.io.
        service.onMessageReceived(RemoteMessage(mapOf("af-uinstall-tracking" to "true", "provider" to "Channel.io")))
        assertFalse(ChannelIO.hasStoredPushNotification(activity))
        // A Channel.io message with a chatId is stored for the activity to open.
        service.onMessageReceived(RemoteMessage(mapOf("provider" to "Channel.io", "chatId" to "c1")))
        assertTrue(ChannelIO.hasStoredPushNotification(activity))
    }
}
