/*
 * Decides whether a URL should leave the web view for another installed app or the store, and
 * launches it. IntentParser turns the URL into an Intent with its explicit target and URI grant
 * flags stripped, filling in a package from fixed URL prefixes when none is given. canHandle
 * accepts non-web URLs whose intent names a package, intent: URLs, a few fixed prefixes and
 * market: links. handle then checks whether the package is installed and chooses between starting
 * the activity and opening the store.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import java.net.URISyntaxException

class ExternalApplicationLinkHandler(private val context: Context) : LinkHandler {
    override fun canHandle(url: String): Boolean {
        // A URL that fails to parse as an intent is never claimed, even when a prefix check below
        // would match.
        val intent = IntentParser.tryParse(url) ?: return false
        return hasPackageName(intent, url) || isIntentScheme(url) || isSpecialCase(url) || isMarket(url)
    }

    private fun hasPackageName(intent: Intent?, url: String): Boolean {
        // http and https URLs are excluded even when a package is known, so web links are not
        // claimed through a filled-in package.
        return intent?.`package` != null &&
            !url.startsWith("http:") && !url.startsWith("https:")
    }

    private fun isIntentScheme(url: String): Boolean {
        return url.startsWith("intent:")
    }

    private fun isSpecialCase(url: String): Boolean {
        return url.startsWith("shinhan") ||
            url.startsWith("v3mobileplusweb:") ||
            url.contains("vguardend") ||
            url.startsWith("nidlogin:")
    }

    private fun isMarket(url: String): Boolean {
        return url.startsWith("market:")
    }

    override fun handle(url: String): Boolean {
        if (!canHandle(url)) return false
        // URLs containing this marker are reported as handled without launching anything.
        if (url.contains("vguardend")) return true
        val intent = IntentParser.tryParse(url) ?: return false
        // The target counts as present if its package info resolves, it has a launch intent, or
        // the intent's scheme equals the fixed value below.
        val isActivityExisted = existsPackageInfo(intent) ||
            existsLaunchIntentForPackage(intent) ||
            intent.scheme == "kakaolink"
        return when(Pair(isMarket(url), isActivityExisted)){
            Pair(true, true) -> openMarket(intent)
            Pair(true, false) -> openActivity(intent)
            Pair(false, true) -> openActivity(intent)
            Pair(false, false) -> openMarket(intent)
            else -> {
                throw IllegalStateException()
            }
        }
    }

    /**
     * A null package or NameNotFoundException yields false.
     */
    private fun existsPackageInfo(intent: Intent?): Boolean {
        return try {
            intent?.`package`?.let {
                context.packageManager.getPackageInfoCompat(
                    it,
                    PackageManager.GET_ACTIVITIES,
                )
            } != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * API 33 and above need the PackageInfoFlags overload; older releases use the int-flags call.
     */
    private fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

    private fun existsLaunchIntentForPackage(intent: Intent?): Boolean {
        val packageName = intent?.`package` ?: return false

        return context.packageManager.getLaunchIntentForPackage(packageName) != null
    }

    /**
     * If no activity resolves, this falls back to the store instead of failing.
     */
    private fun openActivity(intent: Intent): Boolean {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 앱이 없는 경우
            return openMarket(intent)
        }

        return true
    }

    private fun openMarket(intent: Intent?): Boolean {
        if (intent?.`package` == null) return false

        // Tried in order: the intent's own data, a market details URI, then the web store page. A
        // null data entry is skipped, and the first one that starts returns true.
        val uris =
            arrayOf(
                intent.data,
                Uri.parse("market://details?id=${intent.`package`}"),
                Uri.parse("https://play.google.com/store/apps/details?id=${intent.`package`}"),
            )
        repeat(uris.size) {
            uris[it]?.let { uri ->
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))

                    return true
                } catch (e: ActivityNotFoundException) {
                    // 주소 잘못된 경우
                }
            }
        }

        return false
    }

    class IntentParser {
        companion object {
            /**
             * The package is filled only when the URL carried none, so an explicit package always
             * wins over the prefix table.
             */
            fun tryParse(url: String): Intent? {
                val intent = tryParseIntentSchemeUrl(url) ?: return null
                if (intent.`package` == null) {
                    intent.`package` = getPackageName(url, intent.scheme)
                }
                return intent
            }

            private fun tryParseIntentSchemeUrl(url: String): Intent? {
                return try {
                    // Component and selector are cleared and URI-grant flags masked off, so the
                    // intent resolves only by package, action, data and category and carries no
                    // URI permission grants. BROWSABLE limits it to activities that accept browser
                    // links.
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                        flags = flags and (
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                            ).inv()
                    }
                } catch (e: URISyntaxException) {
                    // Malformed URLs yield null, which both callers treat as not handleable.
                    null
                }
            }

            /**
             * Checks the intent scheme first, then URL prefixes in order; the first match wins,
             * and an unmatched URL leaves the package null.
             */
            private fun getPackageName(url: String, scheme: String?): String? {
                return if (scheme == "kakaobizchat") {
                    "com.kakao.talk"
                } else if (url.startsWith("shinhan-sr-ansimclick")) {
                    "com.shcard.smartpay"
                } else if (url.startsWith("kftc-bankpay")) {
                    "com.kftc.bankpay.android"
                } else if (url.startsWith("ispmobile")) {
                    "kvp.jjy.MispAndroid320"
                } else if (url.startsWith("hdcardappcardansimclick")) {
                    "com.hyundaicard.appcard"
                } else if (url.startsWith("kb-acp")) {
                    "com.kbcard.kbkookmincard"
                } else if (url.startsWith("mpocket.online.ansimclick")) {
                    "kr.co.samsungcard.mpocket"
                } else if (url.startsWith("lotteappcard")) {
                    "com.lcacApp"
                } else if (url.startsWith("cloudpay")) {
                    "com.hanaskcard.paycla"
                } else if (url.startsWith("nhappvardansimclick")) {
                    "nh.smart.nhallonepay"
                } else if (url.startsWith("citispay")) {
                    "kr.co.citibank.citimobile"
                } else if (url.startsWith("kakaotalk")) {
                    "com.kakao.talk"
                } else if (url.startsWith("nidlogin")) {
                    "com.nhn.android.search"
                } else {
                    null
                }
            }
        }
    }
}
