package kr.jalmerio.jalmerio.domain.applicationConfigurations.services

import kr.jalmerio.jalmerio.domain.applicationConfigurations.AppConfiguration

/**
 * Read-only source of app configuration; callers receive the outcome as a Result.
 */
interface AppConfigurationService {
    /**
     * 애플리케이션 설정 정보를 조회합니다.
     *
     * @return Result<AppConfiguration> 성공 시 애플리케이션 설정 정보, 실패 시 Exception
     */
    suspend fun configuration(): Result<AppConfiguration>
}
