/*
 * Unpacks each page message, decodes its data with the serializer stored for its __type, runs that
 * handler and posts any result back under the same topic. Handlers sit in one map behind
 * type-erased closures, so postMessage deals only in JsonElement. The reply closure carries the
 * topic and request id on to sendResponse.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

import android.webkit.WebView
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import timber.log.Timber

/**
 * window.native: the page posts a [MessageEnvelope] as JSON, the handler registered for its data's
 * __type handles it, and a result given to the completion goes back to the page as a
 * [ResponseMessageData] whose parentId is the request's id.
 */
class JavascriptInterface(
    private val activity: HybridWebActivity,
    private val webView: WebView,
) {
    private val handlers = mutableMapOf<String, (JsonElement, (JsonElement) -> Unit) -> Unit>()

    inline fun <reified TMessageData : MessageData, reified TResult> addHandler(
        handler: WebViewMessageHandler<TMessageData, TResult>,
    ) {
        // The key is the class's simple name, so DownloadPdf answers data whose __type is
        // "DownloadPdf". A later class with the same simple name replaces the earlier one, and an
        // anonymous class fails on the !!.
        addHandler(TMessageData::class.simpleName!!, serializer<TMessageData>(), serializer<TResult>(), handler)
    }

    @PublishedApi
    internal fun <TMessageData : MessageData, TResult> addHandler(
        type: String,
        dataSerializer: KSerializer<TMessageData>,
        resultSerializer: KSerializer<TResult>,
        handler: WebViewMessageHandler<TMessageData, TResult>,
    ) {
        // Decoding happens per message, not here. Data that fails to decode throws out to the
        // catch in postMessage and gets no reply.
        handlers[type] = { data, reply ->
            handler.handle(Json.decodeFromJsonElement(dataSerializer, data)) { result ->
                @Suppress("UNCHECKED_CAST")
                reply(Json.encodeToJsonElement(resultSerializer, result as TResult))
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun postMessage(message: String) {
        try {
            // The expected shape is {topic, message: {id, data: {__type, ...}}}. A missing key or
            // a non-object value throws and is logged below.
            val envelope = Json.parseToJsonElement(message).jsonObject
            val topic = envelope.getValue("topic").jsonPrimitive.content
            val request = envelope.getValue("message").jsonObject
            val requestId = request.getValue("id").jsonPrimitive.content
            val data = request.getValue("data")
            val type = data.jsonObject.getValue("__type").jsonPrimitive.content
            val handler = handlers[type] ?: return Timber.w("JavascriptInterface: no handler for $type")

            handler(data) { result -> sendResponse(topic, requestId, result) }
        } catch (e: Exception) {
            Timber.e(e, "JavascriptInterface: cannot handle $message")
        }
    }

    /**
     * WebView methods must run on the UI thread, while handlers may reply from the bridge's
     * background thread or later.
     */
    private fun sendResponse(topic: String, requestId: String, result: JsonElement) = activity.runOnUiThread {
        val message = Message(
            UUID.randomUUID().toString(),
            ResponseMessageData(result),
            Message.TracingProperties(requestId),
        )
        val serializedMessageEnvelope = Json.encodeToString(
            MessageEnvelope.serializer(ResponseMessageData.serializer()),
            MessageEnvelope(topic, message),
        )

        // The JSON text is pasted in as a JavaScript object literal, and the post targets the
        // page's current origin.
        webView.evaluateJavascript("window.postMessage($serializedMessageEnvelope, location.origin);", null)
    }
}
