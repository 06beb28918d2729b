// Stand-in for the Kakao SDK's login (a sign-in service, served by no registry): KakaoTalk login is
// available only when the KakaoTalk app is installed; both logins answer with a freshly made
// access token, or with an error when KakaoSdk.init was not called.
package com.kakao.sdk.auth

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import java.security.SecureRandom
import java.util.Base64

class LoginClient private constructor() {
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(KAKAO_TALK_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) =
        login("KakaoTalk", callback)

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) =
        login("Kakao account", callback)

    private fun login(way: String, callback: (OAuthToken?, Throwable?) -> Unit) {
        if (KakaoSdk.appKey == null) {
            callback(null, IllegalStateException("KakaoSdk.init was not called"))
            return
        }
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val token = OAuthToken(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes))
        Log.i("LoginClient", "login with $way")
        callback(token, null)
    }

    companion object {
        private const val KAKAO_TALK_PACKAGE = "com.kakao.talk"

        val instance: LoginClient by lazy { LoginClient() }
    }
}
