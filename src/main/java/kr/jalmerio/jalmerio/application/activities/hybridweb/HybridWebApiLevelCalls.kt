/*
 * Passes each call straight to the matching Activity method on the given HybridWebActivity and
 * adds no checks. Those methods exist only from API 23 (permissions), 28 (getMainExecutor) and 34
 * (screen capture callbacks), so callers must check the device's API level first.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

internal object HybridWebApiLevelCalls {

    fun mainExecutor(receiver: HybridWebActivity): java.util.concurrent.Executor {
        return receiver.getMainExecutor()
    }

    fun unregisterScreenCaptureCallback(receiver: HybridWebActivity, callback: android.app.Activity.ScreenCaptureCallback) {
        receiver.unregisterScreenCaptureCallback(callback)
    }

    /**
     * Callbacks run on the given executor, such as the one mainExecutor returns; to remove a
     * callback, pass this same callback object to unregisterScreenCaptureCallback.
     */
    fun registerScreenCaptureCallback(receiver: HybridWebActivity, executor: java.util.concurrent.Executor, callback: android.app.Activity.ScreenCaptureCallback) {
        receiver.registerScreenCaptureCallback(executor, callback)
    }

    fun requestPermissions(receiver: HybridWebActivity, permissions: Array<String>, requestCode: Int) {
        receiver.requestPermissions(permissions, requestCode)
    }

    fun shouldShowRequestPermissionRationale(receiver: HybridWebActivity, permission: String): Boolean {
        return receiver.shouldShowRequestPermissionRationale(permission)
    }
}
