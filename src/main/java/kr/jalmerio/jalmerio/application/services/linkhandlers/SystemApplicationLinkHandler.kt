/*
 * Opens mailto: links in a mail composer via ACTION_SENDTO, and tel: links in the dialer via
 * ACTION_DIAL, which shows the number without placing the call. Each try method re-checks its own
 * prefix, so handle performs at most one launch. A missing app yields false instead of an
 * exception.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class SystemApplicationLinkHandler(private val context: Context) : LinkHandler {
    override fun canHandle(url: String): Boolean {
        return isMailScheme(url) || isTelephoneScheme(url)
    }

    private fun isMailScheme(url: String): Boolean = url.startsWith("mailto:")

    private fun isTelephoneScheme(url: String): Boolean = url.startsWith("tel:")

    override fun handle(url: String): Boolean {
        if (!canHandle(url)) return false
        // A tel: URL fails the mail check and falls through to the telephone attempt.
        return tryOpenMailIfMatches(url) ||
            tryOpenTelephoneIfMatches(url)
    }

    private fun tryOpenMailIfMatches(url: String): Boolean {
        if (!isMailScheme(url)) return false
        return try {
            Intent(Intent.ACTION_SENDTO, Uri.parse(url)).also {
                context.startActivity(it)
            }
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    private fun tryOpenTelephoneIfMatches(url: String): Boolean {
        if (!isTelephoneScheme(url)) return false
        return try {
            Intent(Intent.ACTION_DIAL, Uri.parse(url)).also {
                context.startActivity(it)
            }
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
