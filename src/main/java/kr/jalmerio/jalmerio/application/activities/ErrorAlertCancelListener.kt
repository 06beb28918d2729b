/*
 * Adapts a no-argument callback into a dialog cancel listener that runs it whenever the dialog is
 * cancelled.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.DialogInterface

internal class ErrorAlertCancelListener(
    private val continuation: () -> Unit,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        continuation.invoke()
    }
}
