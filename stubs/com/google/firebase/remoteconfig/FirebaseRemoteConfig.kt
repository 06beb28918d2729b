// Stand-in for Firebase Remote Config (no Google servers here): the server's template is a local
// JSON object of key to value, read from the file named by the system property
// firebase.remoteConfig (default stubs/remote-config.json). fetch reads it, activate makes the
// fetched values active; a missing or unreadable file fails the task.
package com.google.firebase.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class FirebaseRemoteConfig private constructor() {
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()
    private var settings: FirebaseRemoteConfigSettings? = null

    /**
     * fetch reads the template file on the calling thread and returns a task that is already
     * complete, whereas Firebase fetches in the background.
     */
    fun fetch(): Task<Void> = try {
        fetched = readTemplate()
        Tasks.forResult(null)
    } catch (e: Exception) {
        Log.w(TAG, "fetch failed", e)
        Tasks.forException(e)
    }

    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        fetched = null
        active = values
        return Tasks.forResult(true)
    }

    fun fetchAndActivate(): Task<Boolean> = fetch().continueWithTask { task ->
        if (task.isSuccessful) activate() else Tasks.forException(task.exception!!)
    }

    /**
     * The settings are stored but never read: every fetch rereads the template, whereas Firebase
     * serves cached values while the last fetch is younger than the minimum fetch interval.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun getString(key: String): String = active[key] ?: ""

    fun getBoolean(key: String): Boolean = active[key]?.lowercase() in TRUE_VALUES

    fun getLong(key: String): Long = active[key]?.toLongOrNull() ?: 0L

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(getString(key))

    private fun readTemplate(): Map<String, String> {
        val file = File(System.getProperty(TEMPLATE_PROPERTY) ?: DEFAULT_TEMPLATE)
        Log.i(TAG, "fetch ${file.path}")
        return Json.parseToJsonElement(file.readText()).jsonObject.mapValues { (_, value) ->
            if (value is JsonPrimitive) value.content else value.toString()
        }
    }

    companion object {
        private const val TAG = "FirebaseRemoteConfig"
        private const val TEMPLATE_PROPERTY = "firebase.remoteConfig"
        private const val DEFAULT_TEMPLATE = "stubs/remote-config.json"
        private val TRUE_VALUES = setOf("true", "1", "yes", "y", "on")
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigValue internal constructor(private val value: String) {
    fun asString(): String = value
}
