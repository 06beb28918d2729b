/*
 * Builds the app configuration from the minimum version code held in Firebase Remote Config. It
 * reads whatever values are currently active and starts no fetch itself.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations.services

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kr.jalmerio.jalmerio.domain.applicationConfigurations.AppConfiguration

class AppConfigurationServiceImpl(
  private val remoteConfig: FirebaseRemoteConfig
) : AppConfigurationService {

  override suspend fun configuration(): Result<AppConfiguration> {
    // RemoteConfig에서 최소 버전 코드 가져오기
    val minimumVersionCode = remoteConfig
      .getLong("app_minimum_version_number")
      .toInt()

    // A code of zero or below counts as a failed read, so callers get a failure Result rather than
    // a configuration with no usable minimum version.
    if (minimumVersionCode <= 0) {
      return Result.failure(IllegalStateException("RemoteConfig 데이터 읽기 실패"))
    }

    return Result.success(
      AppConfiguration(
        versions = AppConfiguration.Versions(minimumVersionCode)
      )
    )
  }
}
