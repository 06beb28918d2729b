/*
 * Handles the web page's requests to open new windows and its JavaScript dialogs for the hybrid
 * web screen. To open a new window, the platform's result message is stored in
 * WebViewCreateWindowMessageBox.shared, and the returned id is passed to a newly started
 * HybridWebActivity under the "createWindowMessageId" extra. JavaScript alert, confirm and prompt
 * calls become native AlertDialogs. Every button and cancel listener on these dialogs settles the
 * pending JsResult, so the waiting script resumes however the dialog is closed.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.InputType
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

open class HybridWebChromeClient: WebChromeClient() {
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Returning false without a view or message tells WebView that no window was created.
        if (view == null || resultMsg == null) return false

        val id = WebViewCreateWindowMessageBox.shared.push(resultMsg)

        val intent = Intent(view.context, HybridWebActivity::class.java)
        // view.context need not be an Activity, and starting an activity from a non-Activity
        // context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val extras = Bundle()
        extras.putString("createWindowMessageId", id)

        intent.putExtras(extras)
        view.context.startActivity(intent)

        // Returning true tells WebView the window request was accepted; resultMsg is held in the
        // box rather than sent here.
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        if (view == null || result == null) return false

        val builder = AlertDialog.Builder(view.context)
            .apply {
                setMessage(message)
                // Both the button and a back or outside cancel call result.cancel(), so the script
                // waiting on alert() resumes either way.
                setPositiveButton("닫기") { _, _ -> result.cancel() }
                setOnCancelListener { result.cancel() }
            }
        val dialog = builder.create()

        // Alert 표시
        val context = view.context
        val activity = if (context is Activity) context else null
        // The dialog is shown only when the context is an Activity that is neither finishing nor
        // destroyed. Otherwise the alert is cancelled, or, without an Activity, left to WebView.
        activity?.runOnUiThread {
            if (context is Activity && !context.isFinishing) {
                if (!context.isDestroyed) {
                    dialog.show()
                    return@runOnUiThread
                }
            }
            result.cancel()
        }

        // This is true only when a dialog was scheduled on an Activity; false hands the alert back
        // to WebView's default handling.
        return activity != null
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?,
    ): Boolean {
        if (view == null || result == null) return false

        val builder = AlertDialog.Builder(view.context)
            .apply {
                setMessage(message)
                // The script's confirm() gets true from this button and false from the negative
                // button or a cancel.
                setPositiveButton("확인") { _, _ -> result.confirm() }
                setNegativeButton("취소") { _, _ -> result.cancel() }
                setOnCancelListener { result.cancel() }
            }

        // Unlike onJsAlert, there is no Activity or lifecycle check: the dialog is shown directly
        // on view.context.
        builder.create().show()

        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?,
    ): Boolean {
        if (view == null || result == null) return false

        val inputText = EditText(view.context)
            .apply {
                inputType = InputType.TYPE_CLASS_TEXT
                setText(defaultValue)
                // Puts the cursor after the default text, for example at 5 for "hello"; a null
                // default gives cursor position 0.
                setSelection(defaultValue?.length ?: 0)
            }

        val builder = AlertDialog.Builder(view.context)
            .apply {
                setView(inputText)
                setMessage(message)
                // Confirms with the typed text; defaultValue is used only if the text is null.
                setPositiveButton("확인") { _, _ ->
                    result.confirm(inputText.text?.toString() ?: defaultValue)
                }
                setNegativeButton("취소") { _, _ -> result.cancel() }
                // A cancel returns null to the script's prompt(), the same as the negative button.
                setOnCancelListener { result.cancel() }
            }

        builder.create().show()

        return true
    }
}
