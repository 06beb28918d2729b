/*
 * Runs the supplied callback on any button click; the nullable dialog and the button index are
 * both ignored.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.DialogInterface

internal class UpdateAlertClickListener(
    private val continuation: () -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        continuation.invoke()
    }
}
