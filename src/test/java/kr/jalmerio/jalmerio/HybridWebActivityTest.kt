/*
 * Starts HybridWebActivity through the JalmerioTest helpers and drives its WebView by calling the
 * shadowed WebViewClient and WebChromeClient directly, as a real page load would. Each test builds
 * a fresh activity, fires a callback, back press or load, then runs the paused main looper with
 * idle or advance so that posted work runs. It then checks what Robolectric recorded: loaded URLs,
 * evaluated scripts, started intents, shown dialogs and toasts. Shown dialogs and started intents
 * build up in Robolectric's shadows during a test, so the tests take the newest dialog and pop
 * started intents in order with nextStarted.
 */
package kr.jalmerio.jalmerio

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebSettings
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.braze.models.inappmessage.InAppMessageSlideup
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.InAppMessageOperation
import com.zoyi.channel.plugin.android.ChannelIO
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.LegacyJavascriptInterface
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.JavascriptInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main web screen: its WebView, back and close, windows, dialogs, URLs, page results, fonts. */
class HybridWebActivityTest : JalmerioTest() {
    /**
     * The WebViewClient the activity set on its WebView, as kept by Robolectric's shadow; tests
     * call its callbacks in place of the page.
     */
    private val HybridWebActivity.client get() = shadowOf(webView).webViewClient
    /**
     * The WebChromeClient the activity set, used to raise window, dialog and file chooser events
     * by hand.
     */
    private val HybridWebActivity.chrome get() = shadowOf(webView).webChromeClient

