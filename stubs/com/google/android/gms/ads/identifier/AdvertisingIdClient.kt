// Stand-in for Google Play services' advertising id (the Play services app cannot be had here):
// an id made once per install and kept, as a device would report it.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient private constructor() {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        private const val PREFERENCES = "com.google.android.gms.ads.identifier"
        private const val ID_KEY = "advertising_id"

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val id = preferences.getString(ID_KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(ID_KEY, it).apply()
            }
            return Info(id, false)
        }
    }
}
