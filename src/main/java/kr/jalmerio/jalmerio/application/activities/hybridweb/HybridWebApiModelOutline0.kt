package kr.jalmerio.jalmerio.application.activities.hybridweb

/**
 * Thin forwarders to Activity methods; screen capture callbacks need API 34 and getMainExecutor
 * API 28, so calls are only valid on devices at those levels.
 */
internal object HybridWebApiModelOutline0 {

    fun mainExecutor(receiver: HybridWebActivity): java.util.concurrent.Executor {
        return receiver.getMainExecutor()
    }

    fun unregisterScreenCaptureCallback(receiver: HybridWebActivity, p0: android.app.Activity.ScreenCaptureCallback) {
        receiver.unregisterScreenCaptureCallback(p0)
    }

    fun registerScreenCaptureCallback(receiver: HybridWebActivity, p0: java.util.concurrent.Executor, p1: android.app.Activity.ScreenCaptureCallback) {
        receiver.registerScreenCaptureCallback(p0, p1)
    }

    fun requestPermissions(receiver: HybridWebActivity, p0: Array<String>, p1: Int) {
        receiver.requestPermissions(p0, p1)
    }

    fun shouldShowRequestPermissionRationale(receiver: HybridWebActivity, p0: String): Boolean {
        return receiver.shouldShowRequestPermissionRationale(p0)
    }
}
