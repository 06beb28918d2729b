/*
 * Implements ExceptionRecorder by passing each throwable straight to Crashlytics' recordException.
 */
package kr.jalmerio.jalmerio.infrastructure.services

import com.google.firebase.crashlytics.FirebaseCrashlytics

class FirebaseCrashlyticsExceptionRecorder(private val crashlytics: FirebaseCrashlytics):
    ExceptionRecorder {
    override fun invoke(throwable: Throwable)  = crashlytics.recordException(throwable)
}
