/*
 * Hosts the app's web content in one WebView-backed activity and bridges that page to native
 * features. onCreate builds the WebView through createWebView, which installs the page client, a
 * chrome client for window closing and image picking, a legacy JavaScript interface and a message
 * interface named "native" with one handler per command or event. UrlLoader takes later loads, and
 * onStart loads the intent's "url" extra, or a pending url, only while the view is still empty.
 * Window insets are kept in the lastSafeArea fields and pushed into the page as CSS variables.
 * Back presses are routed by domain, history and task-root status, ending in page messaging,
 * native history, a two-press exit or finish.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.braze.models.inappmessage.IInAppMessage
import com.braze.support.hasPermission
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.InAppMessageOperation
import com.braze.ui.inappmessage.listeners.DefaultInAppMessageManagerListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.zoyi.channel.plugin.android.ChannelIO
import java.util.UUID
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.R
import kr.jalmerio.jalmerio.homePageUrl
import kr.jalmerio.jalmerio.sharedPreferenceSplashFirst
import kr.jalmerio.jalmerio.isJalmerio
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.JavascriptInterface
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.Message
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageEnvelope
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.ResponseMessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.DownloadPdfCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetApplicationConfigurationCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetAuthorizationStatusCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetDeviceIdCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetKakaoAccessTokenCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetPushNotificationTokenCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.GetValueCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.OpenMarketCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.OpenSystemNotificationSettingCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.RequestAuthorizationCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.SaveApplicationConfigurationCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.SetAppBarHiddenCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.SetStatusBarStyleCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.SetUserIdCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.SetUserPropertyCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.ShowPdfViewerCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.ShowShareCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.StopLoadingIndicatorCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.TrackEventCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk.DeleteChannelTalkUserCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk.SetChannelTalkCheckoutCompleteCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk.SetChannelTalkProductViewCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk.ShowChannelTalkCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers.channelTalk.UpdateChannelTalkUserCommandHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.AppReviewEventHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.CompleteBridgeLoadHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.SignedInEventHandler
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers.SignedOutEventHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.CompositeLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.ExternalApplicationLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.ExternalOneLinkHandler
import kr.jalmerio.jalmerio.application.services.linkhandlers.SystemApplicationLinkHandler
import kr.jalmerio.jalmerio.databinding.ActivityHybridWebBinding
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder
import kr.jalmerio.jalmerio.infrastructure.telemeters.EventTelemetry
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Behaves in one of two ways. As the task root it gets edge-to-edge layout on API 30+, no enter
 * animation and a two-press exit. As a child window pushed above another screen it gets a back
 * arrow, slide animations and a 28dp top margin, and it finishes on close.
 */
class HybridWebActivity : AppCompatActivity() {

    /**
     * Holds promotion fields that default to empty strings and an inactive flag; this class only
     * builds the default instance kept in promotionData.
     */
    data class ClosePromotionServiceData(
            var promotionID: String = "",
            var promotionUUID: String = "",
            var promotionType: String = "",
            var promotionVisualURL: String = "",
            var promotionLink: String = "",
            var promotionTitle: String = "",
            var promotionCaption: String = "",
            var promotionPositive: String = "",
            var promotionNegative: String = "",
            var promotionActive: Boolean = false
    )

    /**
     * closeType starts at this single value and is never reassigned in this class, so
     * exitApplication always takes the two-press toast path.
     */
    enum class CloseType {
        TWO_STEP_BACK_BUTTON
    }

    /**
     * Holds the wall-clock millis of the last back press that showed the exit toast. Its start
     * value of 0 makes the first press always more than 2000 ms later, so the first press only
     * shows the toast.
     */
    private var backKeyPressedTime: Long = 0
    /**
     * Assigned in onCreate. launchDocumentCreation reads it, so calling that before onCreate would
     * throw on the uninitialized lateinit.
     */
    private lateinit var createDocumentLauncher: ActivityResultLauncher<Intent>
    /**
     * The same instance is registered as the DownloadPdf bridge handler and also receives
     * writePdfDataToUri from createDocumentLauncher's result. The two steps must therefore share
     * this one object.
     */
    private lateinit var downloadPdfCommandHandler: DownloadPdfCommandHandler
    /**
     * Holds the process-wide CookieManager. It is flushed in onPause and onDestroy so cookies set
     * by the page reach storage.
     */
    private var cookieManager = CookieManager.getInstance()
    
    // SafeArea insets tracking
    private var lastSafeAreaTop = 0
    /**
     * All four values are raw pixels from the insets listener; injectSafeAreaInsets divides them
     * by density before handing them to CSS.
     */
    private var lastSafeAreaRight = 0
    private var lastSafeAreaBottom = 0
    private var lastSafeAreaLeft = 0

