package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * Amplitude EventTelemeter 구현체
 */
class AmplitudeEventTelemeter(
    /**
     * Device ID Reader
     *
     * - [DeviceIdReader]
     */
    private val deviceIdReader: DeviceIdReader
) : Telemeter {

    /**
     * Amplitude Client
     */
    private val amplitudeClient: AmplitudeClient = Amplitude.getInstance()

    /**
     * 로그인한 유저의 Id 설정
     *
     * @param value 로그인한 유저의 Id 설정
     */
    override fun setUserId(value: String?) {
        // The user ID is passed through as given, so a null value reaches the client unchanged.
        amplitudeClient.setUserId(value)
        // The device ID from the reader is applied again on every call, including one with a null
        // user ID.
        amplitudeClient.setDeviceId(deviceIdReader.get())
    }

    /**
     * 유저 속성값 설정
     *
     * @param key key
     * @param value value
     * @param providers 트래킹을 전달한 Telemetry Provider 목록
     */
    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
        for (provider in providers) {
            when (provider) {
                TelemetryProvider.AMPLITUDE -> {
                    // A null value removes the key with unset instead of storing a null.
                    if (value != null) {
                        amplitudeClient.identify(Identify().set(key, value))
                    } else {
                        amplitudeClient.identify(Identify().unset(key))
                    }
                    // Returns after the first AMPLITUDE entry, so a provider listed twice still
                    // sends only one identify.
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
                TelemetryProvider.AMPLITUDE -> {
                    // Metric entries override properties with the same key, e.g. properties {"a":
                    // 1} plus metric {"a": 2} sends a = 2. Values other than Boolean, Int, Long,
                    // Double, String or Iterable, such as null, Float or a nested map, are left
                    // out of the JSON.
                    amplitudeClient.logEvent(
                        telemetry.name,
                        telemetry.properties.orEmpty()
                            .plus(telemetry.metric.orEmpty()).asJson()
                    )
                    return
                }
                else -> {}
            }
        }
    }

    /**
     * Map<String, Any> 데이터를 JSON Object 형태로 가져오기 위해 Map<String, Any>를 변형
     */
    private fun Map<String, Any?>.asJson() = JSONObject().also { json ->
        forEach { property ->
            when (val value = property.value) {
                is Boolean -> json.put(property.key, value)
                is Int -> json.put(property.key, value)
                is Long -> json.put(property.key, value)
                is Double -> json.put(property.key, value)
                is String -> json.put(property.key, value)
                is Iterable<*> -> json.put(property.key, value.asJson())
                else -> {}
            }
        }
    }

    /**
     * Iterable 데이터를 JSONArray 형태로 가져오기 위해 Iterable을 변형
     */
    private fun Iterable<Any?>.asJson() = JSONArray().also { json ->
        for (value in this) {
            // Elements of other types, including null and nested collections, are skipped, so the
            // array can be shorter than the source.
            when (value) {
                is Boolean -> json.put(value)
                is Int -> json.put(value)
                is Long -> json.put(value)
                is Double -> json.put(value)
                is String -> json.put(value)
                else -> {}
            }
        }
    }
}
