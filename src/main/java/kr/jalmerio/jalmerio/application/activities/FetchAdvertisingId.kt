package kr.jalmerio.jalmerio.application.activities

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Returns advertising id if it is available.
 */
internal fun fetchAdvertisingId(applicationContext: Context): String? {
  // This call blocks, so it must run off the main thread. A null info object gives null.
  return AdvertisingIdClient
    .getAdvertisingIdInfo(applicationContext)
    ?.id
}