    /**
     * Koin resolves these lazily on first access, so they must not be read before the activity's
     * Koin context can serve them.
     */
    private val telemeter: Telemeter by inject()
    private val deviceIdReader: DeviceIdReader by inject()
    private val applicationConfigurationRepository: ApplicationConfigurationRepository by inject()
    private val exceptionRecorder: ExceptionRecorder by inject()
    private val deepLinkHandler: DeepLinkHandler by inject()
    private var closeType: CloseType = CloseType.TWO_STEP_BACK_BUTTON
    private var promotionData = ClosePromotionServiceData()
    /**
     * Holds substrings of urls on which in-app messages are discarded. The list stays empty until
     * the remote config fetch succeeds and getBrazeInAppMessageIgnoreURL replaces it wholesale, so
     * until then no message is discarded by url.
     */
    private var ignoreUrlList = mutableListOf<String>()
    /**
     * The in-app listener in onCreate only reads this value. While it is blank, messages are
     * deferred with DISPLAY_LATER rather than shown or dropped.
     */
    var compareIgnoreUrl = ""

    /**
     * binding, webView and urlLoader are all set in onCreate. The WebView is built before the
     * layout is inflated and is then inserted at child index 0, so the splash and loading views
     * are drawn on top of it.
     */
    private lateinit var binding: ActivityHybridWebBinding
    private lateinit var webView: WebView
    private lateinit var urlLoader: UrlLoader

    /**
     * Runs when an existing instance is reused. Only the "url" extra is read, and it goes through
     * urlLoader rather than straight to loadUrl. Because setIntent is not called, getIntent()
     * keeps returning the original intent for getHomePageUri and getMessageId.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent.extras?.getString("url")?.let { urlString ->
            Timber.d("HybridWebActivity.onNewIntent => $urlString")

            val uri = urlString.toUri()

            urlLoader.load(uri)
        }
    }

    // - MARK: WebView Image Picker
    var webViewImageUpload: ValueCallback<Array<Uri>>? = null // 변수 선언 (WebView 이미지 업로드)
    /**
     * Registered as a field initializer, which meets the rule that result launchers exist before
     * the activity is started. Each result is passed to handleImagePickerResult.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleImagePickerResult(result.resultCode, result.data)
    }

    /**
     * Answers the pending WebView file callback exactly once and then clears it. With no pending
     * callback it does nothing. A cancelled or empty pick sends null, which WebView treats as a
     * cancelled chooser. For example, picking three photos yields a clipData with itemCount 3, and
     * an array of three uris is sent.
     */
    private fun handleImagePickerResult(resultCode: Int, resultData: Intent?) {
        val callback = webViewImageUpload ?: return

        val results = mutableListOf<Uri>()

        if (resultCode == RESULT_OK && resultData != null) {
            // Multi-select results arrive in clipData. The elvis branch runs only when clipData is
            // null, because the let block returns a non-null Unit. A picker that returns a single
            // item through data alone is therefore still covered.
            resultData.clipData?.let { clipData ->
                for (i in 0 until clipData.itemCount) {
                    results.add(clipData.getItemAt(i).uri)
                }
            } ?: resultData.data?.let { uri ->
                results.add(uri)
            }
        }

        if (results.isNotEmpty()) {
            callback.onReceiveValue(results.toTypedArray())
        } else {
            callback.onReceiveValue(null)
        }

        // Clearing the callback lets the next onShowFileChooser store a fresh one and keeps a
        // stale callback from being answered twice.
        webViewImageUpload = null
    }