    /**
     * Takes whichever dialog was shown last, so call it only after the dialog under test has
     * appeared; the cast throws if that dialog is not an androidx AlertDialog. The idle lets the
     * click's posted handlers finish before the caller asserts.
     */
    private fun clickPositive() {
        (ShadowDialog.getShownDialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun mainScreenLoadsTheUrlWithItsSettingsAndBridges() {
        // setup() has already run the whole lifecycle, so the first load, the settings and both
        // bridges are in place here.
        val activity = startMain()
        val webView = activity.webView
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" Jalmerio/25.08.29"))
        // Text zoom is expected to be capped at 120 percent, whatever the system font scale.
        assertTrue(webView.settings.textZoom <= 120)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.settings.mixedContentMode)
        assertTrue(shadowOf(webView).getJavascriptInterface("native") is JavascriptInterface)
        assertTrue(shadowOf(webView).getJavascriptInterface("jalmerioInterface") is LegacyJavascriptInterface)
        // The last script run at start injects the safe-area CSS variables.
        assertTrue(activity.lastScript!!.contains("--safe-area-inset-top"))
        // The first started intent is the one Robolectric records for Activity.requestPermissions,
        // which shows that the screen asks for permissions when it starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
    }

    @Test
    fun firstRunSplashOverlayStaysUntilTheLoadingIndicatorIsGone() {
        val activity = startMain()
        val overlay = activity.findViewById<View>(R.id.splash_view_background)
        // Four seconds pass and the overlay is still up, so the test expects it to wait for the
        // loading indicator rather than for a timer.
        advance(4000)
        assertEquals(View.VISIBLE, overlay.visibility)
        activity.stopLoadingIndicatorAnimating()
        // After the indicator stops, 2500 ms is enough for the overlay to be hidden.
        advance(2500)
        assertEquals(View.GONE, overlay.visibility)
        // The preference defaults to true, meaning first run; it must be false once the splash has
        // been dismissed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shared_preference_splash_screen_first", true))
    }

    @Test
    fun brazeInAppMessagesWaitForAUrlAndAreDiscardedOnIgnoredOnes() {
        // Only serves the ignore list and does not fetch it, so the value can only arrive through
        // a fetch the app makes at start.
        remoteConfig("""{"app_braze_ignore":{"ignorelist":["/checkout"]}}""", fetch = false)
        val activity = startMain()
        val listener = BrazeInAppMessageManager.getInstance().inAppMessageManagerListener
        // No URL has been visited yet, so the message is held back instead of being shown or
        // dropped.
        assertEquals(InAppMessageOperation.DISPLAY_LATER, listener.beforeInAppMessageDisplayed(InAppMessageSlideup()))
        // doUpdateVisitedHistory is how the activity learns the current URL; this path contains
        // the ignored /checkout, so the next message is discarded.
        activity.client.doUpdateVisitedHistory(activity.webView, "${HOME}checkout/1", false)
        assertEquals(InAppMessageOperation.DISCARD, listener.beforeInAppMessageDisplayed(InAppMessageSlideup()))
        activity.client.doUpdateVisitedHistory(activity.webView, "${HOME}product/1", false)
        assertEquals(InAppMessageOperation.DISPLAY_NOW, listener.beforeInAppMessageDisplayed(InAppMessageSlideup()))
    }

    @Test
    fun storedChannelTalkPushIsOpened() {
        // Stores a push before the activity exists; the assertion below expects starting the main
        // screen to consume it.
        ChannelIO.receivePushNotification(app, mapOf("provider" to "Channel.io", "chatId" to "1"))
        val activity = startMain()
        assertFalse(ChannelIO.hasStoredPushNotification(activity))
    }

    @Test
    fun backOnAJalmerioPageWithHistoryTellsThePage() {
        val activity = startMain()
        // Makes the WebView report that it has history to go back to.
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // On a HOME page with history, the back press is posted to the page as a BackPressed
        // message, and goBack is not called.
        assertTrue(activity.lastScript!!.startsWith("window.postMessage({\"topic\":\"BackPressed\""))
        assertEquals(0, shadowOf(activity.webView).goBackInvocations)
    }

    @Test
    fun backOnAnotherSiteGoesBack() {
        val activity = startMain("https://pay.example.com/")
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        // On another host the activity calls goBack itself, with no idle needed.
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
    }

    @Test
    fun backAtTheRootExitsOnTheSecondPress() {
        val activity = startMain()
        // At the root with no history, the first press only shows the close toast; the second
        // press finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(app.getString(R.string.string_close_toast), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upClosesAScreenThatIsNotTheRoot() {
        // isMain false and not the task root, so the Up item closes the screen instead of doing
        // anything else.
        val activity = startMain(isMain = false)
        shadowOf(activity).setIsTaskRoot(false)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun windowCloseClosesTheScreen() {
        val byLegacyClose = startMain(isMain = false).also { shadowOf(it).setIsTaskRoot(false) }
        (shadowOf(byLegacyClose.webView).getJavascriptInterface("jalmerioInterface") as LegacyJavascriptInterface).close()
        // The legacy close() takes effect only after idle, while onCloseWindow below finishes the
        // screen at once.
        idle()
        assertTrue(byLegacyClose.isFinishing)
        val byWindowClose = startMain(isMain = false).also { shadowOf(it).setIsTaskRoot(false) }
        byWindowClose.chrome.onCloseWindow(byWindowClose.webView)
        assertTrue(byWindowClose.isFinishing)
    }

    @Test
    fun windowOpenOpensANewScreenJoinedToThePage() {
        val opener = startMain()
        // onCreateWindow expects a WebViewTransport in message.obj; the new screen must put its
        // own WebView into it and then send the message.
        val transport = opener.webView.WebViewTransport()
        var delivered = false
        // The callback runs only if the message is actually sent, which is what delivered records.
        val message = Message.obtain(Handler(Looper.getMainLooper())) { delivered = true }.apply { obj = transport }
        assertTrue(opener.chrome.onCreateWindow(opener.webView, false, true, message))
        // Skips other started intents, such as the permission request, until the one that carries
        // the window's message id.
        val intent = generateSequence { nextStarted() }.first { it.hasExtra("createWindowMessageId") }
        // Starting that intent as a second activity is what joins it to the held message and
        // transport.
        val opened = Robolectric.buildActivity(HybridWebActivity::class.java, intent).setup().get()
        idle()
        assertSame(opened.webView, transport.webView)
        assertTrue(delivered)
    }

    @Test
    fun javaScriptDialogsAnswerThePage() {
        val activity = startMain()
        var confirmed: Boolean? = null
        val confirm = JsResult { confirmed = it.result }
        activity.chrome.onJsConfirm(activity.webView, HOME, "삭제할까요?", confirm)
        // The positive button confirms, so the page gets true.
        clickPositive()
        assertEquals(true, confirmed)
        var answer: String? = null
        val prompt = JsPromptResult { answer = (it as JsPromptResult).stringResult }
        activity.chrome.onJsPrompt(activity.webView, HOME, "이름", "민지", prompt)
        // The prompt is answered with the text in its field, here left as the default value.
        clickPositive()
        assertEquals("민지", answer)
        val alert = JsResult {}
        activity.chrome.onJsAlert(activity.webView, HOME, "완료", alert)
        // The alert dialog is shown through posted work, so the looper runs before its button is
        // found.
        idle()
        clickPositive()
        // The test expects the alert's result to be recorded as cancelled once the positive button
        // closes it.
        assertTrue(shadowOf(alert).wasCancelled())
    }

    @Test
    fun fileChooserAsksForStorageThenReturnsThePickedImages() {
        val activity = startMain()
        var picked: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { picked = it }
        // Without the permission, the chooser is not opened (false) and exactly one permission,
        // READ_MEDIA_IMAGES, is requested.
        assertFalse(activity.chrome.onShowFileChooser(activity.webView, callback, null))
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // With the permission granted, the same call opens a chooser and keeps the callback to
        // answer later.
        assertTrue(activity.chrome.onShowFileChooser(activity.webView, callback, null))
        val chooser = generateSequence { nextStarted() }.first { it.action == Intent.ACTION_CHOOSER }
        val image = Uri.parse("content://media/external/images/media/7")
        // The picked image's data URI reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), picked)
    }

    @Test
    fun loadUrlAppliesTheLinkHandlers() {
        val activity = startMain()
        activity.webView.loadUrl("tel:0212345678")
        // A tel: URL passed to loadUrl is routed to the link handlers: a dial intent starts and
        // the WebView keeps HOME as its last load.
        assertEquals(Intent.ACTION_DIAL, nextStarted()!!.action)
        assertEquals(HOME, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun urlsWaitForTheFirstPageThenLoadInPlaceOrInANewScreen() {
        // Starts with no url extra, so no page has finished loading yet.
        val controller = mainController(url = null)
        val activity = controller.get()
        activity.load(Uri.parse("${HOME}first"))
        // A URL given before the first page finishes is held, not loaded.
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        // Finishing the first page, even with a null URL, releases the held URL.
        activity.client.onPageFinished(activity.webView, null)
        assertEquals("${HOME}first", shadowOf(activity.webView).lastLoadedUrl)
        // A new intent whose URL is on the HOME host loads in this screen.
        controller.newIntent(Intent().putExtra("url", "${HOME}second"))
        assertEquals("${HOME}second", shadowOf(activity.webView).lastLoadedUrl)
        // A URL on another host opens a new screen that receives it as the url extra.
        activity.load(Uri.parse("https://pay.example.com/"))
        assertEquals("https://pay.example.com/", nextStarted()!!.getStringExtra("url"))
        activity.load(Uri.parse("https://mytravelshop.example/"))
        val other = nextStarted()!!
        assertEquals("https://mytravelshop.example/", other.getStringExtra("url"))
        // For this host the started intent also carries FLAG_ACTIVITY_NEW_TASK; only the url is
        // checked for the pay host.
        assertTrue(other.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun failedLoadHidesThePageAndATransientOneOffersARetry() {
        val activity = startMain()
        // Dialogs shown at start are counted so that only new dialogs are compared.
        val shown = ShadowDialog.getShownDialogs().size
        // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME: the page is hidden once it finishes, but
        // no retry dialog appears.
        activity.client.onReceivedError(activity.webView, -10, "unsupported scheme", HOME)
        activity.client.onPageFinished(activity.webView, HOME)
        assertEquals(View.INVISIBLE, activity.webView.visibility)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, which the test expects to bring up a retry dialog
        // once the page finishes.
        activity.client.onReceivedError(activity.webView, -2, "host lookup", HOME)
        activity.client.onPageFinished(activity.webView, HOME)
        idle()
        clickPositive()
        // Retry reloads exactly once and shows the loading indicator again.
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingIndicator).visibility)
    }

    @Test
    fun finishedPageGetsWindowCloseStylesAndSafeArea() {
        val activity = startMain()
        activity.client.onPageFinished(activity.webView, HOME)
        // All evaluated scripts are joined, because lastScript keeps only the final one.
        val scripts = activity.scripts.joinToString("\n")
        // window.close is redirected to the legacy bridge's close, which closes the screen.
        assertTrue(scripts.contains("window.close = () => window.jalmerioInterface.close();"))
        assertTrue(scripts.contains("-webkit-touch-callout: none;"))
        assertTrue(scripts.contains("-webkit-tap-highlight-color"))
        // The safe-area script is expected to run last, after the other injected scripts.
        assertTrue(activity.lastScript!!.contains("--safe-area-inset-top"))
        assertEquals(View.VISIBLE, activity.webView.visibility)
    }

    @Test
    fun firstUrlDecidesTheActionBar() {
        // A first URL on the HOME host hides the action bar; another host shows it.
        assertFalse(startMain().supportActionBar!!.isShowing)
        assertTrue(startMain("https://pay.example.com/").supportActionBar!!.isShowing)
    }

    @Test
    fun pretendardStylesheetsAndFontsComeFromTheAssets() {
        val activity = startMain()
        // A request with only a URL set; it is not the main frame, it is a GET, and it has no
        // headers.
        fun request(url: String) = activity.client.shouldInterceptRequest(activity.webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The stylesheet is matched by its path and file name and is served from the app's assets
        // as text/css.
        val css = request("https://cdn.example.com/pretendard/pretendard-dynamic-subset.css")!!
        assertEquals("text/css", css.mimeType)
        assertArrayEquals(app.assets.open("fonts/Pretendard.css").readBytes(), css.data.readBytes())
        // A font file is served from the asset that has the same file name, as font/woff2.
        val font = request("https://cdn.example.com/pretendard/Pretendard-Light.woff2")!!
        assertEquals("font/woff2", font.mimeType)
        assertArrayEquals(app.assets.open("fonts/Pretendard-Light.woff2").readBytes(), font.data.readBytes())
        // null means the WebView loads other URLs from the network as usual.
        assertNull(request("https://cdn.example.com/other.css"))
    }
}
