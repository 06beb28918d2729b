/*
 * Calls LegacyJavascriptInterface methods directly on a freshly started main screen, as the page
 * would, and checks their effects. These are toasts, Amplitude events, an AppsFlyer debug log
 * line, the action bar and back handling. Calls that post work to the main thread are followed by
 * idle before asserting.
 */
package kr.jalmerio.jalmerio

import android.widget.Toast
import com.appsflyer.AppsFlyerLib
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.LegacyJavascriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The page's older `jalmerioInterface` bridge. */
class LegacyBridgeTest : JalmerioTest() {
    /**
     * The object the activity registered under jalmerioInterface, cast to its type.
     */
    private val HybridWebActivity.legacy get() = shadowOf(webView).getJavascriptInterface("jalmerioInterface") as LegacyJavascriptInterface

    @Test
    fun showToastShowsNonBlankMessages() {
        val legacy = startMain().legacy
        // A message of only whitespace shows no toast.
        legacy.showToast(" ")
        assertEquals(0, ShadowToast.shownToastCount())
        legacy.showToast("저장했습니다")
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun trackEventAndSendFirebaseEventGoToAmplitude() {
        // Started before the activity, so events sent during start are captured too.
        recordAmplitude()
        val legacy = startMain().legacy
        // The numeric 2 arrives as the string "2", while the null value and the array are dropped
        // from the properties.
        legacy.trackEvent("page_view", """{"page":"home","count":2,"none":null,"list":[1]}""")
        val properties = amplitudeEvent { it.getString("event_type") == "page_view" }!!.getJSONObject("event_properties")
        assertEquals("home", properties.getString("page"))
        assertEquals("2", properties.getString("count"))
        assertFalse(properties.has("none") || properties.has("list"))
        legacy.sendFirebaseEvent("old_event", null)
        assertTrue(amplitudeEvent { it.getString("event_type") == "old_event" } != null)
    }

    @Test
    fun trackAppsFlyerEventGoesToAppsFlyer() {
        // Debug logging makes the SDK log each event it sends; waitFor is needed because the SDK
        // sends on its own thread.
        AppsFlyerLib.getInstance().setDebugLog(true)
        startMain().legacy.trackAppsFlyerEvent("af_purchase", """{"af_revenue":"1000"}""")
        assertTrue(waitFor { ShadowLog.getLogs().any { it.msg.contains("sendTrackingWithEvent: af_purchase") } })
    }

    @Test
    fun accessTokenIsEmpty() {
        val legacy = startMain().legacy
        // Both values are returned as empty strings.
        assertEquals("", legacy.getAccessToken())
        assertEquals("", legacy.isLoginFromWeb())
    }

    @Test
    fun pressBackButtonAndActionBarComeFromThePage() {
        val activity = startMain()
        // Showing the bar is posted work, so idle runs before the check.
        activity.legacy.setActionBarHidden(false, false)
        idle()
        assertTrue(activity.supportActionBar!!.isShowing)
        // The page's back press behaves like one at the root: it shows the close toast.
        activity.legacy.pressBackButton()
        idle()
        assertEquals(app.getString(R.string.string_close_toast), ShadowToast.getTextOfLatestToast())
    }
}
