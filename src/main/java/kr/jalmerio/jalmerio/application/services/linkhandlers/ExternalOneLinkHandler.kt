/*
 * Sends links on any onelink.me host, except the app's own subdomain, out to an external viewer as
 * a separate task. canHandle matches by case-insensitive substring of the host, so any subdomain
 * matches. handle logs and reports false when nothing can open the link.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

class ExternalOneLinkHandler(private val context: Context) : LinkHandler {
    companion object {
        private val ONE_LINK_DOMAINS = listOf("onelink.me")

        private const val JALMERIO_DOMAIN = "jalmerio.onelink.me"

        private val TAG = "ExternalOneLinkHandler"
    }

    override fun canHandle(url: String): Boolean {
        val uri = Uri.parse(url)
        // The own-domain check runs first because that host also contains onelink.me and would
        // otherwise match.
        if (uri.host?.contains(JALMERIO_DOMAIN, ignoreCase = true) == true) return false
        return ONE_LINK_DOMAINS.any { uri.host?.contains(it, ignoreCase = true) == true }
    }

    override fun handle(url: String): Boolean {
        if (!canHandle(url)) return false
        return try {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // 1. 새 태스크로 실행하도록 설정 (시스템 브라우저 독립 실행)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Keeps the launched screen out of the recents list.
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    // 3. 브라우저 카테고리 명시
                    addCategory(Intent.CATEGORY_BROWSABLE)
                }
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "외부 브라우저를 열 수 없습니다: $e")
            false
        }
    }
}
