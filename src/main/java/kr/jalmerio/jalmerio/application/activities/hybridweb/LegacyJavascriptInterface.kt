/*
 * Bridges page JavaScript to native Android code, and the page calls each @JavascriptInterface
 * method through the name held in the companion object. Toasts are built on the application
 * context and restyled before they are shown. Event calls parse an optional JSON object string
 * into flat string parameters and pass them either to the injected telemeter for Amplitude or to
 * an AppsFlyer telemeter made for that call. Navigation and action-bar calls are posted to the
 * WebView so that they reach the owning activity on the UI thread.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.AppsFlyerEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

import org.json.JSONArray
import org.json.JSONObject

/**
 * window.{JS_INTERFACE_NAME} 로 주입되어 JS + Native 간에
 * 통신을 할 수 있는 인터페이스
 */
class LegacyJavascriptInterface(
    private val activity: HybridWebActivity,
    private val webView: WebView,
    private val telemeter: Telemeter,
) {
    @JavascriptInterface
    fun showToast(message: String?) {
        // Null, empty or whitespace-only messages show nothing.
        if (message.isNullOrBlank()) return
        val toast = Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT)
        // A toast whose view is already attached to a window, meaning it has a non-null token, is
        // dropped without being styled or shown.
        if (toast.view?.windowToken != null) return

        toast.configureToastStyle()
        toast.show()
    }

    private fun Toast.configureToastStyle() {
        // If the toast has no view, styling is skipped and the toast keeps its platform look.
        val toastContext = view?.context ?: return
        // Anchors the toast at the top centre, 50dp down from the top.
        setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, getPixelFromDp(toastContext, 50f))

        (view as LinearLayout).run {
            val horizontalPadding = getPixelFromDp(toastContext, 20f)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            minimumHeight = getPixelFromDp(toastContext, 60f)
            setBackgroundResource(R.drawable.bg_rect_black_round30)
        }

        // Both casts assume the default toast layout, a LinearLayout whose first child is the
        // message TextView; any other layout throws ClassCastException.
        val messageView =
            (view as LinearLayout).getChildAt(0) as TextView
        messageView.run {
            textSize = 14f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(toastContext, R.color.white))
            gravity = Gravity.CENTER
        }
    }

    /**
     * Converts dp to whole pixels with the display density, truncating the result; with no context
     * it assumes a density of 3, so 20dp becomes 60px.
     */
    private fun getPixelFromDp(context: Context?, dp: Float): Int =
        context?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                it.resources.displayMetrics
            ).toInt()
        } ?: (dp * 3).toInt()

    @JavascriptInterface
    fun sendTokenToAos(json: String?) {
    }

    @JavascriptInterface
    @Deprecated(message = "Use getAccessToken instead of", replaceWith = ReplaceWith("getAccessToken"))
    fun isLoginFromWeb(): String = getAccessToken()

    @JavascriptInterface
    fun getAccessToken(): String = ""

    @JavascriptInterface
    @Deprecated(message = "Use instead of", replaceWith = ReplaceWith("trackEvent"))
    fun sendFirebaseEvent(name: String?, data: String?) {
        trackEvent(name, data)
    }

    /**
     * Sends the event to Amplitude only. A null name drops the event, null or non-object data
     * sends it with null parameters, and malformed JSON throws from the parser.
     */
    @JavascriptInterface
    fun trackEvent(name: String?, data: String?) {
        if (name == null) return
        val params = deserializeEventParameters(data)
        telemeter.trackEvent(
            EventTelemetry(
                name,
                params,
                null,
                null,
                listOf(TelemetryProvider.AMPLITUDE)
            )
        )
    }

    @JavascriptInterface
    fun trackAppsFlyerEvent(name: String?, data: String?) {
        // Creates a new AppsFlyer telemeter on every call. Inside run, trackEvent resolves to that
        // telemeter's method, and the early return exits trackAppsFlyerEvent.
        AppsFlyerEventTelemeter(activity).run {
            if (name == null) return
            val params = deserializeEventParameters(data)
            trackEvent(
                EventTelemetry(
                    name,
                    params,
                    null,
                    null,
                    listOf(TelemetryProvider.APPS_FLYER),
                    false
                )
            )
        }
    }

    /**
     * Keeps only keys whose value is a non-null JSON primitive and stores its string content:
     * {"a":"x","b":2,"c":null,"d":[1]} yields a=x and b=2, dropping c because it is JsonNull and d
     * because it is not a primitive.
     */
    private fun deserializeEventParameters(parameters: String?): Map<String, String>? {
        if (parameters == null) return null

        val element = Json.parseToJsonElement(parameters)
        return if (element is JsonObject) {
            element
                .toMap()
                .mapValues { f ->
                    val primitive = f.value as? JsonPrimitive
                    primitive?.contentOrNull
                }
                .mapNotNull { (key, value) ->
                    value?.let { key to it }
                }
                .toMap()
        } else null
    }

    private fun getValueOrNull(primitive: JsonPrimitive): Any? {
        if (primitive.isString) return primitive.contentOrNull
        // Tries the narrowest type first, so 7 becomes an Int, 3000000000 fails intOrNull and
        // becomes a Long, 1.5 becomes a Double, and anything else keeps its raw text.
        return primitive.booleanOrNull ?: primitive.intOrNull ?: primitive.longOrNull ?: primitive.doubleOrNull ?: primitive.contentOrNull
    }

    @Suppress("UNUSED")
    private fun toBundle(parameters: Map<String, Any>): Bundle = Bundle().apply {
        // Values of unlisted types are skipped, and iterables are stored as string arrays built
        // from each element's toString().
        parameters.forEach { (key, value) ->
            when (value) {
                is Int -> putInt(key, value)
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is Iterable<*> -> putStringArray(key, value.map { it.toString() }.toTypedArray())
            }
        }
    }

    @Suppress("UNUSED")
    private fun toJson(parameters: Map<String, Any>): JSONObject = JSONObject().apply {
        // Unlisted value types are skipped, and iterables go through the JSONArray overload.
        parameters.forEach { (key, value) ->
            when (value) {
                is Int -> put(key, value)
                is String -> put(key, value)
                is Boolean -> put(key, value)
                is Long -> put(key, value)
                is Double -> put(key, value)
                is Iterable<*> -> put(key, toJson(value))
            }
        }
    }

    private fun toJson(value: Iterable<*>): JSONArray = JSONArray().apply {
        value.forEach {
            // Only scalar elements are kept, so nested lists or maps inside the iterable are left
            // out of the array.
            when(it) {
                is Int -> put(it)
                is String -> put(it)
                is Boolean -> put(it)
                is Long -> put(it)
                is Double -> put(it)
            }
        }
    }

    @JavascriptInterface
    fun openKaKaoChat(extra: String?) {
    }

    @JavascriptInterface
    fun notifyPaymentStatus(status: String) {
    }

    @JavascriptInterface
    fun showLoginPopup() {
    }

    @JavascriptInterface
    fun pressBackButton() {
        // JavaScript interface calls arrive on a WebView background thread, so the activity work
        // is posted to the UI thread; close and setActionBarHidden do the same.
        webView.post {
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @JavascriptInterface
    fun close() {
        webView.post {
            activity.closeWebView()
        }
    }

    @JavascriptInterface
    fun setActionBarHidden(hidden: Boolean, animated: Boolean) {
        webView.post {
            activity.setActionBarHidden(hidden, animated)
        }
    }

    companion object {
        const val JS_INTERFACE_NAME = "jalmerioInterface"
    }
}
