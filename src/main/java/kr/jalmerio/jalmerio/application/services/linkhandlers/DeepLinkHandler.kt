/*
 * Routes the app's custom-scheme links and own-domain web links into the main web activity,
 * loading them on the UI thread after normalize rewrites the scheme. Until an activity is
 * attached, handle keeps the latest link in deferredDeepLink, replacing any earlier one. Assigning
 * mainActivity replays it, and consumeDeferredDeeplink returns it as a string instead. Either path
 * clears the stored link, so it is loaded or returned once.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

import android.net.Uri
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.isOnDomain

class DeepLinkHandler : LinkHandler {
    /**
     * Setting a non-null activity immediately loads any link stored while this was null; setting
     * null leaves a stored link in place.
     */
    var mainActivity: HybridWebActivity? = null
        set(value) {
            field = value
            handleDeferredDeeplink()
        }
    private var deferredDeepLink: Uri? = null

    override fun canHandle(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "jalmerio") return true
        if (uri.scheme?.startsWith("jalmerio-") == true) return true
        if (uri.scheme == "https" && uri.isOnDomain("jalmerio.kr")) return true
        if (uri.scheme == "http" && uri.isOnDomain("jalmerio.kr")) return true
        return false
    }

    override fun handle(url: String): Boolean {
        if (!canHandle(url)) {
            return false
        }
        val uri = Uri.parse(url)
        val mainActivity = this.mainActivity
        // Returns false after storing, so the caller sees the link as not yet handled.
        if (mainActivity == null) {
            deferredDeepLink = uri
            return false
        }
        mainActivity?.run {
            val deeplink = normalize(uri)
            runOnUiThread {
                load(deeplink)
            }
            return true
        }
        return false
    }

    private fun handleDeferredDeeplink() {
        mainActivity?.apply {
            deferredDeepLink?.let {
                // 나중에 들어온 딥링크를 처리하고 넣어둔 것은 삭제한다
                deferredDeepLink = null

                val deeplink = normalize(it)
                runOnUiThread {
                    load(deeplink)
                }
            }
        }
    }

    fun consumeDeferredDeeplink(): String? = deferredDeepLink?.run {
        normalize(this).toString().also {
            // 나중에 들어온 딥링크를 사용하고 넣어둔 것은 삭제한다
            deferredDeepLink = null
        }
    }

    private fun normalize(deepLink: Uri): Uri {
        if (deepLink.scheme == "jalmerio") {
            return deepLink
                .buildUpon()
                .scheme("https")
                .build()
        }
        if (deepLink.scheme?.startsWith("jalmerio-") == true) {
            return deepLink
                .buildUpon()
                .scheme(deepLink.scheme?.removePrefix("jalmerio-"))
                .build()
        }
        return deepLink
    }
}