    /**
     * Edge-to-edge is used only for the task root on API 30 and above. Every other case keeps the
     * decor fitting the system windows, so the content sits below the system bars.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val isRootTask = isTaskRoot
        if (isRootTask && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Enable edge-to-edge
            enableEdgeToEdge()
        } else {
            // Otherwise, keep the decor fitting the system windows
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
        // The window feature must be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)

        // Back handling checks its cases in order: a page on the app's domain with history gets a
        // BackPressed message and decides for itself; another page with history goes back
        // natively; with no history, the root shows the two-press exit and any other instance
        // closes.
        onBackPressedDispatcher.addCallback(this@HybridWebActivity, object : OnBackPressedCallback(true) {
            @SuppressLint("RestrictedApi")
            override fun handleOnBackPressed() {
                // A null url counts as off-domain, so a blank WebView never receives the
                // BackPressed message.
                val isOnJalmerioDomain = webView.url != null && Uri.parse(webView.url).isJalmerio()

                if (webView.canGoBack() && isOnJalmerioDomain) {
                    sendBackPressedMessage()
                }
                else if (webView.canGoBack() && isOnJalmerioDomain.not()) {
                    webView.goBack()
                }
                else if (isTaskRoot) {
                    exitApplication()
                }
                else if (isTaskRoot.not()) {
                    closeWebView()
                }
            }
        })
        // Only RESULT_OK is handled. A returned uri is passed to the shared PDF handler to be
        // written. An OK result without a uri shows a short toast, and a cancelled picker does
        // nothing.
        createDocumentLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        )
        { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val uri: Uri? = intent?.data

                if (uri != null) {
                    downloadPdfCommandHandler.writePdfDataToUri(uri)
                }
                else {
                    Toast.makeText(this, "저장할 위치를 선택하지 않았습니다.", Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
        // Must be created before createWebView, which registers this exact instance as the
        // DownloadPdf handler.
        downloadPdfCommandHandler =
                DownloadPdfCommandHandler(this)
        // createWebView's client lambda reads urlLoader only when it is invoked, so assigning
        // urlLoader just afterwards is enough as long as no page finishes loading in between.
        webView = createWebView()
        urlLoader =
                UrlLoader(
                        this,
                        webView
                )
        binding = ActivityHybridWebBinding.inflate(layoutInflater)

        super.setContentView(binding.root)

        // Index 0 places the WebView beneath the layout's other children.
        binding.wrapper.addView(webView, 0)

        // Has to follow addView. The cast in configureWebViewLayout relies on the params the
        // wrapper assigned, because a WebView created in code has no layoutParams before it is
        // added.
        configureWebViewLayout()

        // Handle edge-to-edge insets for bottom logo
        val logoBottom = binding.ivLogoBottom
        // Converts a 30dp base margin to pixels; at density 2.75 this is 82 px.
        val bottomMargin = (30 * resources.displayMetrics.density).toInt()
        // Each insets pass sets the logo's bottom margin to the system-bar inset plus the base, so
        // a 63 px navigation bar gives 145 px. The insets are returned unconsumed so other views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(logoBottom) { view, windowInsets ->
            val navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = navBarInsets.bottom + bottomMargin
            view.layoutParams = layoutParams
            windowInsets
        }
        overrideEnterTransitionIfNeeded()

        configureAppBarStyle()

        showBackButtonIfNeeded()

        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful.not()) return@addOnCompleteListener

            val token = it.result
        }

        setCookieAllow(webView)

        // Check notification permission at app startup
        checkPushNotificationPermission()

        // The settings are applied first so that the fetch below runs under them.
        Firebase.remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings(HybridWebRemoteConfigSettings)
        )

        // On a failed fetch, ignoreUrlList keeps its current contents. On success the config is
        // activated and the ignore list is read from it.
        Firebase.remoteConfig.fetch().addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener

            // Activate the fetched config
            Firebase.remoteConfig.activate()

            // Retrieve braze inapp message ignore url
            getBrazeInAppMessageIgnoreURL()
        }

        // Discard in-app messages on ignored urls and hold them until an url is known
        BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(
            object : DefaultInAppMessageManagerListener() {
                // Decides per message. A blank current url defers it. A current url containing any
                // ignore entry as a plain, case-sensitive substring discards it. Anything else
                // shows it now. For example, with the list ["/payment"] and compareIgnoreUrl
                // ending in "/payment/123", the message is discarded.
                override fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage): InAppMessageOperation {
                    return if (compareIgnoreUrl.isNotBlank()) {
                        var bIgnore = false
                        for (ignore in ignoreUrlList) {
                            if (compareIgnoreUrl.contains(ignore)) {
                                bIgnore = true
                                break
                            }
                        }
                        if (bIgnore) {
                            InAppMessageOperation.DISCARD
                        }
                        else {
                            InAppMessageOperation.DISPLAY_NOW
                        }
                    } else {
                        InAppMessageOperation.DISPLAY_LATER
                    }
                }
            }
        )

        // Opens a push notification the chat library has stored, so a tap that launched the app is
        // followed through once the activity exists.
        if (ChannelIO.hasStoredPushNotification(this)) {
            ChannelIO.openStoredPushNotification(this)
        }
    }

    /**
     * Expects the remote value to be a JSON object whose "ignorelist" is an array of strings;
     * {"ignorelist":["a","b"]} yields [a, b]. A missing key yields an empty list, and text that
     * does not parse as JSON logs the error and also yields an empty list.
     */
    private fun getBrazeInAppMessageIgnoreURL() {
        val jsonStr = Firebase.remoteConfig.getString("app_braze_ignore")
        ignoreUrlList = try {
            val jsonObject = JSONObject(jsonStr)
            val jsonArray = jsonObject.optJSONArray("ignorelist") ?: JSONArray()
            List(jsonArray.length()) { jsonArray.getString(it) }.toMutableList()
        } catch (e: JSONException) {
            Log.e("JSON Parsing Error", "Error parsing JSON from Firebase Remote Config", e)
            mutableListOf() // Return an empty list in case of a parsing error
        }
    }

    /**
     * Posts a BackPressed envelope with a random id and empty data and tracing to the page's own
     * origin. The serialized JSON is inlined as an object literal, so the page receives an object
     * rather than a string. It runs on the UI thread because evaluateJavascript must.
     */
    private fun sendBackPressedMessage() = runOnUiThread {
        val id = UUID.randomUUID().toString()
        val messageData = ResponseMessageData("")
        val messageTracingProperties = Message.TracingProperties("")
        val message = Message(id, messageData, messageTracingProperties)
        val messageEnvelope = MessageEnvelope("BackPressed", message)
        val serializedMessageEnvelope = Json.encodeToString(messageEnvelope)
        val backPressedMessage = "window.postMessage($serializedMessageEnvelope, location.origin);"

        webView.evaluateJavascript(backPressedMessage, null)
    }

