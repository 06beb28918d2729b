/*
 * Drives the splash activity under Robolectric through its startup checks and the screens it opens
 * afterwards. If the app is available, it opens the home page. While remote status says
 * unavailable, it shows the server's notice again after each dismissal. If the version is below
 * the minimum, it shows an update dialog and then a market link. Links from intent data, push
 * extras, dynamic links and new intents are opened in the main screen. The helpers read the latest
 * AlertDialog, press its positive button, and take started intents until one for HybridWebActivity
 * marked isMain turns up.
 */
package kr.jalmerio.jalmerio

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kr.jalmerio.jalmerio.application.activities.SplashActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The splash screen: checks, then the main screen; the links and pushes it takes in. */
class SplashTest : JalmerioTest() {
    /**
     * setup() creates, starts and resumes the splash activity; when no intent is given, it is a
     * plain ACTION_MAIN launch.
     */
    private fun splash(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { advance(100) }

    private fun dialogText(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Joins title and message as "title / message", for example "알림 / 점검 중입니다"; if either view
        // is missing, the !! fails the test.
        return "${dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text} / ${dialog.findViewById<TextView>(android.R.id.message)!!.text}"
    }

    private fun dismissDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(100)
    }

    /**
     * Takes started intents one by one until it finds a HybridWebActivity intent, and returns its
     * url extra; intents for other activities are used up on the way. Returns null when none is
     * found, and asserts that the found intent is marked isMain.
     */
    private fun mainScreenUrl(): String? {
        advance(1000)
        return generateSequence { nextStarted() }
            .firstOrNull { it.component?.className == HybridWebActivity::class.java.name }
            ?.also { assertTrue(it.getBooleanExtra("isMain", false)) }
            ?.getStringExtra("url")
    }

    @Test
    fun availableAppGoesToTheHomePage() {
        // Debug logging makes AppsFlyer write the sendTrackingWithEvent lines that the test waits
        // for.
        AppsFlyerLib.getInstance().setDebugLog(true)
        val controller = splash()
        assertTrue(waitFor { ShadowLog.getLogs().any { it.msg.contains("sendTrackingWithEvent: app_open") } })
        assertEquals(HOME, mainScreenUrl())
        assertTrue(controller.get().isFinishing)
        // After the splash, the first-run preference is stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shared_preference_run_first", true))
    }

    @Test
    fun unavailableShowsTheServersMessageUntilTheServerIsAvailable() {
        // Unavailable status with a server message; the splash shows it as the dialog message
        // under the title 알림.
        remoteConfig("""{"app_is_availabe":false,"app_unavailabe_message":"점검 중입니다","app_minimum_version_number":600}""", fetch = false)
        splash()
        assertEquals("알림 / 점검 중입니다", dialogText())
        // The count is taken before dismissing, so the +1 below proves the notice is shown again
        // while the app is still unavailable.
        val shown = ShadowDialog.getShownDialogs().size
        dismissDialog()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        assertNull(mainScreenUrl())
        // After remote config turns available, the next dismissal lets the splash go on to the
        // home page.
        remoteConfig("""{"app_is_availabe":true,"app_minimum_version_number":600}""")
        dismissDialog()
        assertEquals(HOME, mainScreenUrl())
    }

    @Test
    fun tooOldVersionAsksForAnUpdateAndOpensTheMarket() {
        // A minimum of 662 is above this app's version, as the update dialog asserted below shows.
        remoteConfig("""{"app_is_availabe":true,"app_minimum_version_number":662}""", fetch = false)
        splash()
        assertTrue(dialogText().startsWith("업데이트 / 새로운 버전"))
        dismissDialog()
        // The positive button opens the store page for the app's package instead of the main
        // screen.
        val next = nextStarted()!!
        assertEquals(Uri.parse("market://details?id=kr.jalmerio.jalmerio"), next.data)
        assertNull(mainScreenUrl())
    }

    @Test
    fun linkInTheIntentIsOpenedInTheMainScreen() {
        // The jalmerio scheme in the intent data is opened as https.
        splash(Intent(Intent.ACTION_VIEW, Uri.parse("jalmerio://m.travelshop.example/product/1")))
        assertEquals("https://m.travelshop.example/product/1", mainScreenUrl())
    }

    @Test
    fun pushUrlExtraIsOpenedInTheMainScreen() {
        // The push_url extra is opened unchanged.
        splash(Intent(Intent.ACTION_MAIN).putExtra("push_url", "https://www.jalmerio.kr/event/3"))
        assertEquals("https://www.jalmerio.kr/event/3", mainScreenUrl())
    }

    @Test
    fun dynamicLinkIsOpenedInTheMainScreen() {
        splash(Intent(Intent.ACTION_VIEW, Uri.parse("https://jalmerio.page.link/?link=https%3A%2F%2Fwww.jalmerio.kr%2Fsale")))
        assertEquals("https://www.jalmerio.kr/sale", mainScreenUrl())
    }

    @Test
    fun newIntentUrlIsOpenedInTheMainScreen() {
        val controller = splash()
        val main = startMain()
        // A new intent sent to the splash carrying a url extra must load into the main screen that
        // is already running, with the scheme rewritten to https.
        controller.newIntent(Intent().putExtra("url", "jalmerio://m.travelshop.example/a"))
        idle()
        assertEquals("https://m.travelshop.example/a", shadowOf(main.webView).lastLoadedUrl)
    }

    @Test
    fun pushOpenClicksTheAppsFlyerAttributionLink() {
        // Capacity 1: only the first request is kept, and offer drops any later ones.
        val requests = ArrayBlockingQueue<String>(1)
        // Port 8080 is the development API host, so the attribution click is expected to reach
        // this server.
        val server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            createContext("/") { exchange ->
                requests.offer(exchange.requestURI.toString())
                // A length of -1 sends the 200 with no body.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        try {
            AppsFlyerLib.getInstance().setDebugLog(true)
            koin<ApplicationConfigurationRepository>().save(ApplicationConfiguration(ApplicationConfiguration.Host.Development))
            // Push-style extras that the test expects to be copied into query parameters of the
            // click request.
            splash(Intent(Intent.ACTION_MAIN).putExtra("pid", "braze_int").putExtra("c", "summer").putExtra("af_click_lookback", "7d").putExtra("is_retargeting", "true"))
            // Waits up to 10 seconds for the click; if none arrives, the !! fails the test.
            val request = Uri.parse(requests.poll(10, TimeUnit.SECONDS)!!)
            assertTrue(waitFor { ShadowLog.getLogs().any { it.msg.contains("sendTrackingWithEvent: push_open") } })
            assertEquals("/appsflyer/kr.jalmerio.jalmerio", request.path)
            assertEquals("braze_int", request.getQueryParameter("pid"))
            assertEquals("summer", request.getQueryParameter("c"))
            assertEquals("7d", request.getQueryParameter("af_click_lookback"))
            assertEquals("true", request.getQueryParameter("is_retargeting"))
            // The advertising_id parameter must equal the id that AdvertisingIdClient reports for
            // this app.
            assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, request.getQueryParameter("advertising_id"))
        } finally {
            server.stop(0)
        }
    }
}
