/*
 * Passes an attribution failure to the splash activity's exceptionRecorder.
 */
package kr.jalmerio.jalmerio.application.activities

internal fun SplashActivity.recordAttributionError(throwable: Throwable) {
  exceptionRecorder(throwable)
}
