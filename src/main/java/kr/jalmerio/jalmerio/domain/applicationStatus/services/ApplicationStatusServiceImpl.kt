/*
 * Turns the availability flag in Firebase Remote Config into a ServerAvailability and returns it
 * as a success Result in both cases. It reads the currently active values and fetches nothing.
 */
package kr.jalmerio.jalmerio.domain.applicationStatus.services

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kr.jalmerio.jalmerio.domain.applicationStatus.ServerAvailability

class ApplicationStatusServiceImpl(
  private val remoteConfig: FirebaseRemoteConfig
) : ApplicationStatusService {

  override suspend fun status(): Result<ServerAvailability> {
    val isAvailable = remoteConfig.getBoolean("app_is_availabe")

    return if (isAvailable) {
      Result.success(ServerAvailability.Available)
    } else {
      val rawMessage = remoteConfig.getString("app_unavailabe_message")
      // A blank message, such as an empty string or only spaces, falls back to the fixed default
      // text.
      val message = rawMessage.ifBlank {
        "잠깐 문제가 발생했습니다"
      }
      Result.success(ServerAvailability.Unavailable(message))
    }
  }
}
