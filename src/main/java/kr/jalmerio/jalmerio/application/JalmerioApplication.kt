/*
 * Bootstraps the application process: it starts the Koin dependency graph, wires the analytics,
 * attribution, messaging, Kakao and ChannelIO SDKs, and prepares WebView state before any activity
 * runs. The graph has to exist first, because the device id reader and the deep link handler it
 * supplies drive both the analytics identifiers and the deep link callbacks. AppsFlyer conversion
 * callbacks and Braze non-push URI actions both go through the same DeepLinkHandler, and the home
 * page URL is filtered out on each path. A companion singleton exposes the instance and the
 * activity tracked by TopMostActivityLifecycleManager to code that has no Context.
 */
package kr.jalmerio.jalmerio.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.preference.PreferenceManager

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.IBrazeDeeplinkHandler
import com.braze.configuration.BrazeConfig
import com.braze.enums.Channel
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.NewsfeedAction
import com.braze.ui.actions.UriAction
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.kakao.sdk.common.KakaoSdk
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.open.config.BootConfig

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.amplitudeKey
import kr.jalmerio.jalmerio.appsFlyerDevKey
import kr.jalmerio.jalmerio.brazeAPIKey
import kr.jalmerio.jalmerio.brazeSDKEndPoint
import kr.jalmerio.jalmerio.kakaoKey
import kr.jalmerio.jalmerio.homePageUrl
import kr.jalmerio.jalmerio.sharedPreferenceSplashFirst
import kr.jalmerio.jalmerio.isJalmerio
import kr.jalmerio.jalmerio.retry
import kr.jalmerio.jalmerio.application.activities.SplashActivity
import kr.jalmerio.jalmerio.application.activities.hybridweb.HybridWebActivity
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import kr.jalmerio.jalmerio.domain.domainModule
import kr.jalmerio.jalmerio.infrastructure.infrastructureModule
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

import timber.log.Timber

/**
 * Process-wide Application subclass, so the platform creates exactly one per process and calls
 * onCreate before any activity, service or receiver is created.
 */
class JalmerioApplication : Application() {

    // MARK: Properties

    private val topMostActivityLifecycleManager: TopMostActivityLifecycleManager

    // MARK: Constructors

    init {
        // Assigned during construction rather than in onCreate, so getInstance already works while
        // the object exists, even before onCreate runs; reading it before the constructor has run
        // throws the lateinit uninitialized-property exception.
        instance = this

        // Created here but registered only in onCreate; getTopMostActivity reads its topMost
        // property, so that value reflects only callbacks delivered after registration.
        topMostActivityLifecycleManager = TopMostActivityLifecycleManager()
    }

    // MARK: Override

    override fun onCreate() {
        super.onCreate()

        Timber.plant(Timber.DebugTree())

        // Must run before the koin.get calls below, which resolve DeviceIdReader and
        // DeepLinkHandler from the modules registered in this graph.
        val koin = createAndThenSetupDependencyGraph()

        // Registered before the Braze lifecycle listener added in configureAnalytics, and the
        // platform dispatches activity callbacks in registration order, so this manager sees each
        // event first.
        registerActivityLifecycleCallbacks(topMostActivityLifecycleManager)

        val deviceIdReader: DeviceIdReader = koin.get()
        val deepLinkHandler: DeepLinkHandler = koin.get()
        configureAnalytics(deviceIdReader, deepLinkHandler)

        activateWebContentsDebugging()

        // Drops cookies without an expiry on every process start, so WebView pages begin each
        // launch without the previous session's cookies while persistent cookies survive.
        clearSessionCookies()

        // 마케팅 인식값들 확인
        GlobalScope.launch {
            // AppsFlyer ID 수집하기
            trackAppsflyerId()

            // Braze Device ID 수집하기
            trackBrazeDeviceIdToAmplitude()
        }

        // Runs after the coroutine is launched and does not wait for it, so the identifier
        // tracking can still be retrying while the rest of onCreate continues.
        KakaoSdk.init(this, BuildConfig().kakaoKey)

        // 채널톡 세팅
        ChannelIO.initialize(this@JalmerioApplication)

        // The member id comes from the default shared preferences; if the key was never written,
        // getString returns null and ChannelIO boots with no member id.
        ChannelIO.boot(
            BootConfig.create(getString(R.string.channel_talk_plugin_key))
                .setMemberId(
                    PreferenceManager.getDefaultSharedPreferences(this@JalmerioApplication)
                        .getString("channel_talk_member_id", null)
                )
        )

        // Splash 최초 진입 처리
        PreferenceManager
            .getDefaultSharedPreferences(this)
            .edit()
            .putBoolean(BuildConfig().sharedPreferenceSplashFirst, true)
            .apply()
    }

