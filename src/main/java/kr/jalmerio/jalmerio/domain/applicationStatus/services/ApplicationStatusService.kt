package kr.jalmerio.jalmerio.domain.applicationStatus.services

import kr.jalmerio.jalmerio.domain.applicationStatus.ServerAvailability

/**
 * Unavailability is a normal value; a failed Result means the check itself failed.
 */
interface ApplicationStatusService {
  /**
   * 서버 가용성 상태를 확인합니다.
   *
   * @return 서버 상태 정보를 담은 Result
   */
  suspend fun status(): Result<ServerAvailability>
}
