/*
 * Runs the supplied callback when its dialog is cancelled; the nullable dialog argument is never
 * read.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.DialogInterface

internal class UpdateAlertCancelListener(
    private val continuation: () -> Unit,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        continuation.invoke()
    }
}
