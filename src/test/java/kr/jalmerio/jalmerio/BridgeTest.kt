/*
 * Drives each bridge command through a started main activity and checks both the reply and its
 * effect on SDKs, system intents, views, preferences or files. post sends one message of the given
 * __type with extra fields. It returns the reply's data object, or null when no reply comes, which
 * is how events and rejected messages are told apart from commands. Helpers such as
 * recordAmplitude, remoteConfig and nextStarted record Amplitude output, set remote values and pop
 * started intents.
 */
package kr.jalmerio.jalmerio

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.WindowInsetsController
import androidx.preference.PreferenceManager
import com.amplitude.api.Amplitude
import com.google.firebase.messaging.FirebaseMessaging
import com.zoyi.channel.plugin.android.ChannelIO
import java.io.File
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The page's `native` bridge: each registered handler, as the page calls it. */
class BridgeTest : JalmerioTest() {
    /**
     * Starts a fresh activity per call and returns the reply's result field, and the !! make a
     * missing reply fail the test. fields is JSON text that starts with a comma, because it is
     * appended after the message's own keys.
     */
    private fun result(type: String, fields: String = "") = startMain().post(type, fields)!!["result"]!!

    /**
     * Joins all ChannelIO-tagged log messages with newlines, so checks can search them as one
     * string.
     */
    private fun channelLog() = ShadowLog.getLogsForTag("ChannelIO").joinToString("\n") { it.msg }

    @Test
    fun trackEventReachesAmplitude() {
        recordAmplitude()
        // A command with no result still replies, with JsonNull as its result.
        assertEquals(JsonNull, result("TrackEvent", ""","telemetry":{"name":"view_item","properties":{"item":"A1"},"providers":["AMPLITUDE"]}"""))
        val event = amplitudeEvent { it.getString("event_type") == "view_item" }!!
        assertEquals("A1", event.getJSONObject("event_properties").getString("item"))
        // The Braze purchase variant is checked only for its reply.
        assertEquals(JsonNull, result("TrackEvent", ""","telemetry":{"name":"purchase","properties":{"product_id":"A1","price":"1000"},"providers":["BRAZE"],"purchase":true}"""))
    }

