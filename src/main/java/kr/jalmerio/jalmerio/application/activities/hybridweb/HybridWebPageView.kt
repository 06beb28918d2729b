/*
 * WebView that lets the HybridWebViewClient intercept direct loadUrl calls before anything loads.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.webkit.WebView

internal class HybridWebPageView(
    activity: HybridWebActivity,
    private val webViewClient: HybridWebViewClient,
) : WebView(activity) {
    override fun loadUrl(url: String) {
        // A true result means the client handled the URL, so loading is skipped.
        if (webViewClient.shouldOverrideUrlLoading(this, url)) {
            return
        }

        super.loadUrl(url)
    }
}
