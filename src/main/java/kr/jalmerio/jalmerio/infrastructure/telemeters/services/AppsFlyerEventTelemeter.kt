package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import android.content.Context
import com.appsflyer.AppsFlyerLib
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider

/**
 * AppsFlyer EventTelemeter 구현체
 */
class AppsFlyerEventTelemeter(
    /**
     * Application Context
     */
    private val context: Context
) : Telemeter {

    /**
     * AppsFlyer Client
     */
    private val appsFlyer: AppsFlyerLib = AppsFlyerLib.getInstance()

    /**
     * 로그인한 유저의 Id 설정
     *
     * @param value 로그인한 유저의 Id 설정
     */
    override fun setUserId(value: String?) {
        // A null value is passed to the SDK unchanged.
        appsFlyer.setCustomerUserId(value)
    }

    /**
     * 유저 속성값 설정
     *
     * @param key key
     * @param value value
     * @param providers 트래킹을 전달한 Telemetry Provider 목록
     */
    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
    }

    /**
     @param telemetry 클라이언트가 전달하고자 하는 이벤트 데이터
     @see [EventTelemetry]
     */
    override fun trackEvent(telemetry: EventTelemetry) {
        for (provider in telemetry.providers) {
            when (provider) {
                TelemetryProvider.APPS_FLYER -> {
                    // Sends null instead of an empty map when both properties and metric are null.
                    // Otherwise metric entries override properties on equal keys.
                    val properties =
                        if (telemetry.properties == null && telemetry.metric == null) null else
                            telemetry.properties.orEmpty().plus(telemetry.metric.orEmpty())
                    appsFlyer.logEvent(context, telemetry.name, properties)
                    // Stops at the first APPS_FLYER entry, so a duplicate entry logs only once.
                    return
                }
                else -> {}
            }
        }
    }
}