    // Block of Push Notification permission dialog
    private val notificationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
    ) { activityResults ->
        val deniedList = activityResults.filter { activityResult ->
            activityResult.value.not()
        }.map { activityResult ->
            activityResult.key
        }

        // Sorts the refused permissions into two groups: those for which the system would still
        // show a rationale go under DENIED, and all others go under EXPLAINED.
        if (deniedList.isNotEmpty()) {
            val map = deniedList.groupBy { permission ->
                when {
                    shouldShowRequestPermissionRationale(permission) -> DENIED
                    else -> EXPLAINED
                }
            }

            val deniedPermissionList = map[DENIED]
            val explainedPermissionList = map[EXPLAINED]
        } else {
            // All request permissions are granted.
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so the request is made only
     * there. On older versions nothing is asked.
     */
    private fun checkPushNotificationPermission() {
        if (applicationContext.hasPermission(android.Manifest.permission.POST_NOTIFICATIONS).not()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val requestPermissions = arrayOf(android.Manifest.permission.POST_NOTIFICATIONS)
                notificationPermissionLauncher.launch(requestPermissions)
            }
        }
    }

    /**
     * Enables mixed content in compatibility mode and third-party cookies for the given WebView.
     * When the home page url already has a cookie it stops there; otherwise it sets an empty
     * cookie for that url and flushes. It runs in onCreate and again before a popup window is
     * wired up.
     */
    private fun setCookieAllow(webView: WebView) {
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        val cookie = cookieManager.getCookie(BuildConfig().homePageUrl)

        if (cookie.isNullOrBlank() == false) return

        cookieManager.setCookie(BuildConfig().homePageUrl, "")
        cookieManager.flush()
    }

    /**
     * The final flush after teardown saves cookies written since the last onPause.
     */
    override fun onDestroy() {
        super.onDestroy()

        cookieManager.flush()
    }

    private fun configureWebViewLayout() {
        // Apply initial layout params
        val layoutParams = webView.layoutParams as ConstraintLayout.LayoutParams
        // The WebView fills the wrapper, pinned to all four parent edges.
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        
        // Track SafeArea insets
        ViewCompat.setOnApplyWindowInsetsListener(webView) { webViewChild, windowInsets ->
            val safeAreaInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() or 
                WindowInsetsCompat.Type.displayCutout() or 
                WindowInsetsCompat.Type.ime()
            )
            
            // Store the values for injection
            lastSafeAreaTop = safeAreaInsets.top
            // Each stored side is the largest of the system-bar, display-cutout and keyboard
            // insets on that side. For example, a 48 px navigation bar under an open 800 px
            // keyboard stores 800 as the bottom.
            lastSafeAreaRight = safeAreaInsets.right
            lastSafeAreaBottom = safeAreaInsets.bottom
            lastSafeAreaLeft = safeAreaInsets.left
            
            // Inject the insets as CSS variables
            injectSafeAreaInsets()
            
            // Apply additional margins for non-root activities
            if (!isTaskRoot) {
                // Only child windows get margins: a 28dp top margin (84 px at density 3) and a
                // bottom margin equal to the bottom inset. The root gets none and relies on the
                // page reading the injected CSS variables.
                val params = webViewChild.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = (28 * resources.displayMetrics.density).toInt()
                params.bottomMargin = safeAreaInsets.bottom
                webViewChild.layoutParams = params
            }
            
            // Returning the insets unconsumed lets the logo's listener and other views still apply
            // them.
            windowInsets
        }
    }
    
    /**
     * Public so the stored values can be pushed again without a new insets pass. Pixels are
     * divided by density and truncated, so 100 px at density 2.75 becomes 36px. It sets four
     * custom properties on the root element, and on body when one exists, logs them, and fires
     * 'safeAreaInsetsChanged' with numeric details.
     */
    fun injectSafeAreaInsets() {
        val density = resources.displayMetrics.density
        // Convert pixels to density-independent pixels for CSS
        val top = (lastSafeAreaTop / density).toInt()
        val right = (lastSafeAreaRight / density).toInt()
        val bottom = (lastSafeAreaBottom / density).toInt()
        val left = (lastSafeAreaLeft / density).toInt()
        
        // CSS variables injection
        val css = """
            (function() {
                // Set CSS variables on :root and body
                const root = document.documentElement;
                const body = document.body;
                
                // Set CSS variables
                root.style.setProperty('--safe-area-inset-top', '${top}px');
                root.style.setProperty('--safe-area-inset-right', '${right}px');
                root.style.setProperty('--safe-area-inset-bottom', '${bottom}px');
                root.style.setProperty('--safe-area-inset-left', '${left}px');
                
                // Also set on body for redundancy
                if (body) {
                    body.style.setProperty('--safe-area-inset-top', '${top}px');
                    body.style.setProperty('--safe-area-inset-right', '${right}px');
                    body.style.setProperty('--safe-area-inset-bottom', '${bottom}px');
                    body.style.setProperty('--safe-area-inset-left', '${left}px');
                }
                
                // Log values for debugging
                console.log('Safe Area Insets - top: ${top}px, right: ${right}px, bottom: ${bottom}px, left: ${left}px');
                
                // Dispatch custom event
                window.dispatchEvent(new CustomEvent('safeAreaInsetsChanged', {
                    detail: { top: $top, right: $right, bottom: $bottom, left: $left }
                }));
            })();
        """.trimIndent()
        
        // Runs in whatever document is current. A page loaded afterwards does not see these values
        // unless this is called again.
        webView.evaluateJavascript(css, null)
    }

    /**
     * The root opens without animation. A child slides in with left_in and left_out, which finish
     * and finishAndRemoveTask reverse with right_in and right_out.
     */
    private fun overrideEnterTransitionIfNeeded() {
        if (isTaskRoot) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }

    /**
     * Does nothing when the theme has no action bar. Otherwise the bar gets a white background, no
     * shadow and no title.
     */
    private fun configureAppBarStyle() {
        val appBar = supportActionBar ?: return

        appBar.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FFFFFF")))
        appBar.elevation = 0f
        appBar.setDisplayShowTitleEnabled(false)
    }

    /**
     * Only child windows show the up arrow. Tapping it arrives in onOptionsItemSelected, which
     * sends it through the same back callback as the hardware key.
     */
    private fun showBackButtonIfNeeded() {
        if (isTaskRoot.not()) {
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_back_black)
            }
        }
    }

    /**
     * Runs before urlLoader and binding exist, so anything here that touches them must be deferred
     * into callbacks.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        val mContext = this

        // The first lambda lets the page client ask urlLoader to load a deferred url. It reads the
        // field only when called, after onCreate has assigned it.
        val hybridWebViewClient = HybridWebViewClient(
                this,
                {
                    urlLoader.loadPendingUrlIfNeeded()
                },
                CompositeLinkHandler(arrayOf(
                        SystemApplicationLinkHandler(mContext),
                        ExternalOneLinkHandler(mContext),
                        ExternalApplicationLinkHandler(mContext)
                )),
                exceptionRecorder,
                mContext,
        )

        // The same client object is passed to HybridWebPageView and also installed as its
        // webViewClient.
        return HybridWebPageView(this, hybridWebViewClient).apply {
            webViewClient = hybridWebViewClient
            setBackgroundColor(Color.WHITE)
            webChromeClient = object : HybridWebChromeClient() {
                // When a script closes its window, a child activity finishes, while the root falls
                // into the two-press exit path.
                override fun onCloseWindow(webView: WebView?) {
                    closeWebView()
                }

                // Without storage permission it asks for it and returns false. WebView then keeps
                // no claim on the callback, so the user has to activate the file input again after
                // granting. Returning true means this code owns the callback and must answer it
                // through handleImagePickerResult.
                override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                    if (hasStoragePermission().not()) {
                        setStoragePermission()

                        return false
                    }

                    try {
                        filePathCallback?.let {
                            webViewImageUpload = it
                        }

                        // Opens a pick of media images with multi-select allowed, wrapped in a
                        // chooser titled from resources.
                        val imageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                            type = "image/jpeg,image/png,image/jpg,image/heic"
                            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        }

                        val chooser = Intent(Intent.ACTION_CHOOSER).apply {
                            putExtra(Intent.EXTRA_INTENT, imageIntent)
                            putExtra(Intent.EXTRA_TITLE, getString(R.string.string_add_picture_title))
                        }

                        imagePickerLauncher.launch(chooser)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                }
            }

            // Legacy JavaScript interface
            addJavascriptInterface(
                    LegacyJavascriptInterface(this@HybridWebActivity, this, telemeter),
                    LegacyJavascriptInterface.JS_INTERFACE_NAME
            )

            // Message based JavascriptInterface
            val javascriptInterface = JavascriptInterface(this@HybridWebActivity, this)

            // Add messageHandlers
            javascriptInterface.run {
                // Each call registers one handler on the message interface. The first type
                // argument is a nested type of the handler class, and the second varies per
                // handler (String?, String, Unit?, Unit or ApplicationConfiguration).
                addHandler<TrackEventCommandHandler.TrackEvent, String?>(
                    TrackEventCommandHandler(telemeter),
                )
                addHandler<SetUserIdCommandHandler.SetUserId, String?>(
                    SetUserIdCommandHandler(telemeter),
                )
                addHandler<SetUserPropertyCommandHandler.SetUserProperty, String?>(
                    SetUserPropertyCommandHandler(telemeter),
                )
                addHandler<GetAuthorizationStatusCommandHandler.GetAuthorizationStatus, String>(
                    GetAuthorizationStatusCommandHandler(mContext),
                )
                addHandler<RequestAuthorizationCommandHandler.RequestAuthorization, String?>(
                    RequestAuthorizationCommandHandler(mContext),
                )
                addHandler<GetKakaoAccessTokenCommandHandler.GetKakaoAccessToken, String?>(
                    GetKakaoAccessTokenCommandHandler(mContext),
                )
                addHandler<SetStatusBarStyleCommandHandler.SetStatusBarStyle, String?>(
                    SetStatusBarStyleCommandHandler(this@HybridWebActivity),
                )
                addHandler<SetAppBarHiddenCommandHandler.SetHidden, String?>(
                    SetAppBarHiddenCommandHandler(this@HybridWebActivity),
                )
                addHandler<GetDeviceIdCommandHandler.GetDeviceId, String?>(
                    GetDeviceIdCommandHandler(deviceIdReader),
                )
                addHandler<StopLoadingIndicatorCommandHandler.StopLoadingIndicator, Unit?>(
                    StopLoadingIndicatorCommandHandler(this@HybridWebActivity),
                )
                addHandler<GetPushNotificationTokenCommandHandler.GetPushNotificationToken, String?>(
                    GetPushNotificationTokenCommandHandler(),
                )

                // Reading and saving configuration go through the same injected repository, so a
                // save is visible to a later read through that repository.
                addHandler<GetApplicationConfigurationCommandHandler.GetApplicationConfiguration, ApplicationConfiguration>(
                    GetApplicationConfigurationCommandHandler(applicationConfigurationRepository),
                )

                addHandler<SaveApplicationConfigurationCommandHandler.SaveApplicationConfiguration, String?>(
                    SaveApplicationConfigurationCommandHandler(applicationConfigurationRepository),
                )
                addHandler<GetValueCommandHandler.GetValue, String>(
                    GetValueCommandHandler(Firebase.remoteConfig),
                )

                addHandler<OpenSystemNotificationSettingCommandHandler.OpenSystemNotificationSetting, Unit?>(
                    OpenSystemNotificationSettingCommandHandler(this@HybridWebActivity),
                )

                addHandler<SignedInEventHandler.SignedIn, ApplicationConfiguration>(
                    SignedInEventHandler(telemeter),
                )

                addHandler<SignedOutEventHandler.SignedOut, ApplicationConfiguration>(
                    SignedOutEventHandler(telemeter),
                )
                addHandler<AppReviewEventHandler.RequestAppReview, ApplicationConfiguration>(
                    AppReviewEventHandler(this@HybridWebActivity),
                )
                addHandler<ShowShareCommandHandler.ShowShare, Unit?>(
                    ShowShareCommandHandler(this@HybridWebActivity),
                )
                addHandler<OpenMarketCommandHandler.OpenMarket, String?>(
                    OpenMarketCommandHandler(this@HybridWebActivity, mContext),
                )
                addHandler<UpdateChannelTalkUserCommandHandler.UpdateChannelTalkUser, String?>(
                    UpdateChannelTalkUserCommandHandler(mContext),
                )
                addHandler<DeleteChannelTalkUserCommandHandler.DeleteChannelTalkUser, String?>(
                    DeleteChannelTalkUserCommandHandler(mContext),
                )
                addHandler<ShowChannelTalkCommandHandler.ShowChannelTalk, String?>(
                    ShowChannelTalkCommandHandler(this@HybridWebActivity),
                )
                addHandler<SetChannelTalkProductViewCommandHandler.SetChannelTalkProductView, String?>(
                    SetChannelTalkProductViewCommandHandler(),
                )
                addHandler<SetChannelTalkCheckoutCompleteCommandHandler.SetChannelTalkCheckoutComplete, String?>(
                    SetChannelTalkCheckoutCompleteCommandHandler(),
                )

                addHandler<ShowPdfViewerCommandHandler.ShowPdfViewer, Unit?>(
                    ShowPdfViewerCommandHandler(this@HybridWebActivity),
                )
                // Registers the shared instance so that createDocumentLauncher's result reaches
                // the same handler.
                addHandler<DownloadPdfCommandHandler.DownloadPdf, Unit?>(
                    downloadPdfCommandHandler,
                )
                addHandler<CompleteBridgeLoadHandler.CompleteBridgeLoad, Unit>(
                    CompleteBridgeLoadHandler(this@HybridWebActivity),
                )
            }

            // Interfaces added here are in place before onStart's first loadUrl, so the first page
            // can already reach "native".
            addJavascriptInterface(
                    javascriptInterface,
                    "native"
            )

            this.settings.let {
                setLayerType(View.LAYER_TYPE_HARDWARE, null)

                it.domStorageEnabled = true

                it.javaScriptEnabled = true

                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // With multiple windows supported, window.open goes through the chrome client's
                // window creation. That path ends in a new activity that runs
                // handleCreateWindowMessageIfNeeded.
                it.setSupportMultipleWindows(true)
                // Appends a space, an app tag and VERSION_NAME to the default user agent so the
                // server can tell requests from this app.
                it.userAgentString = it.userAgentString + " " + getAppNameAndVersionName()

                // Cap the text zoom at 120
                it.textZoom = min(it.textZoom, 120)
            }

            // A view created in code has no id, so a generated unique one is assigned for layout
            // and view-state references.
            id = View.generateViewId()
        }
    }

    /**
     * Requests READ_MEDIA_IMAGES on API 33+ and READ_EXTERNAL_STORAGE below that, both with
     * request code 2.
     */
    private fun setStoragePermission() {
        // Request code 2 for the storage permission request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES), 2)
        }
        else {
            requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 2)
        }
    }

    /**
     * On API 33+ only READ_MEDIA_IMAGES counts; below that, either the write or the read storage
     * permission is enough.
     */
    private fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (applicationContext.hasPermission(android.Manifest.permission.READ_MEDIA_IMAGES))
        } else {
            (applicationContext.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ||
                    applicationContext.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE))
        }
    }

    /**
     * Builds the suffix added to the user agent: a fixed tag, a slash and
     * BuildConfig.VERSION_NAME.
     */
    private fun getAppNameAndVersionName(): String {
        return "Jalmerio/${BuildConfig.VERSION_NAME}"
    }

    /**
     * Runs in order: register as main if flagged, hand over a pending popup window, then load a
     * url. The popup handoff is posted, so it runs after loadHomePageIfNeeded, which loads nothing
     * when the intent carries no "url" extra.
     */
    override fun onStart() {
        super.onStart()

        updateRootActivityIfNeeded()
        handleCreateWindowMessageIfNeeded()
        loadHomePageIfNeeded()

        // On API 34+, every screenshot taken while started records one event. A new callback is
        // created on each onStart and unregistered in onStop, so registrations do not pile up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            screenCaptureCallback = Activity.ScreenCaptureCallback {
                val eventTelemetry = EventTelemetry(
                    "g_packages_detail_capture",
                    emptyMap(),
                    null,
                    null,
                    listOf(TelemetryProvider.AMPLITUDE),
                    false)

                telemeter.trackEvent(eventTelemetry)
            }
            mainExecutor.also { executor ->
                screenCaptureCallback?.let {
                    registerScreenCaptureCallback(executor, it)
                }
            }
        }
    }

    /**
     * Stays null until onStart on API 34+, and onStop skips unregistering while it is null.
     */
    private var screenCaptureCallback: Activity.ScreenCaptureCallback? = null

    /**
     * Completes a window created by the page. The message is popped from the shared box, so it can
     * be used only once. This WebView is placed in its transport, and sendToTarget lets the engine
     * attach the new window to it. A missing message, a wrong object type or any exception
     * finishes the activity.
     */
    private fun handleCreateWindowMessageIfNeeded() {
        val messageId = getMessageId() ?: return

        // Posting defers the handoff until the WebView's queue runs, which is after onStart has
        // returned.
        webView.post {
            val message = WebViewCreateWindowMessageBox.shared.pop(messageId)
            if (message == null) {
                Timber.w("Message not found for id: $messageId")
                finish()
                return@post
            }
            
            try {
                setCookieAllow(webView)

                val resultMsgObj = message.obj as? WebView.WebViewTransport
                if (resultMsgObj == null) {
                    Timber.e("Invalid WebViewTransport in message")
                    finish()
                    return@post
                }
                
                resultMsgObj.webView = webView

                message.sendToTarget()
            } catch (e: Exception) {
                Timber.e(e, "Failed to handle create window message")
                finish()
            }
        }
    }

    private fun getMessageId() = intent.extras?.run {
        getString("createWindowMessageId", null)
    }

    /**
     * Loads only while the WebView has no url, so returning from the background does not reload. A
     * pending url from urlLoader wins over the intent's url, but only when the intent carries a
     * "url" extra at all.
     */
    private fun loadHomePageIfNeeded() {
        if (webView.url == null) {
            getHomePageUri()?.let { homePageUri ->
                webView.loadUrl(urlLoader.consumePendingUrl() ?: homePageUri.toString())
            }
        }
    }

    /**
     * Returns null when the extras or the "url" string are absent, and also if parsing throws.
     */
    private fun getHomePageUri(): Uri? = intent.extras?.run {
        val urlOrNull = getString("url", null) ?: return null
        try {
            Uri.parse(urlOrNull)
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Only intents with "isMain" true register this instance. Because this runs on every onStart,
     * the most recently started main instance is the one kept.
     */
    private fun updateRootActivityIfNeeded() {
        val isMainActivity = intent.extras?.getBoolean("isMain", false) ?: false

        if (isMainActivity == false) return

        deepLinkHandler.mainActivity = this
    }

    /**
     * Resumes the WebView and registers for in-app messages, both paired with onPause. The splash
     * runs while the stored flag is still true.
     */
    override fun onResume() {
        super.onResume()

        webView.onResume()

        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this)

        if (isFirstSplashScreen()) {
            lifecycleScope.launch {
                changeSplash()
            }
        }
    }

    /**
     * Releases the screen-capture callback registered in onStart.
     */
    override fun onStop() {
        super.onStop()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            screenCaptureCallback?.let {
                unregisterScreenCaptureCallback(it)
            }
        }
    }

    /**
     * Whether the splash screen still has to be shown, read from SharedPreferences.
     */
    private fun isFirstSplashScreen(): Boolean {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        // An absent key reads as true, so the splash shows on the first launch and again after a
        // two-press exit sets it back to true.
        return preference.getBoolean(BuildConfig().sharedPreferenceSplashFirst, true)
    }

    /**
     * apply writes asynchronously, so a read made right afterwards in this process already sees
     * the new value.
     */
    private fun setFirstSplashStatus(status: Boolean) {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preference.edit()
        editor.putBoolean(BuildConfig().sharedPreferenceSplashFirst, status)
        editor.apply()
    }

    /**
     * Shows the splash views, then checks the loading indicator every 2 seconds until it is GONE.
     * Once it is, the flag is cleared and the views fade. The fade can therefore start up to 2
     * seconds after the indicator hides. It runs in lifecycleScope, so destroying the activity
     * cancels the wait.
     */
    private suspend fun changeSplash() {
        binding.run {
            splashViewBackground.visibility = View.VISIBLE
            ivLogoCenter.visibility = View.VISIBLE
            ivLogoBottom.visibility = View.VISIBLE
        }

        // Wait until the loading indicator is gone
        while (true) {
            // If the indicator is already GONE, the loop ends at once with no delay.
            if (binding.loadingIndicator.visibility == View.GONE) {
                break
            }
            delay(2000L)
        }

        setFirstSplashStatus(status = false)
        setInvisibleView(binding.ivLogoCenter)
        setInvisibleView(binding.ivLogoBottom)
        setInvisibleView(binding.splashViewBackground)
    }

    /**
     * Public so other code can end the splash early. It acts only while the background is visible,
     * clearing the flag and fading the same three views as changeSplash.
     */
    fun removeSplashScreenImmediately() {
        binding.run {
            if (splashViewBackground.visibility == View.VISIBLE) {
                setFirstSplashStatus(status = false)
                setInvisibleView(ivLogoCenter)
                setInvisibleView(ivLogoBottom)
                setInvisibleView(splashViewBackground)
            }
        }
    }

    /**
     * Fades the view to alpha 0 over 100 ms, and HideViewOnAnimationEnd receives the view when the
     * animation ends. The view's alpha is left at 0.
     */
    private fun setInvisibleView(hideView: View) {
        hideView.animate().apply {
            alpha(0f)
            duration = 100

            setListener(HideViewOnAnimationEnd(hideView))
        }
    }

    /**
     * Uses a 2000 ms window. A press at 10000 shows the toast and stores 10000. A press at 11500
     * falls inside the window and exits, while one at 12500 shows the toast again and restarts the
     * window. Exiting resets the splash flag, moves the task back and removes it.
     */
    private fun showToastTwoStepBackButton() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis()
            Toast.makeText(
                    this,
                    getString(R.string.string_close_toast),
                    Toast.LENGTH_SHORT
            ).apply { show() }
            return
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            setFirstSplashStatus(status = true)
            moveTaskToBack(true)
            finishAndRemoveTask()
        }
    }

    /**
     * Flushes cookies and pauses the WebView, and unregisters in-app messages so none are shown
     * while paused.
     */
    override fun onPause() {
        super.onPause()

        cookieManager.flush()
        webView.onPause()

        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this)
    }

    /**
     * The slide override is set after super.finish so it applies to this closing transition.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()

        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    /**
     * Routes the up arrow through the back dispatcher, so it follows exactly the same rules as the
     * hardware back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Public so handlers and the chrome client can close the screen. The root goes to the
     * two-press exit, and any other instance finishes.
     */
    fun closeWebView() {
        if (isTaskRoot) {
            exitApplication()
        }
        else if (isTaskRoot.not()) {
            finish()
        }
    }

    /**
     * Acts only for the two-press close type, which is the only type closeType holds here.
     */
    private fun exitApplication() {
        if (closeType == CloseType.TWO_STEP_BACK_BUTTON) {
            showToastTwoStepBackButton()
        }
    }

    /**
     * Does nothing without an action bar. The animation flag is set before hide or show so the
     * change uses it.
     */
    fun setActionBarHidden(hidden: Boolean, animated: Boolean) {
        val supportActionBar = supportActionBar ?: return
        supportActionBar.setShowHideAnimationEnabled(animated)

        if (hidden) {
            supportActionBar.hide()
        }
        else {
            supportActionBar.show()
        }
    }

    /**
     * Load url
     * @param url 연결할 링크
     * */
    fun load(url: Uri) {
        // Goes through UrlLoader, the same route as onNewIntent, instead of calling loadUrl
        // directly.
        urlLoader.load(url)
    }

    /**
     * Shows the loading indicator before reloading. In this class it is hidden again only by
     * stopLoadingIndicatorAnimating.
     */
    fun reload() {
        binding.loadingIndicator.visibility = View.VISIBLE
        webView.reload()
    }

    /**
     * Setting GONE also ends changeSplash's wait, so the splash stays up until this is called.
     */
    fun stopLoadingIndicatorAnimating() {
        binding.loadingIndicator.visibility = View.GONE
    }

    /**
     * Sends plain text through a system chooser titled with the given title, using the text built
     * by getShareText.
     */
    fun showShare(
        title: String,
        url: String
    ) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TITLE, title)
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(title, url))
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, title))
    }

    /**
     * With a non-empty title, the text is the title, a blank line and then the url: title "Sale"
     * and url "u" give "Sale\n\nu". With an empty title it is the url alone.
     */
    private fun getShareText(
        title: String,
        url: String
    ) = if (title.isNotEmpty()) "$title\n\n$url" else url

    /**
     * The chosen location comes back to the callback registered in onCreate, which passes it to
     * downloadPdfCommandHandler.writePdfDataToUri.
     */
    fun launchDocumentCreation(intent: Intent) {
        createDocumentLauncher.launch(intent)
    }

    /**
     * DENIED and EXPLAINED are the group keys used when sorting refused notification permissions.
     */
    companion object {
        const val DENIED = "denied"
        const val EXPLAINED = "explained"
    }
}
