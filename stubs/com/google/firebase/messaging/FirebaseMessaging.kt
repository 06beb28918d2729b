// Stand-in for Firebase Cloud Messaging (no Google servers here): the registration token is made
// on first use and kept in the app's preferences, so the same install keeps it.
package com.google.firebase.messaging

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.StubApplication
import java.security.SecureRandom
import java.util.Base64

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(readOrCreateToken(StubApplication.context))

    private fun readOrCreateToken(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.getString(TOKEN_KEY, null)?.let { return it }

        val bytes = ByteArray(96).also { SecureRandom().nextBytes(it) }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        preferences.edit().putString(TOKEN_KEY, token).apply()
        Log.i("FirebaseMessaging", "new registration token $token")
        return token
    }

    companion object {
        private const val PREFERENCES = "com.google.firebase.messaging"
        private const val TOKEN_KEY = "registration_token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
