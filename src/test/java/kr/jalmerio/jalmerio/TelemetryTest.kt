/*
 * Checks the telemeters. The composite passes every call to its members in order. The Amplitude,
 * Firebase and Facebook telemeters act only when their provider is in the call's list, and a
 * metric takes the place of a property with the same name. The sign-in handler is checked for how
 * it derives birth year, birth date, login channel and gender from a profile. Results are read
 * from a recording telemeter, from the base class's Amplitude recording, from the
 * FirebaseAnalytics log tag and from Facebook's user data.
 */
package kr.jalmerio.jalmerio

import com.facebook.appevents.AppEventsLogger
import java.util.Date
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.SignedInEventHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.UserProfile
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider.AMPLITUDE
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider.FB_PIXEL
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider.GA
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.AmplitudeEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.CompositeEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.FacebookEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.FirebaseEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** The telemeters: the composite's fan-out, each provider's filter and conversions, sign-in's rules. */
class TelemetryTest : JalmerioTest() {
    /**
     * Writes "name action" entries into a list shared by several instances, so the order of calls
     * across telemeters can be seen.
     */
    private class Recording(private val log: MutableList<String>, private val name: String) : Telemeter {
        override fun setUserId(value: String?) { log += "$name id $value" }
        override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) { log += "$name $key=$value" }
        override fun trackEvent(telemetry: EventTelemetry) { log += "$name ${telemetry.name}" }
    }

    /**
     * All messages under the FirebaseAnalytics tag, one per line, for substring checks.
     */
    private fun firebaseLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").joinToString("\n") { it.msg }

    @Test
    fun compositeHandsEveryCallToEachTelemeterInOrder() {
        val log = mutableListOf<String>()
        val composite = CompositeEventTelemeter(arrayOf(Recording(log, "a"), Recording(log, "b")))
        composite.setUserId("u")
        composite.setUserProperty("k", "v", listOf(GA))
        composite.trackEvent(EventTelemetry("e", providers = listOf(GA)))
        // Each call reaches a and then b before the next call starts.
        assertEquals(listOf("a id u", "b id u", "a k=v", "b k=v", "a e", "b e"), log)
    }

    @Test
    fun amplitudeActsOnlyForItsProviderWithMetricOverProperties() {
        // Recording starts before the events below, so they can be looked up afterwards.
        recordAmplitude()
        val amplitude = AmplitudeEventTelemeter(DeviceIdReader(app))
        // An event for GA only is skipped by Amplitude.
        amplitude.trackEvent(EventTelemetry("ga_only", mapOf("a" to "1"), providers = listOf(GA)))
        // The metric a=2.0 replaces the property a="1" in event_properties, while b is kept.
        amplitude.trackEvent(EventTelemetry("both", mapOf("a" to "1", "b" to "x"), mapOf("a" to 2.0), providers = listOf(GA, AMPLITUDE)))
        val event = amplitudeEvent { it.getString("event_type") == "both" }!!.getJSONObject("event_properties")
        assertEquals(2.0, event.getDouble("a"), 0.0)
        assertEquals("x", event.getString("b"))
        assertNull(amplitudeEvent { it.getString("event_type") == "ga_only" })
        // A null value becomes an $unset of the key, recorded as "-".
        amplitude.setUserProperty("grade", null, listOf(AMPLITUDE))
        assertEquals("-", amplitudeProperty("\$unset", "grade"))
    }

    @Test
    fun firebaseActsOnlyForGaWithItsBundle() {
        val firebase = FirebaseEventTelemeter(app)
        firebase.trackEvent(EventTelemetry("amplitude_only", providers = listOf(AMPLITUDE)))
        // Firebase logs an event only when GA is among its providers, and the bundle holds the
        // metric a=2.0 in place of the property a="1".
        firebase.trackEvent(EventTelemetry("purchase", mapOf("a" to "1"), mapOf("a" to 2.0), providers = listOf(AMPLITUDE, GA)))
        // A user property whose providers do not include GA is not logged.
        firebase.setUserProperty("tier", "vip", listOf(AMPLITUDE))
        assertFalse(firebaseLog().contains("amplitude_only"))
        assertTrue(firebaseLog().contains("logEvent purchase {a=2.0}"))
        assertFalse(firebaseLog().contains("tier"))
    }

    @Test
    fun facebookSetsOnlyTheGenderForItsProvider() {
        val facebook = FacebookEventTelemeter(app)
        // Cleared so that user data left by earlier tests cannot satisfy the checks.
        AppEventsLogger.clearUserData()
        facebook.setUserProperty("gender", "f", listOf(AMPLITUDE))
        assertFalse(AppEventsLogger.getUserData().contains("ge"))
        facebook.setUserProperty("gender", "f", listOf(FB_PIXEL))
        // Waited for, since the gender may be written to the user data after the call returns; the
        // key is "ge".
        assertTrue(waitFor { AppEventsLogger.getUserData().contains("\"ge\"") })
    }

    @Test
    fun signedInTakesBirthdayFirstAndOneLoginChannel() {
        val properties = mutableMapOf<String, String?>()
        val telemeter = object : Telemeter {
            override fun setUserId(value: String?) {}
            override fun setUserProperty(key: String, value: String?, providers: List<TelemetryProvider>) { properties[key] = value }
            override fun trackEvent(telemetry: EventTelemetry) {}
        }
        // Each profile has gender "MALE", a birth year of 1990 and DateOfBirth(3, 7); only the
        // birthday and the two social ids vary between calls.
        fun signIn(birthday: Date?, kakaoId: Long?, appleId: String?) = SignedInEventHandler(telemeter).handle(
            SignedInEventHandler.SignedIn("SignedIn", UserProfile("u", "d", Date(1_700_000_000_000), birthday, "MALE",
                UserProfile.SocialAccounts(kakaoId, appleId), 1990, UserProfile.DateOfBirth(3, 7)))
        ) {}
        // The birthday wins over 1990: Date(1_000_000_000_000) falls in 2001, and birth_date is
        // its MMdd in the default time zone. With both a kakao and an apple id, no login channel
        // is set, and gender "MALE" is stored as "male".
        signIn(Date(1_000_000_000_000), 1, "apple")
        assertEquals("2001", properties["birth_year"])
        assertEquals(java.text.SimpleDateFormat("MMdd").format(Date(1_000_000_000_000)), properties["birth_date"])
        assertNull(properties["login_channel"])
        assertEquals("male", properties["gender"])
        // With no birthday, the year comes from 1990 and the date from DateOfBirth(3, 7),
        // zero-padded to "0307"; a kakao id alone gives "kakao".
        signIn(null, 1, null)
        assertEquals("1990", properties["birth_year"])
        assertEquals("0307", properties["birth_date"])
        assertEquals("kakao", properties["login_channel"])
        // An apple id alone gives "apple".
        signIn(null, null, "apple")
        assertEquals("apple", properties["login_channel"])
    }
}
