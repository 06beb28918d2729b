/*
 * Sends user identity, gender and events to Facebook app event logging, and acts only when the
 * provider list contains FB_PIXEL. User id and user data go through static AppEventsLogger calls,
 * while events go through the logger instance created from the context at construction. Event
 * properties and metric are merged and turned into a Bundle before logging.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider

/**
 * Facebook EventTelemeter 구현체
 */
class FacebookEventTelemeter(
    /**
     * Application Context
     */
    context: Context
) : Telemeter {

    /**
     * Facebook Client
     */
    private var logger: AppEventsLogger = AppEventsLogger.newLogger(context)

    /**
     * 로그인한 유저의 Id 설정
     *
     * @param value 로그인한 유저의 Id 설정
     */
    override fun setUserId(value: String?) {
        // A non-null id is set on the logger, and null clears the stored id.
        if (value != null) {
            AppEventsLogger.setUserID(value)
        } else {
            AppEventsLogger.clearUserID()
        }
    }

    /**
     * 유저 속성값 설정
     *
     * @param key key
     * @param value value
     * @param providers 트래킹을 전달한 Telemetry Provider 목록
     */
    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
        // FB는 유저 속성값을 성별 값만 설정
        for (provider in providers) {
            when (provider) {
                // Only the first FB_PIXEL entry is handled, because the branch returns.
                TelemetryProvider.FB_PIXEL -> {
                    // Gender is the sixth argument; for any key other than "gender", every
                    // argument passed is null.
                    AppEventsLogger.setUserData(null,
                        null,
                        null,
                        null,
                        null,
                        if (key == "gender") value else null,
                        null,
                        null,
                        null,
                        null)
                    return
                }
                else -> {}
            }
        }
    }

    /**
     @param telemetry 클라이언트가 전달하고자 하는 이벤트 데이터
     @see [EventTelemetry]
     */
    override fun trackEvent(telemetry: EventTelemetry) {
        for (provider in telemetry.providers) {
            when (provider) {
                TelemetryProvider.FB_PIXEL -> {
                    // Both maps null logs the event by name only, with no Bundle.
                    if (telemetry.properties == null && telemetry.metric == null)
                        logger.logEvent(telemetry.name)
                    else {
                        // plus lets metric entries replace properties entries that share a key.
                        val properties = telemetry.properties.orEmpty()
                            .plus(telemetry.metric.orEmpty())
                        // Int values stay ints, while Boolean, Long and Double values become text.
                        // An Iterable is joined with ", ", so listOf(1, 2) becomes "1, 2", and
                        // values of any other type are dropped.
                        logger.logEvent(telemetry.name, properties.asBundle())
                    }
                    // Returns after the first FB_PIXEL entry so the event is logged once.
                    return
                }
                else -> {}
            }
        }
    }

    /**
     * Map<String, Any> 데이터를 Bundle 형태로 가져오기 위해 Map<String, Any>를 변형
     */
    private fun Map<String, Any?>.asBundle(): Bundle =
        Bundle().also { bundle ->
            forEach { (key, value) ->
                when (value) {
                    is Boolean -> bundle.putString(key, value.toString())
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putString(key, value.toString())
                    is Double -> bundle.putString(key, value.toString())
                    is String -> bundle.putString(key, value)
                    is Iterable<*> -> bundle.putString(key, value.map { "$it" }.joinToString(", "))
                    else -> {}
                }
            }
        }
}