    // MARK: Section(DI)

    /**
     * 그래프를 생성하고 설정하세요.
     * @return 다중 "Koin(Dependency Injection)" 참조를 위해 "Koin"을 반환  함
     */
    private fun createAndThenSetupDependencyGraph(): Koin {
        // Koin's global context can be started only once per process, so this must stay the single
        // startKoin call; the three module lists are merged into one graph.
        val koin = startKoin {
            // 배포시 "Level.NONE" 을 사용하세요
            androidLogger(Level.NONE)

            androidContext(this@JalmerioApplication)
            modules(applicationModule)
            modules(domainModule)
            modules(infrastructureModule)
        }.koin

        return koin
    }

    // MARK: Section(Analytics)

    private fun configureAnalytics(
        deviceIdReader: DeviceIdReader,
        deepLinkHandler: DeepLinkHandler
    ) {
        // DeviceId 읽기
        val deviceId = deviceIdReader.get()

        // Firebase 설정
        FirebaseAnalytics
            .getInstance(baseContext)
            .setUserProperty("device_id", deviceId)

        // 에메 설정
        Amplitude.getInstance().initialize(applicationContext, BuildConfig().amplitudeKey)
        // 1,800,000 ms is 30 minutes, so an app reopened within 30 minutes of leaving the
        // foreground continues the same Amplitude session.
        Amplitude.getInstance().setMinTimeBetweenSessionsMillis(1800000L)
        Amplitude.getInstance().enableForegroundTracking(this)
        Amplitude.getInstance().trackSessionEvents(true)
        Amplitude.getInstance().setDeviceId(deviceId)
        Amplitude.getInstance().identify(
            Identify().set("device_id", deviceId)
        )

        // AppsFlyer 설정
        setupAppsFlyer(deepLinkHandler)

        // Braze 설정
        val config = BrazeConfig.Builder()
            .setApiKey(BuildConfig().brazeAPIKey)
            .setSessionTimeout(10) // seconds
            .setHandlePushDeepLinksAutomatically(true)
            .setCustomEndpoint(BuildConfig().brazeSDKEndPoint)
            .setPushDeepLinkBackStackActivityEnabled(true)
            .setPushDeepLinkBackStackActivityClass(SplashActivity::class.java)
            .setCustomWebViewActivityClass(HybridWebActivity::class.java)
            .setTriggerActionMinimumTimeIntervalSeconds(0)
            .setDefaultNotificationChannelName(getString(R.string.com_braze_default_notification_channel_name))
            .build()
        // Must run before setupBraze and before any Braze.getInstance call below, so the instance
        // they use is built from this configuration.
        Braze.configure(this, config)

        setupBraze(deepLinkHandler)

        // Braze Activity 토큰 설정
        FirebaseMessaging
            .getInstance()
            .token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // On failure the token is simply not registered on this launch; nothing here
                    // retries.
                    return@addOnCompleteListener
                }

