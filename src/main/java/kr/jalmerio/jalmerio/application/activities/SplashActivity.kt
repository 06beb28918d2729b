/*
 * Acts as the launch screen: it hands any deep link, Facebook deferred link, Firebase dynamic link
 * or push payload to the injected DeepLinkHandler, plays the logo animation and records app-open
 * telemetry, then checks server availability and the minimum app version before opening
 * HybridWebActivity. Most coroutines run in a scope tied to a Job created in onCreate and
 * cancelled in onDestroy. The AppsFlyer attribution click runs on GlobalScope and is not cancelled
 * with the activity. The nested EnsureApplicationIsAvailable suspends on alert dialogs until the
 * user dismisses them, so the move to the main screen waits for those answers.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.facebook.applinks.AppLinkData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.tasks.await
import org.koin.android.ext.android.inject
import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.appsFlyerAttributeLink
import kr.jalmerio.jalmerio.flowResult
import kr.jalmerio.jalmerio.homePageUrl
import kr.jalmerio.jalmerio.marketUrl
import kr.jalmerio.jalmerio.playStoreUrl
import kr.jalmerio.jalmerio.retry
import kr.jalmerio.jalmerio.sharedPreferenceRunFirst
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationService
import kr.jalmerio.jalmerio.domain.applicationStatus.ServerAvailability
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusService
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import timber.log.Timber

class SplashActivity : AppCompatActivity(), CoroutineScope {
    private lateinit var job: Job
    /**
     * Every launch in this scope runs on the main thread and is cancelled with job. Because job is
     * lateinit, launching before onCreate assigns it would throw
     * UninitializedPropertyAccessException.
     */
    override val coroutineContext get() = job + Dispatchers.Main

    /**
     * Koin's inject() is lazy, so each service is resolved on first access rather than at
     * construction.
     */
    private val telemeter: Telemeter by inject()
    private val applicationStatusService: ApplicationStatusService by inject()
    private val appConfigurationService: AppConfigurationService by inject()
    /**
     * Called as a function in initializeRemoteConfig to record fetch failures.
     */
    internal val exceptionRecorder: ExceptionRecorder by inject()
    private val deepLinkHandler: DeepLinkHandler by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // enableEdgeToEdge() 은 상태바 포함 edge to edge 로 activity 전체 디자인을 조정한다.
        // Android 11(API 30) 이상에서만 조건부 실행한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Edge-to-edge is applied only on API 30 and above; older devices keep the decor
            // fitting the system windows. Both run before super.onCreate.
            enableEdgeToEdge()
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
        super.onCreate(savedInstanceState)

        // Must be assigned before initialize() launches into this scope at the end of onCreate.
        job = Job()

        // Reset before any of the four link handlers below call deepLinkHandler.handle.
        deepLinkHandler.mainActivity = null

        // deep link가 있을 시 deep link를 먼저 실행한다.
        handleDeepLinkIfNeeded() // Android App Link 또는 Custom URL Scheme URL 처리
        // The Facebook callback is asynchronous and may arrive after onCreate has returned.
        handleFacebookDeferredDeepLinkIfNeeded() // Facebook 애플링크 딥링크 URL 처리
        // The listener is bound to this activity, so the Tasks API drops it when the activity
        // stops.
        handleFirebaseDynamicLinksIfNeeded() // Firebase Dynamic Links 처리
        handlePushNotificationIfNeeded() // FCM 푸시 알림 처리 (AF 푸시 클릭 이벤트 처리)

        setContentView(R.layout.activity_spash)

        // 하단 로고를 시스템 바 인셋 + 30dp 만큼 띄워줌
        findViewById<View>(R.id.iv_splash_logo_bottom).apply {
            // Runs on every insets dispatch, so the margin follows bar changes. For example,
            // density 2.75 gives 30 * 2.75 = 82.5, truncated to 82 px; with a 48 px navigation bar
            // the bottom margin becomes 130 px.
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val hp30dp = (30 * this@SplashActivity.resources.displayMetrics.density).toInt()
                (v.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = systemBars.bottom + hp30dp
                }.also { v.layoutParams = it }
                insets
            }
        }

        findViewById<ImageView>(R.id.iv_splash_logo_center).let { v ->
            val anim = AnimationUtils.loadAnimation(this, R.anim.splash_logo_scale_custom)
            // Cubic Bezier control points (0.85, 0) and (0.15, 1) give a slow start, a fast middle
            // and a slow end to the scale animation.
            anim.interpolator = PathInterpolator(0.85f, 0.0f, 0.15f, 1.0f)
            v.startAnimation(anim)
        }

        hideActionBar()
        // trackAppOpen writes the first-run flag through isFirstOpen, so only the first call after
        // install reports "y".
        trackAppOpen()

        // Returns at once; the availability checks and the switch to the main screen run later in
        // a coroutine.
        initialize()
    }

    /**
     * on activity is alive when invoke *** start activity into recycled activity ***
     **/
    override fun onNewIntent(intent: Intent) {
        // Only the "url" extra is read here, unlike onCreate, which reads intent data or
        // "push_url". setIntent is not called, so intent still holds the launch intent.
        super.onNewIntent(intent)
        intent.extras?.let { bundle ->
            bundle.getString("url")?.let { url ->
                Timber.i("SplashActivity.onNewIntent handle deeplink => $url")
                deepLinkHandler.handle(url)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines launched in this scope, such as initialize, but not the GlobalScope
        // attribution click.
        job.cancel()
    }

    private fun handleDeepLinkIfNeeded() {
        // Intent data takes precedence over the "push_url" extra; if both are absent nothing is
        // handled. The string template turns a Uri into a String.
        val url = intent.data ?: intent.extras?.getString("push_url") ?: return
        deepLinkHandler.handle("$url")
    }

    private fun handleFacebookDeferredDeepLinkIfNeeded() {
        // appLinkData is null when there is no deferred link, and then nothing is handled.
        AppLinkData.fetchDeferredAppLinkData(this) { appLinkData ->
            appLinkData?.argumentBundle?.getString("com.facebook.platform.APPLINK_NATIVE_URL")
                ?.let { deepLinkHandler.handle(it) }
        }
    }

    private fun handleFirebaseDynamicLinksIfNeeded() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.link?.toString()
                    ?.let { deepLinkHandler.handle(it) }
            }
    }

    /**
     * The push data is sent to AppsFlyer even when the intent has no extras; the tracking steps
     * below need extras.
     */
    private fun handlePushNotificationIfNeeded() {
        // 앱스플라이어에 푸시 알림 데이터 전달
        AppsFlyerLib.getInstance().sendPushNotificationData(this)

        // 앱스플라이어 푸시 유입 트래킹
        val extras = intent.extras ?: return
        trackPushOpen(extras) // 자체적으로 push_open

        // 앱스플라이어 어트리뷰션 링크 클릭
        clickAppsFlyerAttributionLink(extras)
    }

    private fun trackPushOpen(payload: Bundle) {
        // Every pair is non-null, so listOfNotNull drops nothing; null and blank values are
        // removed by filterValues, so the !! afterwards cannot throw. For example, only push_title
        // "Sale" present gives {msg_title=Sale}.
        val params = listOfNotNull(
            "msg_title" to payload.getString("push_title"),
            "msg_body" to payload.getString("push_body"),
            "msg_id" to payload.getString("msgId"),
            "msg_c" to payload.getString("c"),
            "msg_pid" to payload.getString("pid"),
            "msg_af_click_lookback" to payload.getString("af_click_lookback"),
        ).toMap().filterValues { it.isNullOrBlank().not() }.mapValues { it.value!! }

        // No push_open event is sent when every field is missing or blank.
        if (params.isEmpty()) {
            return
        }

        EventTelemetry(
            name = "push_open",
            properties = params,
            providers = listOf(
                TelemetryProvider.APPS_FLYER,
            )
        ).let { telemeter.trackEvent(it) }
    }

    /**
     * Runs on GlobalScope, so the request can outlive the activity. Errors that remain after the
     * retries go to recordAttributionError instead of propagating.
     */
    private fun clickAppsFlyerAttributionLink(pushNotification: Bundle) = GlobalScope.launch {
        val link = getAppsFlyerAttributionLink(pushNotification) ?: return@launch

        val client = HttpClient(CIO)

        flow { emitAttributionClick(client, link) }
            .retry(3, 1000)
            .catch { e -> recordAttributionError(e) }
            .collect()
    }

    /**
     * Returns null when "pid" is missing or no advertising id can be read. A null Android ID or
     * campaign is simply dropped from the query.
     */
    private suspend fun getAppsFlyerAttributionLink(pushNotification: Bundle): String? {
        val pushId = pushNotification.getString("pid") ?: return null
        val androidId = getAndroidId()
        val advertisingId = getAdvertisingId() ?: return null
        val isRetargeting = pushNotification.getString("is_retargeting")
        val afClickLookback = pushNotification.getString("af_click_lookback")

        // For example, pid "abc", no "c" and no retargeting flags give the attribute link with
        // pid=abc, android_id and advertising_id appended; appendQueryParameter encodes each
        // value.
        val params = listOfNotNull(
            "pid" to pushId,
            "c" to pushNotification.getString("c"),
            "android_id" to androidId,
            "advertising_id" to advertisingId,
            "is_retargeting" to isRetargeting,
            "af_click_lookback" to afClickLookback,
        ).toMap().filterValues { it.isNullOrBlank().not() }

        return Uri.parse(BuildConfig().appsFlyerAttributeLink).buildUpon().apply {
            params.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()
    }

    /**
     * getAdvertisingIdInfo blocks, so it runs on the IO dispatcher. Any exception becomes null,
     * which makes getAppsFlyerAttributionLink skip the click.
     */
    private suspend fun getAdvertisingId(): String? {
        val context = applicationContext
        return withContext(Dispatchers.IO) {
            runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).id }.getOrNull()
        }
    }

    private fun getAndroidId(): String? = Settings.Secure.getString(
        contentResolver,
        Settings.Secure.ANDROID_ID,
    )

    private fun hideActionBar() {
        // Both action bars are hidden because the theme may supply either the framework one or the
        // AppCompat one.
        @Suppress("DEPRECATION") actionBar?.hide()
        supportActionBar?.hide()
    }

    private fun trackAppOpen() {
        val params = listOf(
            "first_open_yn" to (if (isFirstOpen()) "y" else "n"),
        ).toMap()

        EventTelemetry(
            name = "app_open",
            properties = params,
            providers = listOf(
                TelemetryProvider.APPS_FLYER,
            )
        ).let { telemeter.trackEvent(it) }
    }

    /**
     * The flag defaults to true when the key is absent. The first call stores false, so every
     * later call returns false until app data is cleared.
     */
    private fun isFirstOpen(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val result = prefs.getBoolean(BuildConfig().sharedPreferenceRunFirst, true)
        if (result) {
            prefs.edit().putBoolean(BuildConfig().sharedPreferenceRunFirst, false).apply()
        }
        return result
    }

    /**
     * The remote config step runs first, and any failure there is recorded and swallowed, so the
     * status checks always follow.
     */
    private fun initialize() = launch {
        // 원격 설정 초기화
        initializeRemoteConfig()

        // 애플리케이션 상태 확인
        EnsureApplicationIsAvailable(
            this@SplashActivity,
            applicationStatusService,
            appConfigurationService
        ).invoke().also { isAppOk ->
            if (isAppOk) {
                // Runs only when both checks pass; otherwise the activity stays on the splash
                // screen.
                delay(800) // 800ms 딜레이 후 메인으로 이동
                switchToMainActivity()
            }
        }
    }

    /**
     * Failures after the retries are passed to exceptionRecorder and not rethrown, so startup
     * continues without fresh remote values.
     */
    private suspend fun initializeRemoteConfig() {
        flow<Unit> { Firebase.remoteConfig.fetchAndActivate().await() }
            .retry(3, 1_000)
            .catch { exceptionRecorder(it) }
            .collect()
    }

    private fun switchToMainActivity() {
        val intent = Intent(this, HybridWebActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a HybridWebActivity already in the task instead of
            // stacking another, and finish() removes the splash from the back stack.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtras(
                Bundle().apply {
                    putString(
                        "url",
                        deepLinkHandler.consumeDeferredDeeplink() ?: BuildConfig().homePageUrl
                    )
                    putBoolean("isMain", true)
                }
            )
        }
        startActivity(intent)
        finish()
    }

    /**
     * context must be the activity because AlertDialog needs an activity-themed context.
     */
    private class EnsureApplicationIsAvailable(
        private val context: Context,
        private val applicationStatusService: ApplicationStatusService,
        private val appConfigurationService: AppConfigurationService,
    ) {
        suspend operator fun invoke(): Boolean {
            // The version check runs only after the server reports Available.
            if (ensureServerIsAvailable().not()) {
                return false
            }

            return ensureAppVersionIsAvailable()
        }

        private suspend fun ensureServerIsAvailable(): Boolean {

            // On Unavailable the server message is shown, and the method calls itself after the
            // user dismisses it, so it keeps checking until it gets Available.
            return flowResult { emitServerAvailability(applicationStatusService) }.retry { showErrorAlert() }.single()
                .let { response ->
                    when (response) {
                        is ServerAvailability.Available -> true
                        is ServerAvailability.Unavailable -> {
                            showErrorAlert(response.message)
                            ensureServerIsAvailable()
                        }
                    }
                }
        }

        private suspend fun ensureAppVersionIsAvailable(): Boolean {
            // The remote minimum is compared against BuildConfig.VERSION_CODE; a minimum equal to
            // the build's code still passes.
            val remoteVersion = flowResult { emitAppConfiguration(appConfigurationService) }
                .retry { showErrorAlert() }.single()
                .versions.minimum

            // 최소 지원 버전 코드와 비교
            val isAvailable = remoteVersion <= BuildConfig.VERSION_CODE

            // The minimum version code from the server is compared with VERSION_CODE, 661. For
            // example, a minimum of 700 gives false, and the update dialog is shown.
            if (isAvailable.not()) {
                // Suspends until the dialog is dismissed, so invoke returns false only after the
                // store has been opened.
                showUpdateAlert()
            }

            return isAvailable
        }

        /**
         * Both the positive button and cancelling the dialog open the store and then resume the
         * coroutine.
         */
        private suspend fun showUpdateAlert() = suspendCoroutine<Unit> { c ->
            val dismissAction = {
                openMarket()
                c.resume(Unit)
            }
            AlertDialog.Builder(context).apply {
                setTitle(context.resources.getString(R.string.string_force_update_remote_config_title))
                setMessage(context.resources.getString(R.string.string_force_update_remote_config_body))
                setPositiveButton(
                    context.resources.getString(R.string.string_force_update_remote_config_title)
                ) { _, _ -> dismissAction() }
                setOnCancelListener { dismissAction() }
                create().show()
            }
        }

        /**
         * With the default empty body, ifBlank shows the default error text. Every way of
         * dismissing the dialog resumes with true.
         */
        private suspend fun showErrorAlert(body: String = "") = suspendCoroutine<Boolean> { c ->
            val dismissAction = { c.resume(true) }

            AlertDialog.Builder(context).apply {
                setTitle(context.getString(R.string.string_error_default_title))
                setMessage(body.ifBlank { context.getString(R.string.string_error_default_body) })
                setPositiveButton(
                    context.getString(R.string.string_error_default_button_positive)
                ) { _, _ -> dismissAction() }
                setOnCancelListener { dismissAction() }
                create().show()
            }
        }

        /**
         * marketUrl is tried first and playStoreUrl only if no activity can handle it. The return
         * leaves openMarket on the first success; if both fail, nothing opens and no error is
         * reported.
         */
        private fun openMarket() {
            listOf(
                Uri.parse(BuildConfig().marketUrl),
                Uri.parse(BuildConfig().playStoreUrl)
            ).forEach { uri ->
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return
                } catch (_: ActivityNotFoundException) {
                    // ignored
                }
            }
        }
    }
}
