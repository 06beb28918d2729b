/*
 * Shared base for the app's Robolectric tests. ScriptsWebView replaces the WebView shadow so that
 * every evaluated script is kept. JalmerioTest runs the real Application and offers helpers to
 * start HybridWebActivity, run the main looper, pop started intents, find the WebView, post bridge
 * messages and read their replies. It also serves a remote config from a temporary file and
 * records Amplitude events through a middleware. After each test, Koin is stopped and the served
 * config is cleared and fetched again. The Amplitude recorder sits in the companion object, so it
 * stays installed across tests once it has been added.
 */
package kr.jalmerio.jalmerio

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.amplitude.api.Amplitude
import com.amplitude.api.Middleware
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kr.jalmerio.jalmerio.application.JalmerioApplication
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.JavascriptInterface
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import android.webkit.ValueCallback

/** Robolectric's WebView, keeping every script evaluated, not only the last. */
@Implements(WebView::class)
class ScriptsWebView : ShadowWebView() {
    /**
     * One list per WebView shadow, appended to on each evaluation and not cleared during the
     * WebView's life.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Recorded before the super call so that the parent still updates lastEvaluatedJavascript
        // and runs the callback.
        scripts += script
        super.evaluateJavascript(script, callback)
    }
}

/** The app as Android starts it (Application from the manifest), with helpers to drive it. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ScriptsWebView::class])
abstract class JalmerioTest {
    /**
     * The cast throws if the manifest's Application is not JalmerioApplication.
     */
    val app get() = RuntimeEnvironment.getApplication() as JalmerioApplication

    @After
    fun stopTheAppsKoin() {
        // Koin's global context must be stopped, or the next test's application start could not
        // start Koin again.
        stopKoin()
        System.clearProperty("firebase.remoteConfig")
        // With the property cleared, fetching again keeps values served by one test from carrying
        // into the next.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Resolves from the global Koin the app started, so it works only while a test's app is
     * running.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Runs every task that is due now on the paused main looper; advance also moves the clock, so
     * advance(2500) runs work posted with a 2000 ms delay.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Pops the oldest started intent that has not been read yet, or returns null when none are
     * left.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun startMain(url: String? = HOME, isMain: Boolean = true): HybridWebActivity = mainController(url, isMain).get()

    fun mainController(url: String? = HOME, isMain: Boolean = true): ActivityController<HybridWebActivity> {
        val intent = Intent(app, HybridWebActivity::class.java).putExtra("isMain", isMain)
        // With url null, the extra is left out entirely, not stored as null.
        url?.let { intent.putExtra("url", it) }
        // setup() drives create, start, resume and visible, so the returned activity is fully
        // shown.
        return Robolectric.buildActivity(HybridWebActivity::class.java, intent).setup()
    }

    /**
     * A depth-first search of the window's views; !! throws if the screen has no WebView.
     */
    val HybridWebActivity.webView: WebView get() = findWebView(window.decorView)!!

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    val HybridWebActivity.scripts: List<String> get() = Shadow.extract<ScriptsWebView>(webView).scripts

    val HybridWebActivity.lastScript: String? get() = shadowOf(webView).lastEvaluatedJavascript

    /** Posts a MessageEnvelope to the `native` interface, as the page does, and returns the reply's data. */
    fun HybridWebActivity.post(type: String, fields: String = "", id: String = "request-1"): JsonObject? {
        // Keeps the previous script so that only a newly evaluated reply counts; if none is new,
        // the result is null.
        val before = lastScript
        (shadowOf(webView).getJavascriptInterface("native") as JavascriptInterface).postMessage(
            """{"topic":"test","message":{"id":"$id","data":{"__type":"$type"$fields},"tracingProperties":{"parentId":null}}}"""
        )
        idle()
        val script = lastScript?.takeIf { it != before && it.startsWith("window.postMessage(") } ?: return null
        // For window.postMessage({...}, location.origin); it strips the call's text and leaves the
        // envelope JSON.
        val envelope = Json.parseToJsonElement(script.removePrefix("window.postMessage(").removeSuffix(", location.origin);")).jsonObject
        // Kotlin's assert checks the reply's parentId against the request id only when JVM
        // assertions are enabled.
        assert(envelope.toString().contains("\"parentId\":\"$id\""))
        // Throws if the reply has no message or data object.
        return envelope["message"]!!.jsonObject["data"]!!.jsonObject
    }

    /** Serves TEMPLATE as the remote config and fetches it, as the app's splash does. */
    fun remoteConfig(template: String, fetch: Boolean = true) {
        // The file lives until the JVM exits; the system property tells the remote config where to
        // read it from.
        val file = File.createTempFile("remote-config", ".json").apply { writeText(template); deleteOnExit() }
        System.setProperty("firebase.remoteConfig", file.path)
        if (fetch) FirebaseRemoteConfig.getInstance().fetchAndActivate()
        idle()
    }

    /** Whether CONDITION holds within five seconds (for SDKs that work on their own threads). */
    fun waitFor(condition: () -> Boolean): Boolean {
        // Polls every 20 ms; it returns true as soon as the condition holds, and false on the
        // first check after 5000 ms.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) return false
            Thread.sleep(20)
        }
        return true
    }

    /** The first event (identify events included) that reaches Amplitude and matches, or null. */
    fun amplitudeEvent(match: (JSONObject) -> Boolean): JSONObject? =
        if (waitFor { amplitudeEvents.any(match) }) amplitudeEvents.first(match) else null

    /**
     * Finds the first event whose user_properties holds the given operation object with that key,
     * then returns that key's value.
     */
    fun amplitudeProperty(operation: String, key: String): Any? = amplitudeEvent {
        it.optJSONObject("user_properties")?.optJSONObject(operation)?.has(key) == true
    }?.getJSONObject("user_properties")?.getJSONObject(operation)?.get(key)

    companion object {
        const val HOME = "https://m.travelshop.example/"
        // A copy-on-write list, so tests can read it while the SDK's thread appends events.
        private val amplitudeEvents = java.util.concurrent.CopyOnWriteArrayList<JSONObject>()
        // Records each event, then passes the payload on so that the SDK still handles it.
        private val recorder = Middleware { payload, next ->
            amplitudeEvents += payload.event
            next.run(payload)
        }

        // Stops the static recorder from being added twice, since it stays on the shared Amplitude
        // instance.
        private var recording = false

        fun recordAmplitude() {
            // Each call starts a test with no recorded events.
            amplitudeEvents.clear()
            if (!recording) Amplitude.getInstance().addEventMiddleware(recorder)
            recording = true
        }
    }
}