                // Get the new Firebase Cloud Messaging Token
                val token = task.result
                // Hands the FCM token to Braze so that Braze can send push notifications to this
                // device.
                Braze.getInstance(applicationContext).registeredPushToken = token
            }

        // Braze Activity 설정
        val brazeManager = BrazeInAppMessageManager.getInstance()
        // Uses baseContext to register the in-app message manager for in-app message events; the
        // next call makes a tap outside a modal message dismiss it.
        brazeManager.ensureSubscribedToInAppMessageEvents(baseContext)
        BrazeInAppMessageManager
            .getInstance()
            .setClickOutsideModalViewDismissInAppMessageView(true)
        // Braze's lifecycle listener ignores SplashActivity, so in-app message handling starts
        // only once the user is past the splash screen.
        val excludedActivities = HashSet<Class<*>>()
        excludedActivities.add(SplashActivity::class.java)
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(excludedActivities))
    }

    // AppsFlyer 설정
    private fun setupAppsFlyer(deepLinkHandler: DeepLinkHandler) {
        // Both successful callbacks funnel into handleDeepLinkIfNeeded; the two failure callbacks
        // do nothing, so a failed attribution leaves navigation unchanged.
        val conversionListener: AppsFlyerConversionListener =
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
                    // AppsFlyer may deliver the flag as a Boolean, a number or a string, so it is
                    // normalised with isTruthy rather than cast.
                    val isFirstLaunch = conversionData["is_first_launch"].isTruthy()
                    Timber.i("AppsFlyerConversionListener.onConversionDataSuccess isFirstLaunch => $isFirstLaunch")

                    if (isFirstLaunch) {
                        // Deferred deep links from conversion data are followed only on the first
                        // launch; later conversion callbacks are logged and ignored.
                        handleDeepLinkIfNeeded(conversionData)
                    }
                }

                override fun onConversionDataFail(reason: String?) {
                }

                // App-open attribution is handled on every launch, with no first-launch check.
                override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
                    Timber.i("AppsFlyerConversionListener.onAppOpenAttribution")
                    handleDeepLinkIfNeeded(conversionData)
                }

                override fun onAttributionFailure(reason: String?) {
                }

                private fun handleDeepLinkIfNeeded(
                    data: Map<String, Any>
                ) {
                    Timber.i("AppsFlyerConversionListener.handleDeepLinkIfNeeded")

                    val url = data.deepLinkFrom

                    if (url != null) {
                        Timber.i("AppsFlyerConversionListener.handleDeepLinkIfNeeded url => $url")

                        // Exact string equality, so a home URL that differs only by a trailing
                        // slash or query string is not treated as home and is passed to the
                        // handler.
                        val isHomeUrl = (url.toString() == BuildConfig().homePageUrl)

                        if (isHomeUrl == false) {
                            deepLinkHandler.handle(url.toString())
                        }
                    }
                }

                // Examples: true gives true; Int 3 gives true and 0 gives false; "1" gives true
                // through toIntOrNull; "True" gives false because the Boolean parse is case
                // sensitive; a Long or Double value gives false because only Int is checked.
                private fun Any?.isTruthy(): Boolean {
                    var result = false

                    if (this is Boolean) {
                        result = this
                    } else if (this is Int) {
                        result = (this > 0)
                    } else if (this is String) {
                        // The nested calls recurse with a Boolean? or Int? receiver; a null result
                        // falls to the else branch and counts as false.
                        result = (this.toBooleanOrNull().isTruthy() || this.toIntOrNull().isTruthy())
                    } else {
                        result = false
                    }

                    return result
                }

                // "true" 또는 "false" 만 Boolean 으로 변환 (대소문자 구분)
                private fun String.toBooleanOrNull(): Boolean? {
                    if (this.equals("true", ignoreCase = false) == false &&
                        this.equals("false", ignoreCase = false) == false
                    ) {
                        return null
                    }

                    // Reached only for exactly "true" or "false", so toBoolean cannot hit a third
                    // value here.
                    return this.toBoolean()
                }

                private val Map<String, Any>.deepLinkFrom: Uri?
                    get() {
                        val possibleDeepLinkParamKeys = listOf(
                            "af_smartscript_value",
                            "deep_link_value",
                            "af_dp",
                            "deep_link_sub1",
                            "af_link",
                            "link",
                        )

                        // Keys are checked in list order, and the first value that is a String,
                        // parses, and passes isJalmerio wins. Non-String values and parse
                        // exceptions skip to the next key. The result is null when no key
                        // qualifies.
                        return possibleDeepLinkParamKeys
                            .mapNotNull { this[it] as? String }
                            .mapNotNull { value ->
                                runCatching { Uri.parse(value) }.getOrNull()
                            }
                            .filter { it.isJalmerio() }
                            .firstOrNull()
                    }
            }

        // init has to register the dev key and conversion listener before start begins tracking,
        // or the listener would miss the first conversion callback.
        AppsFlyerLib
            .getInstance()
            .run {
                init(BuildConfig().appsFlyerDevKey, conversionListener, applicationContext)
                start(this@JalmerioApplication)
            }
    }

    private fun setupBraze(deepLinkHandler: DeepLinkHandler) {
        // Replaces Braze's global deep link handler; apart from the non-push branch of gotoUri,
        // every override either calls the SDK's default BrazeDeeplinkHandler or calls it and logs
        // the result.
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(object : IBrazeDeeplinkHandler {
            override fun gotoUri(context: Context, uriAction: UriAction) {
                val url = uriAction.uri
                val channel = uriAction.channel

                Timber.i("BrazeDeeplinkHandler.gotoUri => $url / channel = $channel")

                // Push URIs keep the SDK's default navigation, which uses the back stack activity
                // and custom WebView activity set in the configuration.
                if (uriAction.channel == Channel.PUSH) {
                    BrazeDeeplinkHandler().gotoUri(context, uriAction)
                } else {
                    // Every other channel, such as in-app messages, goes through the app's
                    // DeepLinkHandler, and a home page URL on this path produces no navigation at
                    // all.
                    handleDeepLinkIfNeeded(uriAction.uri)
                }
            }

            override fun getIntentFlags(intentFlagPurpose: IBrazeDeeplinkHandler.IntentFlagPurpose): Int {
                Timber.i("BrazeDeeplinkHandler.getIntentFlags => $intentFlagPurpose")

                return BrazeDeeplinkHandler().getIntentFlags(intentFlagPurpose)
            }

            override fun createUriActionFromUrlString(
                url: String,
                extras: Bundle?,
                openInWebView: Boolean,
                channel: Channel
            ): UriAction? {
                // When the caller supplies a Bundle, that same object receives the "url" entry; a
                // new Bundle is created only when extras is null.
                val actionExtras = extras ?: Bundle()
                actionExtras.putString("url", url)

                // debug
                val uriAction = BrazeDeeplinkHandler().createUriActionFromUrlString(
                    url, actionExtras, openInWebView, channel
                )
                Timber.i("BrazeDeeplinkHandler.createUriActionFromUrlString => $uriAction")

                return BrazeDeeplinkHandler().createUriActionFromUrlString(
                    url, actionExtras, openInWebView, channel
                )
            }

            override fun createUriActionFromUri(
                uri: Uri,
                extras: Bundle?,
                openInWebView: Boolean,
                channel: Channel
            ): UriAction {
                // debug
                val uriAction = BrazeDeeplinkHandler().createUriActionFromUri(
                    uri, extras, openInWebView, channel
                )
                Timber.i("BrazeDeeplinkHandler.createUriActionFromUri => $uriAction")

                return BrazeDeeplinkHandler().createUriActionFromUri(
                    uri, extras, openInWebView, channel
                )
            }

            override fun gotoNewsFeed(
                context: Context,
                newsfeedAction: NewsfeedAction
            ) {
                BrazeDeeplinkHandler().gotoNewsFeed(context, newsfeedAction)
            }

            private fun handleDeepLinkIfNeeded(url: Uri?) {
                // A UriAction without a URI is ignored, so nothing opens.
                url ?: return

                Timber.i("BrazeDeeplinkHandler.handleDeepLinkIfNeeded => $url")

                val isHomeUrl = (url.toString() == BuildConfig().homePageUrl)

                if (isHomeUrl == false) {
                    deepLinkHandler.handle(url.toString())
                }
            }
        })
    }

    private fun clearSessionCookies() {
        // Passing null means no completion callback; flush then writes the cookie store to disk so
        // the removal survives a process kill.
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * In Kotlin the infix and binds tighter than !=, so this tests 0 != (flags and
     * FLAG_DEBUGGABLE); debuggable builds set that bit, which turns on remote WebView inspection.
     */
    private fun activateWebContentsDebugging() {
        // Enable WebView to debug with Chrome Desktop
        val isDebuggable = (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        if (isDebuggable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Copies the AppsFlyer UID into an Amplitude user property; the UID may not be available
     * immediately after start, hence the repeated attempts.
     */
    private suspend fun trackAppsflyerId() {
        flow {
            val appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(applicationContext)
            if (appsflyerId.isNullOrEmpty()) {
                // Turning an empty or null UID into an exception is what lets the project's retry
                // operator run the block again, up to 3 retries with 1000 ms between them.
                throw IllegalStateException("AppsFlyerUID is null or empty")
            }
            emit(appsflyerId)
        }
            .retry(
                retries = 3,
                delayMillis = 1000
            )
            .catch { error -> Timber.w("trackAppsflyerId => error ${error.message}") }
            .collect { appsflyerId ->
                Timber.i("trackAppsflyerId => $appsflyerId")

                // append user property
                run {
                    // Only reached once a non-empty UID has been emitted; if an error gets past
                    // retry, catch logs it and the flow ends without an identify call.
                    val identify = Identify().set("[AppsFlyer] appsflyer id", appsflyerId)
                    Amplitude.getInstance().identify(identify)
                }
            }
    }

    /**
     * Runs in the same coroutine after trackAppsflyerId returns, so with the retry settings it can
     * start only after the AppsFlyer attempts have finished; it follows the same throw, retry,
     * catch pattern for the Braze device id.
     */
    private suspend fun trackBrazeDeviceIdToAmplitude() {
        flow {
            val brazeDeviceId = Braze.getInstance(applicationContext).deviceId
            if (brazeDeviceId.isNullOrEmpty()) {
                throw IllegalStateException("Braze Device ID is null or empty")
            }
            emit(brazeDeviceId)
        }
            .retry(
                retries = 3,
                delayMillis = 1000
            )
            .catch { error -> Timber.w("trackBrazeDeviceIdToAmplitude => error ${error.message}") }
            .collect { brazeDeviceId ->
                Timber.i("trackBrazeDeviceIdToAmplitude => $brazeDeviceId")

                // append user property
                run {
                    // Stored under a different property name from the Firebase and Amplitude
                    // device id set in configureAnalytics, so both identifiers coexist on the
                    // Amplitude user.
                    val identify = Identify().set("braze_device_id", brazeDeviceId)
                    Amplitude.getInstance().identify(identify)
                }
            }
    }

    // MARK: Companion Object(s)

    companion object {
        /**
         * Written only by the init block, so it holds the single process instance for the life of
         * the process.
         */
        private lateinit var instance: JalmerioApplication

        // 싱글톤 패턴
        fun getInstance(): JalmerioApplication {
            return instance
        }

        /**
         * Returns null whenever the manager's topMost is null, so callers must handle having no
         * activity.
         */
        fun getTopMostActivity(): Activity? {
            return getInstance().topMostActivityLifecycleManager.topMost
        }
    }
}
