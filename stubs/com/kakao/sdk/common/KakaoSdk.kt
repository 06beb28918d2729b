// Stand-in for the Kakao SDK (a sign-in service, served by no registry): keeps the app key.
package com.kakao.sdk.common

import android.content.Context
import android.util.Log

object KakaoSdk {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
        Log.i("KakaoSdk", "init $appKey")
    }
}
