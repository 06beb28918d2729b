package kr.jalmerio.jalmerio.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the activities that have not been destroyed, in the order they were last brought to the
 * front.
 */
class TopMostActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /**
     * The activity most recently brought to the front that has not been destroyed, or null when
     * there is none.
     */
    val topMost: Activity?
        get() = activities.lastOrNull()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
