package kr.jalmerio.jalmerio

import android.net.Uri

fun Uri.isJalmerio(): Boolean = isOnDomain("travelshop.example") || host?.endsWith(".vercel.app") == true

/** Whether the host is DOMAIN itself or one of its subdomains, not merely a name containing it. */
fun Uri.isOnDomain(domain: String): Boolean = host == domain || host?.endsWith(".$domain") == true
