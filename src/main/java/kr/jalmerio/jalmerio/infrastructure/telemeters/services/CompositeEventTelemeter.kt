package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider

/**
 * EventTelemeter Composite 패턴을 구현
 */
class CompositeEventTelemeter(
    /**
     * EventTelemeter 목록
     */
    private val telemeters: Array<Telemeter>
) : Telemeter {

    /**
     * 로그인한 유저의 Id 설정
     *
     * @param value 로그인한 유저의 Id 설정
     */
    override fun setUserId(value: String?) {
        // Every child gets the call, in array order.
        telemeters.forEach { telemeter -> telemeter.setUserId(value) }
    }

    /**
     * 유저 속성값 설정
     *
     * @param key key
     * @param value value
     * @param providers 트래킹을 전달한 Telemetry Provider 목록
     */
    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
        // Each child filters by providers itself, so the full list goes to all of them.
        telemeters.forEach { telemeter -> telemeter.setUserProperty(key, value, providers) }
    }

    /**
     @param telemetry 클라이언트가 전달하고자 하는 이벤트 데이터
     @see [EventTelemetry]
     */
    override fun trackEvent(telemetry: EventTelemetry) {
        // Calls run in array order. An exception from one telemeter stops the ones after it.
        telemeters.forEach { telemeter -> telemeter.trackEvent(telemetry) }
    }
}