    @Test
    fun setUserIdReachesAmplitude() {
        result("SetUserId", ""","value":"member-7"""")
        // The user id may be applied after the reply, so it is polled with waitFor.
        assertTrue(waitFor { Amplitude.getInstance().userId == "member-7" })
    }

    @Test
    fun setUserPropertyReachesItsProvider() {
        recordAmplitude()
        result("SetUserProperty", ""","key":"grade","value":"gold","providers":["AMPLITUDE"]""")
        assertEquals("gold", amplitudeProperty("\$set", "grade"))
    }

    @Test
    fun authorizationIsNotDeterminedUntilRequested() {
        val activity = startMain()
        // All three calls share one activity, so the status read after RequestAuthorization
        // reflects that request.
        assertEquals("notDetermined", activity.post("GetAuthorizationStatus")!!["result"]!!.jsonPrimitive.content)
        assertEquals("authorized", activity.post("RequestAuthorization")!!["result"]!!.jsonPrimitive.content)
        assertEquals("authorized", activity.post("GetAuthorizationStatus")!!["result"]!!.jsonPrimitive.content)
    }

    @Test
    fun kakaoAccessTokenIsAnswered() {
        assertTrue(result("GetKakaoAccessToken").jsonPrimitive.content.isNotBlank())
    }

    @Test
    fun statusBarStyleSetsTheIcons() {
        val activity = startMain()
        activity.post("SetStatusBarStyle", ""","style":"dark"""")
        val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        // Masking with the flag isolates one bit: "dark" sets APPEARANCE_LIGHT_STATUS_BARS and
        // "light" clears it, whatever the other appearance bits hold.
        assertEquals(light, activity.window.insetsController!!.systemBarsAppearance and light)
        activity.post("SetStatusBarStyle", ""","style":"light"""")
        assertEquals(0, activity.window.insetsController!!.systemBarsAppearance and light)
    }

    @Test
    fun setHiddenHidesTheAppBar() {
        val activity = startMain()
        assertEquals(JsonNull, activity.post("SetHidden", ""","hidden":true,"animated":false""")!!["result"])
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun deviceIdIsTheStoredOne() {
        assertEquals(koin<DeviceIdReader>().get(), result("GetDeviceId").jsonPrimitive.content)
    }

    @Test
    fun stopLoadingIndicatorHidesIt() {
        val activity = startMain()
        activity.post("StopLoadingIndicator")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingIndicator).visibility)
    }

    @Test
    fun pushTokenIsTheRegistrationToken() {
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, result("GetPushNotificationToken").jsonPrimitive.content)
    }

    @Test
    fun applicationConfigurationIsSavedAndRead() {
        val activity = startMain()
        // Before any save the configuration is production. After the save, both the repository and
        // a second read give the custom host.
        assertEquals("""{"webFrontHost":{"type":"production"}}""", activity.post("GetApplicationConfiguration")!!["result"].toString())
        activity.post("SaveApplicationConfiguration", ""","configuration":{"webFrontHost":{"type":"custom","address":"https://preview.vercel.app/"}}""")
        assertEquals(ApplicationConfiguration(ApplicationConfiguration.Host.Custom("https://preview.vercel.app/")), koin<ApplicationConfigurationRepository>().read())
        assertEquals("""{"webFrontHost":{"type":"custom","address":"https://preview.vercel.app/"}}""", activity.post("GetApplicationConfiguration")!!["result"].toString())
    }

    @Test
    fun getValueReadsRemoteConfig() {
        remoteConfig("""{"banner_text":"여름 특가"}""")
        assertEquals("여름 특가", result("GetValue", ""","key":"banner_text"""").jsonPrimitive.content)
    }

    @Test
    fun notificationSettingsOpen() {
        result("OpenSystemNotificationSetting")
        val intent = nextStarted()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun signedInAndOutSetAndUnsetAmplitudeProperties() {
        recordAmplitude()
        val activity = startMain()
        // SignedIn is an event, so it gets no reply. With kakaoId set, the expected login_channel
        // is kakao, and FEMALE is expected as female.
        assertNull(activity.post("SignedIn", ""","userProfile":{"id":"u","displayName":"d","createdTimeUtc":1700000000000,"birthday":null,"gender":"FEMALE","socialAccounts":{"kakaoId":3000000000,"appleId":null},"yearOfBirth":1990,"dateOfBirth":{"month":3,"day":7}}"""))
        assertEquals("kakao", amplitudeProperty("\$set", "login_channel"))
        assertEquals("female", amplitudeProperty("\$set", "gender"))
        activity.post("SignedOut")
        // After SignedOut, the property appears under $unset with "-" as its value.
        assertEquals("-", amplitudeProperty("\$unset", "login_channel"))
    }

    @Test
    fun appReviewOpensTheStorePage() {
        // RequestAppReview is an event and gets no reply, yet it opens the same store page as
        // OpenMarket.
        assertNull(startMain().post("RequestAppReview"))
        assertEquals(Uri.parse("market://details?id=kr.jalmerio.jalmerio"), nextStarted()!!.data)
    }

    @Test
    fun showShareOffersTheText() {
        result("ShowShare", ""","title":"제주 여행","url":"https://m.travelshop.example/p/1"""")
        val chooser = nextStarted()!!
        // The started intent is a chooser. The send intent inside it carries the title and the url
        // separated by a blank line.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("제주 여행\n\nhttps://m.travelshop.example/p/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun openMarketOpensTheStore() {
        result("OpenMarket")
        assertEquals(Uri.parse("market://details?id=kr.jalmerio.jalmerio"), nextStarted()!!.data)
    }

    @Test
    fun channelTalkUserIsUpdatedAndDeleted() {
        val activity = startMain()
        activity.post("UpdateChannelTalkUser", ""","memberId":"m-1","email":"a@b.kr","name":"민지"""")
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // The member id is stored in preferences as well as in the ChannelIO boot config, and
        // DeleteChannelTalkUser removes the stored one.
        assertEquals("m-1", preferences.getString("channel_talk_member_id", null))
        assertEquals("a@b.kr", ChannelIO.user!!.profile["email"])
        assertEquals("m-1", ChannelIO.bootConfig!!.memberId)
        activity.post("DeleteChannelTalkUser")
        assertNull(preferences.getString("channel_talk_member_id", null))
    }

    @Test
    fun channelTalkMessengerShows() {
        result("ShowChannelTalk")
        assertTrue(channelLog().contains("showMessenger over HybridWebActivity"))
    }

    @Test
    fun channelTalkProductViewIsTracked() {
        result("SetChannelTalkProductView", ""","id":"p1","name":"제주","amount":1000""")
        assertTrue(channelLog().contains("track ProductView {id=p1, name=제주, amount=1000}"))
    }

    @Test
    fun channelTalkCheckoutIsTracked() {
        result("SetChannelTalkCheckoutComplete", ""","reservationCode":"R-9"""")
        assertTrue(channelLog().contains("track CheckoutComplete {예약번호=R-9}"))
    }

    @Test
    fun pdfViewerOpensTheFile() {
        val data = Base64.encodeToString("%PDF-1.4".toByteArray(), Base64.DEFAULT)
        val activity = startMain()
        // The ../ prefix does not escape the cache directory: the file is written as ticket.pdf
        // directly inside it and then opened through the app's file provider.
        activity.post("ShowPdfViewer", ""","fileName":"../ticket.pdf","fileBase64Data":"$data"""")
        assertEquals("%PDF-1.4", File(activity.cacheDir, "ticket.pdf").readText())
        val view = nextStarted()!!
        assertEquals("application/pdf", view.type)
        assertEquals("kr.jalmerio.jalmerio.fileprovider", view.data!!.authority)
    }

    @Test
    fun downloadPdfAsksWhereAndWrites() {
        val data = Base64.encodeToString("%PDF-1.7".toByteArray(), Base64.DEFAULT)
        val activity = startMain()
        activity.post("DownloadPdf", ""","fileName":"voucher.pdf","fileBase64Data":"$data"""")
        // Started intents are drained until the save dialog appears. If nextStarted runs out
        // first, first throws.
        val ask = generateSequence { nextStarted() }.first { it.action == Intent.ACTION_CREATE_DOCUMENT }
        assertEquals("voucher.pdf", ask.getStringExtra(Intent.EXTRA_TITLE))
        val target = File(activity.cacheDir, "chosen.pdf")
        // Returns a file Uri as the user's choice, which the activity passes to
        // DownloadPdfCommandHandler to write the held bytes.
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        assertEquals("%PDF-1.7", target.readText())
    }

    @Test
    fun completeBridgeLoadRemovesTheSplashOverlay() {
        val activity = startMain()
        // Ten milliseconds in, the splash background is still visible. After the event and another
        // 500, the overlay must be gone.
        advance(10)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash_view_background).visibility)
        assertNull(activity.post("CompleteBridgeLoad"))
        advance(500)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splash_view_background).visibility)
    }

    @Test
    fun malformedOrUnknownMessagesGetNoReplyAndTheBridgeGoesOn() {
        val activity = startMain()
        // An unknown type has no handler, so it gets only a warning and no reply.
        assertNull(activity.post("NoSuchCommand"))
        val native = shadowOf(activity.webView).getJavascriptInterface("native")
        // Calls the registered interface directly with text that is not JSON, so parsing throws
        // inside postMessage and is caught.
        native.javaClass.getMethod("postMessage", String::class.java).invoke(native, "{not json")
        // The data has no style field and carries an unknown key, so decoding to the handler's
        // class fails and nothing is sent back.
        assertNull(activity.post("SetStatusBarStyle", ""","no_style":1"""))
        // A valid command still gets a reply after these failures.
        assertTrue(activity.post("GetDeviceId") != null)
    }
}
