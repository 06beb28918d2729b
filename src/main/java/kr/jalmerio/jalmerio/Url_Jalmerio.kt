package kr.jalmerio.jalmerio

import android.net.Uri

fun Uri.isJalmerio(): Boolean = host == "travelshop.example" || host?.endsWith(".travelshop.example") == true || host?.endsWith(".vercel.app") == true
