package kr.jalmerio.jalmerio

import android.net.Uri

fun Uri.isJalmerio(): Boolean = host?.contains("travelshop.example") == true || host?.contains("vercel.app") == true
