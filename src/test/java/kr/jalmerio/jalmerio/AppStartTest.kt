/*
 * Checks what the application has set up once Robolectric starts it: services in Koin, SDK state,
 * a first-run preference and the registered lifecycle callbacks. It then checks the top-most
 * activity rule.
 */
package kr.jalmerio.jalmerio

import android.content.Intent
import androidx.preference.PreferenceManager
import com.amplitude.api.Amplitude
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.google.firebase.messaging.FirebaseMessaging
import com.kakao.sdk.common.KakaoSdk
import com.zoyi.channel.plugin.android.ChannelIO
import kr.jalmerio.jalmerio.application.JalmerioApplication
import kr.jalmerio.jalmerio.application.activities.SplashActivity
import kr.jalmerio.jalmerio.domain.ServiceFrontApi
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/** What the Application sets up when Android starts the app. */
class AppStartTest : JalmerioTest() {
    @Test
    fun applicationSetsUpServicesAndSdks() {
        // idle() comes first so that setup work queued during start has run.
        idle()
        assertNotNull(koin<Telemeter>())
        assertNotNull(koin<ServiceFrontApi>())
        val deviceId = koin<DeviceIdReader>().get()
        // The Amplitude and Braze values are checked through waitFor rather than once, as they may
        // be applied after start returns.
        assertTrue(waitFor { Amplitude.getInstance().deviceId == deviceId })
        val token = FirebaseMessaging.getInstance().token.result
        assertTrue(waitFor { Braze.getInstance(app).registeredPushToken == token })
        assertEquals("jalmerio-kakao-native-app-key", KakaoSdk.appKey)
        assertEquals(app.getString(R.string.channel_talk_plugin_key), ChannelIO.bootConfig!!.pluginKey)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shared_preference_splash_screen_first", false))
        // The list is read by reflection from Application's private callback field. A count of
        // exactly one fails if the Braze listener is registered twice or not at all.
        val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
        assertEquals(1, callbacks.count { it is BrazeActivityLifecycleCallbackListener })
    }

    @Test
    fun topMostActivityIsTheLatestResumedOneUntilDestroyed() {
        // The test checks before any activity, after setup (create, start, resume) and after
        // destroy. These are the points where TopMostActivityLifecycleManager adds and removes
        // activities.
        assertNull(JalmerioApplication.getTopMostActivity())
        val controller = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        assertSame(controller.get(), JalmerioApplication.getTopMostActivity())
        controller.pause().stop().destroy()
        assertNull(JalmerioApplication.getTopMostActivity())
    }
}
