/*
 * Loads URLs into the hybrid WebView, or opens a new HybridWebActivity for other hosts. A request
 * made before the WebView has a page is held until it is loaded or consumed.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView

import kr.jalmerio.jalmerio.isJalmerio

class UrlLoader(
    private val owner: HybridWebActivity,
    private val webView: WebView
) {
    private var pendingUrl: Uri? = null

    fun load(url: Uri) {
        // Only one pending URL is kept, so a second early call replaces the first.
        if (webView.url == null) {
            pendingUrl = url
        } else {
            loadImmediately(url)
        }
    }

    fun loadPendingUrlIfNeeded() {
        val url = pendingUrl ?: return
        // Cleared before loading so that a repeated call does not load the same URL twice.
        pendingUrl = null
        loadImmediately(url)
    }

    fun consumePendingUrl(): String? = pendingUrl?.let {
        pendingUrl = null
        it.toString()
    }

    private fun loadImmediately(url: Uri) {
        // Non-Jalmerio URLs open in a new HybridWebActivity instead of this WebView.
        if (url.isJalmerio()) {
            webView.loadUrl(url.toString())
        } else {
            startNewHybridWebActivity(url)
        }
    }

    private fun startNewHybridWebActivity(url: Uri) {
        val intent = Intent(owner, HybridWebActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                // The target activity receives the address as the "url" string extra.
                putString("url", url.toString())
            }
            putExtras(bundle)
        }
        owner.startActivity(intent)
    }
}
