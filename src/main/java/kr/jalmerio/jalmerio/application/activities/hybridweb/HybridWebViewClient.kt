/*
 * Drives page loading for the hybrid web screen and reports back to HybridWebActivity. Each
 * navigation goes first to LinkHandler, which may take it over; otherwise the first remaining
 * navigation decides whether the action bar is hidden. Requests for certain Pretendard stylesheets
 * and woff2 fonts are answered from bundled assets instead of the network. An error from
 * onReceivedError is kept in the error field until the next onPageFinished. At that point the page
 * stays hidden, with a retry dialog for transient network failures; if there was no error, the
 * page is revealed, scripts and styles are injected, safe area insets are applied and
 * onLoadComplete runs.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import java.io.IOException

import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.isActive
import kr.jalmerio.jalmerio.isJalmerio
import kr.jalmerio.jalmerio.application.services.linkhandlers.LinkHandler
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder

/**
 * context is used for assets and string resources, while hybridWebActivity receives UI calls and
 * hosts the retry dialog.
 */
class HybridWebViewClient(
    private val hybridWebActivity: HybridWebActivity,
    private val onLoadComplete: () -> Unit,
    private val linkHandler: LinkHandler,
    private val exceptionRecorder: ExceptionRecorder,

    private val context: Context,
): WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (view == null || url == null) return false

        // A URL that LinkHandler accepts never reaches handleFirstUrlLoading; the result of handle
        // decides whether WebView's own load is cancelled.
        if (linkHandler.canHandle(url)) return linkHandler.handle(url)

        handleFirstUrlLoading(url)
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Same routing as the String overload, keyed on the request URL as text.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (view == null || request == null || request.url == null) return false

        if (linkHandler.canHandle(request.url.toString())) {
            return linkHandler.handle(request.url.toString())
        }

        handleFirstUrlLoading(request.url.toString())
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        val url = request?.url?.toString()

        if (url == null || url.isEmpty()) return super.shouldInterceptRequest(view, request)

        // contains is only a coarse filter on the whole URL; the exact file name is checked with
        // endsWith below, and a null result falls back to the normal network load.
        if (url.contains("css")) {
            val handled = handleCssRequest(url)?: return super.shouldInterceptRequest(view, request)
            return handled
        }

        if (url.contains("woff2")) {
            val handled = handleFontRequest(url)?: return super.shouldInterceptRequest(view, request)
            return handled
        }

        return super.shouldInterceptRequest(view, request)
    }

    private fun handleCssRequest(url: String): WebResourceResponse? {
        return when {
            url.endsWith("pretendardvariable-dynamic-subset.css") -> interceptWebResource(
                "fonts/PretendardVariable.css",
                "text/css"
            )

            url.endsWith("pretendard-dynamic-subset.css") -> interceptWebResource(
                "fonts/Pretendard.css",
                "text/css"
            )

            else -> null
        }
    }

    private fun handleFontRequest(url: String): WebResourceResponse? {
        return when {
            // Each match maps to the same file name under fonts/ in assets; a URL with a query
            // after the name, such as "Pretendard-Bold.woff2?v=1", doesn't match and goes to the
            // network.
            url.endsWith("PretendardVariable.woff2") -> interceptWebResource("fonts/PretendardVariable.woff2", "font/woff2")
            url.endsWith("Pretendard-Black.woff2") -> interceptWebResource("fonts/Pretendard-Black.woff2", "font/woff2")
            url.endsWith("Pretendard-ExtraBold.woff2") -> interceptWebResource("fonts/Pretendard-ExtraBold.woff2", "font/woff2")
            url.endsWith("Pretendard-Bold.woff2") -> interceptWebResource("fonts/Pretendard-Bold.woff2", "font/woff2")
            url.endsWith("Pretendard-SemiBold.woff2") -> interceptWebResource("fonts/Pretendard-SemiBold.woff2", "font/woff2")
            url.endsWith("Pretendard-Medium.woff2") -> interceptWebResource("fonts/Pretendard-Medium.woff2", "font/woff2")
            url.endsWith("Pretendard-Regular.woff2") -> interceptWebResource("fonts/Pretendard-Regular.woff2", "font/woff2")
            url.endsWith("Pretendard-Light.woff2") -> interceptWebResource("fonts/Pretendard-Light.woff2", "font/woff2")
            url.endsWith("Pretendard-ExtraLight.woff2") -> interceptWebResource("fonts/Pretendard-ExtraLight.woff2", "font/woff2")
            url.endsWith("Pretendard-Thin.woff2") -> interceptWebResource("fonts/Pretendard-Thin.woff2", "font/woff2")
            else -> null
        }
    }

    private fun interceptWebResource(
        assetPath: String,
        mimeType: String,
    ): WebResourceResponse? {
        return try {
            // A missing asset throws IOException, which yields null, so shouldInterceptRequest
            // falls back to the network request.
            val stream = context.assets.open(assetPath)

            // The open stream is handed to WebView as the response body, with a wildcard
            // Allow-Origin header because browsers require CORS for cross-origin font loads.
            WebResourceResponse(
                mimeType,
                "UTF-8",
                200,
                "OK",
                linkedMapOf("Access-Control-Allow-Origin" to "*"),
                stream
            )
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        // A null url is stored as the text "null", because toString is called on a nullable.
        hybridWebActivity.compareIgnoreUrl = url.toString()
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Writes the session's cookies to persistent storage after every page load.
        CookieManager.getInstance().flush()
        hybridWebActivity.stopLoadingIndicatorAnimating()

        // error was set by onReceivedError during this load; clearing it lets the next load start
        // fresh, and the view is left invisible whether or not a retry is offered.
        error?.also {
            if (it.isTransientNetworkError) {
                showRetryAlert()
            }
            error = null
            return
        }

        view?.visibility = View.VISIBLE
        // Routes page calls to window.close through the jalmerioInterface object.
        view?.evaluateJavascript(
            "window.close = () => window.jalmerioInterface.close();",
            null
        )

        val uri = url?.let { Uri.parse(it) }
        // The touch and selection styles are injected only on Jalmerio pages.
        if (uri != null && uri.isJalmerio()) {
            view?.also { disableTouchCalloutAndUserSelect(it) }
            view?.also { disableTouchHighlight(it) }
        }

        // Insets are injected after every finished page, then requested again so the view
        // dispatches them anew.
        hybridWebActivity.injectSafeAreaInsets()
        view?.requestApplyInsets()

        onLoadComplete()
    }

    private fun disableTouchCalloutAndUserSelect(webView: WebView) {
        // Adds a style tag to head that disables long-press callouts and text selection on
        // everything except inputs and text areas.
        val script = """
            (function() {
               const head = document.getElementsByTagName('head')[0];
               const style = document.createRange().createContextualFragment(`
                   <style type="text/css">
                   *:not(input):not(textarea) {
                       -webkit-touch-callout: none;
                       -webkit-user-select: none;
                   }
                   </style>
               `);
               head.appendChild(style);
            })()
        """.trimIndent()
        webView.evaluateJavascript(script, null)
    }

    private fun disableTouchHighlight(webView: WebView) {
        // Makes the tap highlight fully transparent on inputs, text areas, buttons, selects and
        // links.
        val script = """
            (function() {
               const head = document.getElementsByTagName('head')[0];
               const style = document.createRange().createContextualFragment(`
                   <style type="text/css">
                   input,
                   textarea,
                   button,
                   select,
                   a {
                     -webkit-tap-highlight-color: rgba(0,0,0,0);
                   }
                   </style>
               `);
               head.appendChild(style);
            })()
        """.trimIndent()
        webView.evaluateJavascript(script, null)
    }

    private data class LoadingError(
        val code: Int,
        val description: String?,
        val failingUrl: String?,
    ) {
        /**
         * Host lookup, connect, IO and timeout failures count as transient; any other code leaves
         * the page hidden with no dialog.
         */
        val isTransientNetworkError: Boolean
            get() = arrayOf(ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_IO, ERROR_TIMEOUT).contains(code)
    }

    private var error: LoadingError? = null

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        // The view is hidden at once so the failed page isn't seen, and onPageFinished skips
        // revealing it while error is set.
        view?.visibility = View.INVISIBLE
        error = LoadingError(errorCode, description, failingUrl)
        // Every received error is recorded, transient or not.
        exceptionRecorder.invoke(Exception("HybridWebViewClient.onReceivedError: errorCode=$errorCode, description=$description, failingUrl=$failingUrl"))
    }

    private fun showRetryAlert() {
        // No dialog is built while the activity isn't active, so the page stays hidden with no
        // retry offered.
        if (!hybridWebActivity.isActive()) return

        val builder = AlertDialog.Builder(hybridWebActivity)
            .apply {
                setTitle(this@HybridWebViewClient.context.getString(R.string.string_error_default_title))
                setMessage(this@HybridWebViewClient.context.getString(R.string.string_error_default_body))
                // Both the button and a cancel reload, so dismissing the dialog also retries.
                setPositiveButton(this@HybridWebViewClient.context.getString(R.string.string_error_default_button_positive)) { _, _ ->
                    hybridWebActivity.reload()
                }
                setOnCancelListener { hybridWebActivity.reload() }
            }
        val dialog = builder.create()

        // Alert 표시
        hybridWebActivity.runOnUiThread { dialog.show() }
    }

    /**
     * An object with invoke is called like a method but keeps its own flag. Only the first
     * navigation per client that reaches it through shouldOverrideUrlLoading sets the action bar;
     * later calls return at once.
     */
    private val handleFirstUrlLoading = object {
        private var isFirstUrlLoading = true
        operator fun invoke(url: String) {
            if (!isFirstUrlLoading) return
            isFirstUrlLoading = false
            val uri = tryParseUri(url)
            // The action bar is hidden for Jalmerio pages and shown for other URLs or ones that
            // can't be parsed.
            val hidden = uri?.let { it.isJalmerio() }?: false
            hybridWebActivity.setActionBarHidden(hidden, false)
        }
        // Any exception from Uri.parse gives null, which counts as not a Jalmerio page.
        private fun tryParseUri(uri: String): Uri? {
            try {
                return Uri.parse(uri)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
