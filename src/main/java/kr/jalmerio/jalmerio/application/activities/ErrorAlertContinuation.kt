/*
 * A callable that resumes a suspended coroutine with true, matching the () -> Unit callbacks the
 * alert listeners take.
 */
package kr.jalmerio.jalmerio.application.activities

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ErrorAlertContinuation(
    private val continuation: Continuation<Boolean>,
) : () -> Unit {
    override fun invoke() {
        continuation.resume(true)
    }

}
