// Stand-in for Xiaomi's install-referrer library (not served): the listener type that AppsFlyer's
// classes name, so they link; without the client class AppsFlyer switches that referrer off.
package com.miui.referrer.api

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}
