/*
 * Returns a per-install identifier kept in the default shared preferences. The first call with no
 * usable stored value creates a random UUID, saves it and returns it.
 */
package kr.jalmerio.jalmerio.infrastructure.services

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.UUID

class DeviceIdReader(private val context: Context) {

    fun get(): String {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val id = pref.getString(DEVICE_ID_KEY, "")

        // A missing, empty or blank stored value counts as absent, so it gets replaced.
        if (id.isNullOrBlank()) {
            val newId = UUID.randomUUID().toString()
            pref.edit {
                putString(DEVICE_ID_KEY, newId)
            }
            return newId
        }

        return id
    }

    companion object {
        const val DEVICE_ID_KEY = "LD_UDID"
    }
}
