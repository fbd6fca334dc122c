/*
 * Records the most recently resumed activity through the lifecycle callbacks that SdkState.init
 * registers. Every other callback does nothing, so a paused or destroyed activity stays current
 * until another one resumes.
 */
package appevents

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Keeps the last resumed activity.
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var current: Activity? = null

    /**
     * Throws until some activity has resumed, because current starts null.
     */
    fun currentActivity(): Activity = current!!

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
