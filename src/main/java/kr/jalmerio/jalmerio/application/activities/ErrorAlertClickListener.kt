/*
 * Runs the supplied callback on any dialog button click, ignoring both the dialog and which button
 * was pressed.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.DialogInterface

internal class ErrorAlertClickListener(
    private val continuation: () -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        continuation.invoke()
    }
}
