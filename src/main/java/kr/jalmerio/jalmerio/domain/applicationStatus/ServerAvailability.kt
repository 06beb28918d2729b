package kr.jalmerio.jalmerio.domain.applicationStatus

/**
 * 서버 가용성 상태를 나타내는 sealed class
 */
sealed class ServerAvailability {
  /**
   * 서버가 정상 작동 중입니다.
   */
  object Available : ServerAvailability()

  /**
   * 서버가 일시적으로 사용할 수 없습니다.
   *
   * @property message 사용자에게 보여줄 메시지
   */
  data class Unavailable(val message: String) : ServerAvailability()
}
