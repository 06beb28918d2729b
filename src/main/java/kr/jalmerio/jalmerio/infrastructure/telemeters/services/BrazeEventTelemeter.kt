/*
 * Sends user identity, user attributes and events to the Braze SDK instance built from the given
 * context, and acts only when the caller's provider list contains BRAZE. setUserProperty sends a
 * few known keys to Braze's built-in profile setters and stores every other key as a custom
 * attribute. trackEvent sends purchase events to logPurchase and all other events to
 * logCustomEvent, after merging properties and metric into string-valued BrazeProperties. Each
 * write is followed by requestImmediateDataFlush, so the change is sent without waiting for a
 * later flush.
 */
package kr.jalmerio.jalmerio.infrastructure.telemeters.services

import android.content.Context
import com.braze.Braze
import com.braze.enums.Gender
import com.braze.enums.Month
import com.braze.models.outgoing.BrazeProperties
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import org.json.JSONObject

/**
 *
 * Braze EventTelemeter 구현
 */
class BrazeEventTelemeter(
    /**
     * Application Context
     */
    context: Context
) : Telemeter {

    /**
     * Braze Client
     */
    private val brazeClient: Braze = Braze.getInstance(context)

    /**
     * 로그인한 유저의 Id 설정
     *
     * @param value 로그인한 유저의 Id 설정
     */
    override fun setUserId(value: String?) {
        // Switches the Braze user to the given id before any later attribute writes, which go to
        // currentUser.
        brazeClient.changeUser(value)
        // Flushes at once so data queued under the new user is sent now.
        brazeClient.requestImmediateDataFlush()
    }

    /**
     * 유저 속성값 설정
     *
     * @param key key
     * @param value value
     * @param providers 트래킹을 전달한 Telemetry Provider 목록
     */
    override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) {
        // The first BRAZE entry applies the property and returns, so duplicate BRAZE entries never
        // apply it twice, and a list without BRAZE does nothing.
        for (provider in providers) {
            when (provider) {
                TelemetryProvider.BRAZE -> {
                    if (value != null) {
                        when (key) {
                            "mobile_phone" -> {
                                // currentUser may be null, in which case the safe call skips the
                                // write, but the flush still runs.
                                brazeClient.currentUser?.setPhoneNumber(value)
                                brazeClient.requestImmediateDataFlush()
                            }
                            "gender" -> {
                                // Gender.valueOf needs the exact enum constant name, such as
                                // "FEMALE"; any other text throws IllegalArgumentException out of
                                // this method.
                                brazeClient.currentUser?.setGender(Gender.valueOf(value))
                                brazeClient.requestImmediateDataFlush()
                            }
                            "email" -> {
                                brazeClient.currentUser?.setEmail(value)
                                brazeClient.requestImmediateDataFlush()
                            }
                            "birth_date" -> {
                                // Expects text such as "1990-04-15"; text that cannot be parsed
                                // throws ParseException.
                                val date = SimpleDateFormat("yyyy-MM-dd").parse(value)
                                val calendar = Calendar.getInstance()
                                // If parse yields null, the calendar keeps the current date and
                                // time.
                                if (date != null) {
                                    calendar.time = date
                                }
                                // Calendar.MONTH is zero-based, so "1990-04-15" passes 3 here; a
                                // null result returns without setting the birth date or flushing.
                                val month = Month.getMonth(calendar.get(Calendar.MONTH)) ?: return
                                // For "1990-04-15", the year is 1990 and the day of the month is
                                // 15.
                                brazeClient.currentUser?.setDateOfBirth(
                                    calendar.get(Calendar.YEAR),
                                    month,
                                    calendar.get(Calendar.DAY_OF_MONTH)
                                )
                                brazeClient.requestImmediateDataFlush()
                            }
                            else -> {
                                // Any other key is stored as a custom string attribute under the
                                // same key.
                                brazeClient.currentUser?.setCustomUserAttribute(key, value)
                                brazeClient.requestImmediateDataFlush()
                            }
                        }
                    } else {
                        // A null value is stored as the literal text "null"; the attribute is not
                        // removed.
                        brazeClient.currentUser?.setCustomUserAttribute(key, "null")
                        brazeClient.requestImmediateDataFlush()
                    }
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
                TelemetryProvider.BRAZE -> {
                    // purchase is compared with true, so false and null both take the custom-event
                    // branch.
                    if (telemetry.purchase == true) {
                        // Both maps null gives null. Otherwise plus lets metric entries replace
                        // properties entries that share a key.
                        val properties =
                            if (telemetry.properties == null && telemetry.metric == null) null else
                                telemetry.properties.orEmpty().plus(telemetry.metric.orEmpty())

                        // Product id, price and currency come only from properties, not metric,
                        // and they also stay in the merged map sent as event properties.
                        val productId = telemetry.properties?.get("product_id")
                        val price = telemetry.properties?.get("price")
                        val currency = telemetry.properties?.get("currency")
                        if (properties != null) {
                            // Each value is turned into text with a string template, so 3 becomes
                            // "3" and null becomes "null".
                            val brazeProperties = BrazeProperties()
                            properties.forEach {
                                brazeProperties.addProperty(it.key, "${it.value}")
                            }
                            // The quantity is always 1, whatever the event data holds.
                            brazeClient.logPurchase(
                                productId,
                                currency,
                                price?.let { BigDecimal(it) },
                                1,
                                brazeProperties
                            )
                        } else {
                            // When there are neither properties nor metric, the purchase is logged
                            // without extra properties.
                            brazeClient.logPurchase(productId, currency, price?.let { BigDecimal(it) }, 1)
                        }
                    } else {
                        val properties = if (telemetry.properties == null && telemetry.metric == null) null else
                            telemetry.properties.orEmpty().plus(telemetry.metric.orEmpty())

                        if (properties != null) {
                            val brazeProperties = BrazeProperties()
                            properties.forEach {
                                brazeProperties.addProperty(it.key, "${it.value}")
                            }
                            brazeClient.logCustomEvent(telemetry.name, brazeProperties)
                        } else {
                            // When there are neither properties nor metric, the event is logged by
                            // name only.
                            brazeClient.logCustomEvent(telemetry.name)
                        }
                    }
                    // One flush covers both the purchase path and the custom-event path.
                    brazeClient.requestImmediateDataFlush()
                    return
                }
                else -> {}
            }
        }
    }

    /**
     * propertiesJSON String을 변환하여 BrazeProperties 만들기
     *
     * @param propertiesJSON properties json String
     * @return [BrazeProperties] 객체 혹은 [propertiesJSON]을 처리할 수 없는 경우 null
     */
    private fun parseProperties(propertiesJSON: String?): BrazeProperties? =
        try {
            // The texts "undefined" and "null" count as no properties, just like a real null.
            if (propertiesJSON != null && (propertiesJSON != "undefined" && propertiesJSON != "null")) {
                // A JSONObject parse failure throws here and is caught below.
                BrazeProperties(JSONObject(propertiesJSON))
            } else {
                null
            }
        } catch (e: Exception) {
            // The parse error is logged at error priority, and the method returns null instead of
            // throwing.
            brazelog(BrazeLogger.Priority.E, e) { "Failed to parse properties JSON String: $propertiesJSON" }
            null
        }
}
