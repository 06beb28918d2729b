/*
 * Builds each link handler on a started activity, or takes it from Koin, and feeds it URLs. Each
 * test checks the return value of canHandle or handle, then reads the intent it started through
 * nextStarted. The app-link test toggles Robolectric's activity checks and installed packages to
 * reach both the store fallback and the direct app launch.
 */
package kr.jalmerio.jalmerio

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.ExternalApplicationLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.ExternalOneLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.SystemApplicationLinkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Which links each handler takes and where it sends them. */
class LinksTest : JalmerioTest() {
    @Test
    fun mailAndPhoneLinksOpenSystemApps() {
        val handler = SystemApplicationLinkHandler(startMain())
        // mailto opens a send-to intent and tel opens the dialer; an https page is not taken.
        assertTrue(handler.handle("mailto:help@jalmerio.kr"))
        assertEquals(Intent.ACTION_SENDTO, nextStarted()!!.action)
        assertTrue(handler.handle("tel:0212345678"))
        assertEquals(Intent.ACTION_DIAL, nextStarted()!!.action)
        assertFalse(handler.canHandle("https://m.travelshop.example/"))
    }

    @Test
    fun oneLinksOfOthersOpenOutside() {
        val handler = ExternalOneLinkHandler(startMain())
        // OneLinks on the app's own subdomain are left alone; others open outside the app in a
        // browsable new-task intent.
        assertFalse(handler.canHandle("https://jalmerio.onelink.me/abc"))
        assertTrue(handler.handle("https://partner.onelink.me/abc"))
        val intent = nextStarted()!!
        assertEquals(Uri.parse("https://partner.onelink.me/abc"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && intent.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun appLinksOpenTheAppOrFallBackToItsStorePage() {
        val handler = ExternalApplicationLinkHandler(startMain())
        // An intent: URL whose fragment names both the scheme and the package to launch.
        val card = "intent://pay?x=1#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"
        // With activity checks on, starting an unresolved intent throws, so the handler must fall
        // back; here only the store activity is registered for market: URLs.
        shadowOf(app).checkActivities(true)
        val store = android.content.ComponentName("com.android.vending", "Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market"); addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE) })
        assertTrue(handler.handle(card))
        // The app is not installed, so the handler opens the store page for the package named in
        // the URL.
        assertEquals(Uri.parse("market://details?id=kvp.jjy.MispAndroid320"), nextStarted()!!.data)
        assertTrue(handler.handle("market://details?id=com.kakao.talk"))
        assertEquals(Uri.parse("market://details?id=com.kakao.talk"), nextStarted()!!.data)
        // A scheme URL that nothing resolves and that the test expects no fallback for returns
        // false.
        assertFalse(handler.handle("kakaolink://send?appkey=k"))
        shadowOf(app).checkActivities(false)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "kvp.jjy.MispAndroid320" })
        // With checks off and the package installed, the intent is launched with its package set.
        assertTrue(handler.handle(card))
        assertEquals("kvp.jjy.MispAndroid320", nextStarted()!!.`package`)
        // This scheme is taken (true), but no intent with it is started.
        assertTrue(handler.handle("vguardend://done"))
        assertTrue(generateSequence { nextStarted() }.none { it.data?.scheme == "vguardend" })
    }

    @Test
    fun packagesAreNamedByScheme() {
        // tryParse maps a URL to its target package by scheme; for intent: URLs it uses the scheme
        // field, and it returns null for https.
        fun packageOf(url: String) = ExternalApplicationLinkHandler.IntentParser.tryParse(url)?.`package`
        assertEquals("kvp.jjy.MispAndroid320", packageOf("ispmobile://pay"))
        assertEquals("com.kakao.talk", packageOf("kakaotalk://inappbrowser"))
        assertEquals("com.kakao.talk", packageOf("intent://plusfriend#Intent;scheme=kakaobizchat;end"))
        assertEquals("com.kbcard.kbkookmincard", packageOf("kb-acp://pay"))
        assertNull(packageOf("https://m.travelshop.example/"))
    }

    @Test
    fun deepLinksAreNormalisedAndWaitForTheMainScreen() {
        val handler = koin<DeepLinkHandler>()
        assertFalse(handler.handle("https://www.example.com/"))
        // Before the main screen exists, a jalmerio- prefixed link is held (handle returns false)
        // and consumeDeferredDeeplink returns it as plain https.
        assertFalse(handler.handle("jalmerio-https://m.travelshop.example/later"))
        assertEquals("https://m.travelshop.example/later", handler.consumeDeferredDeeplink())
        // http and https both pass on the app's www and m hosts; a host that merely ends with the
        // name is rejected.
        assertTrue(handler.canHandle("http://www.jalmerio.kr/") && handler.canHandle("https://m.jalmerio.kr/"))
        assertFalse(handler.canHandle("https://www.notjalmerio.kr/"))
        handler.handle("jalmerio://m.travelshop.example/kept")
        val main = startMain()
        idle()
        assertEquals("https://m.travelshop.example/kept", shadowOf(main.webView).lastLoadedUrl)
        // Once the main screen exists, the link is handled at once and loads after idle.
        assertTrue(handler.handle("jalmerio://m.travelshop.example/now"))
        idle()
        assertEquals("https://m.travelshop.example/now", shadowOf(main.webView).lastLoadedUrl)
    }
}
