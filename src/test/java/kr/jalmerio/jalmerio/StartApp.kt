/*
 * Runs the whole app once under Robolectric and plays the system's part. It launches the package's
 * launcher intent, or a browsable VIEW of the given URL. It then starts each activity the app asks
 * for, and delivers CLEAR_TOP intents to a live instance instead. Requests to create a document
 * are answered with a file. Page loads, scripts, dialogs and toasts are printed. running keeps
 * every controller started, in start order, and dialogsShown and toastsShown count what has
 * already been printed. rest() runs after the launch and after each posted message, so the printed
 * state is the app once it has settled.
 */
package kr.jalmerio.jalmerio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import java.time.Duration
import kr.jalmerio.jalmerio.application.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * Starts the app the way Android does, with Robolectric as the phone:
 * `mvn -q test -Dtest=StartApp [-Durl=LINK] [-Dmessages=FILE]`.
 * It plays the system's part only: it starts the activities the app asks for, runs the main looper
 * until the app rests, and prints what a person would see. With -Dmessages, each line of FILE is
 * posted to the main screen's `native` interface, as the page would.
 */
@RunWith(StartApp.Runner::class)
@Config(shadows = [StartApp.PrintingWebView::class])
class StartApp {
    class Runner(testClass: Class<*>) : AppTestRunner(testClass) {
        init {
            // Set when the runner is built, so Robolectric's own log output goes to stdout
            // alongside the println lines.
            System.setProperty("robolectric.logging", "stdout")
        }
    }

    /**
     * Each override prints and then calls the shadow's own version, so ShadowWebView still records
     * loads and scripts.
     */
    @Implements(WebView::class)
    class PrintingWebView : ShadowWebView() {
        @Implementation
        override fun loadUrl(url: String) {
            println("[webview] load $url")
            super.loadUrl(url)
        }

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // The script is flattened to one line, with each line trimmed, and cut to 400
            // characters.
            println("[webview] evaluate ${script.lines().joinToString(" ") { it.trim() }.take(400)}")
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * Finished activities stay in this list; callers skip them by checking isFinishing.
     */
    private val running = mutableListOf<ActivityController<out Activity>>()
    /**
     * Counts of dialogs and toasts already printed, so that printDialogs prints only the new ones.
     */
    private var dialogsShown = 0
    private var toastsShown = 0

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // The !! fails the run if the package declares no launcher activity.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        // A missing or blank url property leaves the plain launch intent.
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let {
            launch.action = Intent.ACTION_VIEW
            launch.addCategory(Intent.CATEGORY_BROWSABLE)
            launch.data = Uri.parse(it)
        }
        start(launch)
        rest()

        System.getProperty("messages")?.takeIf { it.isNotBlank() }?.let { path ->
            val main = running.map { it.get() }.lastOrNull { !it.isFinishing } ?: error("no screen to post to")
            // Searches the content view depth-first and takes the first WebView found.
            val webView = main.findViewById<android.view.ViewGroup>(android.R.id.content)
                .let { findWebView(it) } ?: error("no WebView on ${main.javaClass.simpleName}")
            val native = shadowOf(webView).getJavascriptInterface("native")
            // postMessage is looked up by reflection on the object the app registered under
            // "native", since its class is not referenced here.
            val postMessage = native.javaClass.getMethod("postMessage", String::class.java)
            // Blank lines are skipped, and rest() runs after each line so one message's effects
            // settle before the next one is posted.
            File(path).readLines().filter { it.isNotBlank() }.forEach { line ->
                println("[page] postMessage $line")
                postMessage.invoke(native, line)
                rest()
            }
        }
        println("[app] at rest: ${running.filter { !it.get().isFinishing }.map { it.get().javaClass.simpleName }}")
    }

    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun start(intent: Intent) {
        val component = intent.component
        // Only an intent whose explicit component is in this package becomes an activity; implicit
        // intents and intents for other packages are printed instead.
        val activityClass = component?.className
            ?.takeIf { component.packageName == RuntimeEnvironment.getApplication().packageName }
            ?.let { Class.forName(it).asSubclass(Activity::class.java) }
        // Extras are turned into a map for printing, with arrays printed through contentToString
        // so their elements appear.
        val extras = intent.extras?.let { bundle -> bundle.keySet().associateWith { key -> bundle.get(key).let { if (it is Array<*>) it.contentToString() else it } } }
        if (activityClass == null) {
            println("[system] intent for another app: action=${intent.action} data=${intent.data} type=${intent.type} extras=$extras")
            // Of the intents meant for other apps, only ACTION_CREATE_DOCUMENT gets an answer.
            if (intent.action == Intent.ACTION_CREATE_DOCUMENT) pickDocumentLocation(intent)
            return
        }
        val live = running.lastOrNull { it.get().javaClass == activityClass && !it.get().isFinishing }
        // A live instance gets onNewIntent only when FLAG_ACTIVITY_CLEAR_TOP is set; without that
        // flag, a second instance is started.
        if (live != null && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            println("[system] new intent to ${activityClass.simpleName} extras=$extras")
            live.newIntent(intent)
            return
        }
        println("[system] start ${activityClass.simpleName} data=${intent.data} extras=$extras")
        running += Robolectric.buildActivity(activityClass, intent).setup()
    }

    /** The system's document picker: the user picks target/documents/TITLE. */
    private fun pickDocumentLocation(intent: Intent) {
        // EXTRA_TITLE is required; the file goes under target/documents, relative to the working
        // directory.
        val file = File("target/documents", intent.getStringExtra(Intent.EXTRA_TITLE)!!).absoluteFile
        file.parentFile.mkdirs()
        println("[system] document location picked: $file")
        val activity = running.map { it.get() }.last { !it.isFinishing }
        // Delivers RESULT_OK with the file's URI to the latest live activity, as though the user
        // had picked that location.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Runs the main looper, the activities' starts and finishes, until nothing is due soon. */
    private fun rest() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(REST_STEPS) {
            // A short pause in real time lets work on other threads post back to the main looper
            // before it is idled.
            Thread.sleep(20)
            looper.idle()
            printDialogs()
            val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
            // Activities the app asked for during this step are started before the next step.
            started.forEach { start(it) }
            // Activities that are finishing are paused, stopped and destroyed; destroyed ones are
            // excluded, so each is torn down only once.
            running.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
                println("[system] finish ${it.get().javaClass.simpleName}")
                it.pause().stop().destroy()
            }
            val next = looper.nextScheduledTaskTime
            // Stops once a step started nothing and the looper reports either no next task (ZERO)
            // or one beyond QUIET; otherwise it advances 100 ms and runs another step.
            if (started.isEmpty() && (next == Duration.ZERO || next > QUIET)) return
            looper.idleFor(Duration.ofMillis(100))
        }
    }

    private fun printDialogs() {
        val dialogs = ShadowDialog.getShownDialogs()
        // Only dialogs beyond the printed count are shown; the title or message prints as null
        // when the dialog lacks that view.
        dialogs.drop(dialogsShown).forEach { dialog ->
            val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            val message = dialog.findViewById<TextView>(android.R.id.message)?.text
            println("[screen] dialog: $title / $message")
        }
        dialogsShown = dialogs.size
        // If several toasts appeared since the last step, only the text of the latest is printed.
        if (ShadowToast.shownToastCount() > toastsShown) println("[screen] toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsShown = ShadowToast.shownToastCount()
    }

    companion object {
        /**
         * The step limit bounds rest(): 300 steps of at most 100 ms of looper time each come to
         * about 30 seconds.
         */
        private const val REST_STEPS = 300
        private val QUIET = Duration.ofSeconds(5)
    }
}
